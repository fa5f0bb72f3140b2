/*
 * Downloads one JPEG over HTTP on a background DownloadThread and passes the decoded bitmap to the
 * configured BitmapListener. The thread calls back into fetchBitmap and reads downloading and
 * frameListener directly, so those fields are shared across threads. Without a prior configure the
 * listener is null and the thread fetches nothing.
 */
package com.smarthome.smartlinc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * configure only stores the settings. start begins a single-frame download, and stop clears
 * the flag that allows delivery.
 */
public final class JpegImageSource implements VideoSource
{
	private String url;
	private String username;
	private String password;
	BitmapListener frameListener = null;
	/**
	 * Volatile because start and stop write it on the caller's thread while DownloadThread reads
	 * it after the fetch.
	 */
	volatile boolean downloading = false;
	private DownloadThread downloadThread = null;

	final Bitmap fetchBitmap() throws SmartLincException
	{
		Bitmap bitmap = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try
		{
			// Sixty-second limit (60000 ms) on opening the connection only; no read timeout is set
			// here.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);

			// Credentials are registered only for a non-empty username and apply to any host and
			// port; a null or empty username sends the request without them.
			if (username != null && username.length() > 0)
			{
				httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));
			}

			HttpGet request = new HttpGet(URI.create(url));
			HttpResponse httpResponse = httpClient.execute(request);
			InputStream inputStream = httpResponse.getEntity().getContent();
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		catch (Exception e)
		{
			// Every failure, including a malformed URL from URI.create, becomes SmartLincException with
			// ErrorCode.Unknown.
			throw new SmartLincException(e.toString(), ErrorCode.Unknown);
		}
		finally
		{
			// Runs on success and on failure, so the client's connections are shut down before the
			// bitmap is returned or the exception propagates.
			httpClient.getConnectionManager().shutdown();
		}

		return bitmap;
	}

	@Override
	public final void start()
	{
		downloading = true;

		// A new thread is made only when none exists yet or the last one has finished; calling
		// start during a download just sets the flag again and starts nothing.
		if (downloadThread == null || downloadThread.getState() == Thread.State.TERMINATED)
		{
			downloadThread = new DownloadThread(this);
			this.downloadThread.start();
		}
	}

	@Override
	public final void configure(final String url, final String username, final String password, final BitmapListener frameListener)
	{
		this.url = url;
		this.username = username;
		this.password = password;
		this.frameListener = frameListener;
	}

	@Override
	public final void stop()
	{
		downloading = false;
	}

	@Override
	public final StreamType getStreamType()
	{
		return StreamType.Jpeg;
	}
}
