package com.smarthome.smartlinc;

import android.graphics.Bitmap;
import android.util.Log;

final class DownloadThread extends Thread
{
	final JpegImageSource owner;

	DownloadThread(JpegImageSource owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		try
		{
			if (owner.frameListener != null)
			{
				final Bitmap bitmap = owner.fetchBitmap();

				// Rechecked after the fetch so a stop during the download drops the frame. The
				// bitmap may be null if decoding failed.
				if (owner.downloading && owner.frameListener != null)
				{
					owner.frameListener.onFrame(bitmap);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; the frame listener is not told.
			Log.e("JpegStream.DownloadImageThread", e.toString());
		}
	}
}
