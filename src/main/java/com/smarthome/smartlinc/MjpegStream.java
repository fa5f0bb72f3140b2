package com.smarthome.smartlinc;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reads an MJPEG stream over HTTP and hands each decoded frame to frameListener on a StreamThread.
 */
public final class MjpegStream implements VideoSource
{
	private String url;
	private String username;
	private String password;

	/**
	 * StreamThread scans for these markers to find where each frame starts and, when there is no
	 * length header, where it ends.
	 */
	final byte[] jpegStartMarker = new byte[] {(byte)0xFF, (byte)0xD8};
	final byte[] jpegEndMarker = new byte[] {(byte)0xFF, (byte)0xD9};

	private final String contentLengthHeader = "Content-Length";
	int contentLength = -1;

	BitmapListener frameListener = null;

	/**
	 * Volatile so a reader sees that start() replaced it.
	 */
	volatile StreamThread streamThread = null;
	private SignalLatch stopSignal = new SignalLatch();

	/**
	 * Volatile so StreamThread sees stop() clearing it.
	 */
	volatile boolean running = false;

	private DataInputStream input = null;
	private DefaultHttpClient client = null;
	
	public MjpegStream()
	{
	}
	
    /**
     * Returns the number of bytes consumed up to and including the marker, or -1 if it is not
     * found. For example, a 2-byte marker at offsets 10 and 11 returns 12.
     */
    static int indexOfMarker(DataInputStream input, byte[] marker) throws IOException
    {
		int indexMatch = 0;

        // The 40100-byte limit matches the buffer and mark size, so the caller can still reset()
        // after a scan.
        for(int index = 0; index < 40100; index++) {
            // Throws EOFException at end of stream.
            byte b = (byte)input.readUnsignedByte();
            
            if(b == marker[indexMatch]) {
                ++indexMatch;

                if(indexMatch == marker.length)
                    return index + 1;
            } else {
                // The byte may itself begin the marker, as a repeated 0xFF fill byte does.
                indexMatch = (b == marker[0]) ? 1 : 0;
            }
        }
        
        return -1;
    }
    
	/**
	 * Only stores the settings; nothing is opened until start().
	 */
	public void configure(String url, String username, String password, BitmapListener frameListener)
	{
		this.url = url;
		this.username = username;
		this.password = password;
		this.frameListener = frameListener;
	}
	
	/**
	 * Closes any current stream, opens a new HTTP GET on url, and starts a reader thread for it;
	 * the reader before it ends. If the stream cannot be opened, every reader stops.
	 * Synchronized: a stream task that replaces another may start while the other's call still runs,
	 * and each call must shut the client that opened the stream it closes.
	 */
	public synchronized void start()
	{
		Log.d("MjpegStream - getFrame", "enter");

		try
		{
			if(input != null)
			{
				// Shut first, so that closing does not read an endless stream to its end.
				client.getConnectionManager().shutdown();

				try
				{
					input.close();
				}
				catch(IOException e)
				{
					// The shut body may throw on close, as it ends early. That is no failure to open the
					// new stream.
					Log.d("MjpegStream - getFrame", e.toString());
				}
			}

	        client = new DefaultHttpClient();

			// Credentials are sent only for a non-empty username, and then for any host and port.
			if((username != null) && (username.length() > 0))
			{
				client.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					                                           new UsernamePasswordCredentials(username, password));
			}
			
	        HttpGet request = new HttpGet(URI.create(url));
	        HttpResponse response = client.execute(request);
	        HttpEntity entity = response.getEntity();

	        Log.d("MjpegStream - getFrame", "content type = " + entity.getContentType().getValue());

	        // The buffer size matches the mark limit used by StreamThread.
	        input = new DataInputStream(new BufferedInputStream(entity.getContent(), 40100));
		}
		catch(Exception e)
		{
			Log.e("MjpegStream - getFrame", e.toString());
			running = false;
			return;
		}
		
		// Each stream gets a new reader. The one before it ends, as it is no longer streamThread, so
		// no stream is handed to a reader that is on its way out.
		Log.d("MjpegStream - getFrame", "new StreamThread");
		
		running = true;
		
		streamThread = new StreamThread(this, input);
		streamThread.start();
	}
	
	/**
	 * Stops the reader loop and blocks until the thread ends.
	 */
	public void stop()
	{
		Log.d("MjpegStream - stopStreaming", "enter");

		running = false;
		stopSignal.signal();
		
		if(streamThread != null)
		{
	        boolean retry = true;
	        
	        // The join is retried after an interrupt, so this returns only once the thread has
	        // ended.
	        while(retry)
	        {
	            try
	            {
	            	streamThread.join();
	                retry = false;
	            }
	            catch (InterruptedException e)
	            {
	            }
	        }
		}
	}

	public StreamType getStreamType()
	{
		return StreamType.Mjpeg;
	}
}
