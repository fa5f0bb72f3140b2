package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

/**
 * Runs a scene removal off the UI thread. The result is null on success, or the SmartLincException
 * that stopped the save.
 */
final class RemoveSceneTask extends AsyncTask<Integer, Integer, SmartLincException>
{
    private ProgressDialog progressDialog;
    final RoomActivity activity;
    
    RemoveSceneTask(RoomActivity activity)
    {
        this.activity = activity;
    }
    
    private SmartLincException saveScene(Integer... args)
    {
        SmartLincException ex = null;
        try
        {
            int sceneIndex = args[0].intValue();
            Scene scene = activity.room.findScene(sceneIndex);
            if (scene != null)
            {
                // The name is changed before saveScene, so the hub receives "-" as this slot's
                // name.
                scene.setName("-");
                // The hub address is the room index times 16 plus the scene index, so room 2,
                // scene 5 gives 37.
                int deviceAddress = activity.room.getType() * 16 + sceneIndex;
                activity.manager.saveScene(activity.smartLinc, scene, deviceAddress);
                // The local list changes only after saveScene returns without throwing, so a
                // failed save leaves the room unchanged.
                activity.room.removeScene(sceneIndex);
                activity.manager.saveSmartLinc(activity.smartLinc.getInsteonId(), true);
            }
        }
        catch (SmartLincException e)
        {
            ex = e;
            Log.e("Room.SaveScene", ex.toString());
        }
        
        return ex;
    }
    
    protected final SmartLincException doInBackground(Integer[] aIntegers)
    {
        return this.saveScene(aIntegers);
    }
    
    protected final void onPostExecute(SmartLincException e)
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        
        // This undoes the orientation set in onPreExecute for the length of the save.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        
        // On error, display error; otherwise remove the scene from the list
        if (e != null && e.getErrorType() != ErrorCode.None)
        {
            RoomActivity.showErrorDialog(activity, e.getErrorType());
        }
        else
        {
            // This removes the row at activity.groupIndex, not the index passed to
            // execute, so both must refer to the same scene.
            activity.adapter.removeScene(activity.groupIndex);
            activity.adapter.notifyDataSetChanged();
        }
    }
    
    protected final void onPreExecute()
    {
        this.progressDialog = new ProgressDialog(activity);
        
        // The message view is looked up only after show(), when the dialog's layout exists; the
        // null check covers its absence.
        progressDialog.show();
        TextView tv = (TextView)progressDialog.findViewById(android.R.id.message);
        if (tv != null)
            tv.setTextSize(18.0F);
        progressDialog.setMessage("Saving data");
        
        UiHelper.setOrientationFromConfig(activity);
    }
}
