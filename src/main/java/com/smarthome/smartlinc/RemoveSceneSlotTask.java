/*
 * Clears one scene slot in the background: the scene is renamed "-", written back to the
 * controller at its flat index, dropped from its room, and the controller data is saved.
 * onPreExecute shows a progress dialog and holds the orientation, doInBackground does the network
 * and storage work, and onPostExecute closes the dialog, releases the orientation and then either
 * shows the error or removes the slot from the list.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

final class RemoveSceneSlotTask extends AsyncTask
{
    final WizardConfigScenes activity;
    private ProgressDialog progressDialog;
    /**
     * Set in the background from the first argument and read in onPostExecute to know which row to
     * remove.
     */
    private SceneSlot target;

    RemoveSceneSlotTask(WizardConfigScenes activity)
    {
        this.activity = activity;
    }

    private SmartLincException saveScene(SceneSlot slots[])
    {
        SmartLincException smartLincException = null;
        try
        {
            SmartLincManager manager = SmartLincApplication.getManager();
            // Only the first slot is handled; any others passed in are ignored.
            target = slots[0];
            Room room = activity.smartLinc.findRoom(target.room);
            Scene scene = room.findScene(target.slot);
            // An empty slot skips all saving and returns no error, so the row is still removed
            // from the list.
            if(scene != null)
            {
                scene.setName("-");
                // Sixteen slots per room: room 2, slot 5 gives 2*16+5 = 37.
                int index = target.room * 16 + target.slot;
                SmartLincManager.saveScene(activity.smartLinc, scene, index);
                room.removeScene(target.slot);
                manager.saveSmartLinc(activity.smartLinc.getInsteonId(), true);
            }
        }
        catch(SmartLincException e)
        {
            smartLincException = e;
            Log.e("Room.SaveScene", smartLincException.toString());
        }
        return smartLincException;
    }

    protected final Object doInBackground(Object params[])
    {
        return saveScene((SceneSlot[])params);
    }

    protected final void onPostExecute(Object obj)
    {
        SmartLincException e = (SmartLincException)obj;
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Releases the orientation lock set in onPreExecute.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if(e != null && e.getErrorType() != ErrorCode.None)
            WizardConfigScenes.showErrorDialog(activity, e);
        else
        {
            activity.adapter.remove(target);
            activity.adapter.notifyDataSetChanged();
        }
    }

    protected final void onPreExecute()
    {
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        TextView message = (TextView)progressDialog.findViewById(android.R.id.message);
        if(message != null)
            message.setTextSize(18F);
        progressDialog.setMessage("Saving data");
        UiHelper.setOrientationFromConfig(activity);
    }

}
