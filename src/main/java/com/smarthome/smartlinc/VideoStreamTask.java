package com.smarthome.smartlinc;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

/**
 * Plays the webcam stream and hands frames to the UI thread. doInBackground blocks on frameLatch
 * until a JPEG frame arrives or the task is cancelled.
 */
final class VideoStreamTask extends AsyncTask<String, Bitmap, SmartLincException>
    implements BitmapListener
{
    final RoomActivity activity;
	
    SignalLatch frameLatch = new SignalLatch();
    SmartLincException error = null;
    boolean imageShown = false;
	
    VideoStreamTask(RoomActivity activity)
    {
        this.activity = activity;		
    }
    
    public final void onFrame(Bitmap frame)
    {
    	publishProgress(new Bitmap[]{frame});
        // Only JPEG streams release the latch on a frame; other stream types keep the task waiting
        // until onCancelled signals it.
        if (activity.connection.getStreamType() == StreamType.Jpeg) this.frameLatch.signal();
    }
    
    protected final SmartLincException doInBackground(String[] args)
    {
        // A task cancelled for a replacement starts nothing. The check holds the source's lock, as
        // MjpegStream.start() does, so no such task starts the source after its replacement did.
        synchronized (activity.connection)
        {
            if (!isCancelled()) activity.connection.start();
        }
        this.frameLatch.await(-1L);
        return error;
    }
    
    protected final void onCancelled()
    {
        super.onCancelled();
        Log.i("VideoStreamTask", "onCancelled");
        // A task that a new one replaced leaves the source to it: the new task's start() replaces
        // the stream, and stop() here would end the new stream's reader.
        if (activity.connection != null && activity.videoStreamTask == this) activity.connection.stop();
        // Also unblock frame delivery
        this.frameLatch.signal();		
    }
    
    protected final void onPostExecute(SmartLincException e)
    {
        if (e != null)
        {
            e.getErrorType();
        }
    }
    
    protected final void onPreExecute()
    {
        if (activity.connection != null)
        {
        	activity.connection.configure(activity.webcamUrl, activity.webcamUser, activity.webcamPassword, this);
            // Reset so the first frame of this stream switches the views again.
            imageShown = false;
        }
    }

    protected final void onProgressUpdate(Bitmap[] frame)
    {
    	if (frame[0] != null)
			activity.webcamImage.setImageBitmap(frame[0]);
    	
        // The first frame swaps the placeholder views for the image once; imageShown stops
        // later frames from repeating it.
        if (!imageShown)
        {
        	activity.webcamHtml.setVisibility(View.GONE);
        	activity.webcamErrorMsg.setVisibility(View.GONE);
        	activity.webcamProgress.setVisibility(View.GONE);
        	activity.webcamImage.setVisibility(View.VISIBLE);
            imageShown = true;
        }
    }
}
