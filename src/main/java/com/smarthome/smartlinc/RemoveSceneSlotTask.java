package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

/**
 * Clears one scene slot on the SmartLinc and removes its row from the list.
 */
final class RemoveSceneSlotTask extends AsyncTask
{
    final WizardConfigScenes activity;
    private ProgressDialog progressDialog;
    private SceneSlot target;

    private RemoveSceneSlotTask(WizardConfigScenes wizardconfigscenes)
    {
        activity = wizardconfigscenes;
    }

    RemoveSceneSlotTask(WizardConfigScenes wizardconfigscenes, byte ignored)
    {
        this(wizardconfigscenes);
    }

    private SmartLincException saveScene(SceneSlot asceneslot[])
    {
        SmartLincException smartLincException = null;
        try
        {
            SmartLincManager manager = SmartLincApplication.getManager();
            target = asceneslot[0];
            Room room = activity.smartLinc.findRoom(target.room);
            Scene scene = room.findScene(target.slot);
            // When the slot holds no scene, nothing is sent and no error is returned, so the row
            // is still removed afterwards.
            if(scene != null)
            {
                // A slot is cleared by saving its scene under the name "-" and then removing it
                // locally.
                scene.setName("-");
                // The device index is room × 16 + slot. For example, room 2, slot 3 gives 35.
                int index = target.room * 16 + target.slot;
                SmartLincManager.saveScene(activity.smartLinc, scene, index);
                room.removeScene(target.slot);
                manager.activateSmartLinc(activity.smartLinc.getInsteonId(), true);
            }
        }
        catch(SmartLincException smartlincexception)
        {
            smartLincException = smartlincexception;
            Log.e("Room.SaveScene", smartLincException.toString());
        }
        return smartLincException;
    }

    protected final Object doInBackground(Object aobj[])
    {
        return saveScene((SceneSlot[])aobj);
    }

    protected final void onPostExecute(Object obj)
    {
        SmartLincException smartlincexception = (SmartLincException)obj;
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Releases the orientation lock set in onPreExecute.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // An exception whose type is None is treated as success.
        if(smartlincexception != null && smartlincexception.getErrorType() != ErrorCode.None)
            WizardConfigScenes.showErrorDialog(activity, smartlincexception);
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
        // The message view exists only once the dialog is shown, so its size is set after show().
        TextView textview = (TextView)progressDialog.findViewById(android.R.id.message);
        if(textview != null)
            textview.setTextSize(18F);
        progressDialog.setMessage("Saving data");
        UiHelper.setOrientationFromConfig(activity);
    }

}
