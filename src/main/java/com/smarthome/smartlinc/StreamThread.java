/*
 * Reader thread for one MjpegStream connection. Each pass finds the next JPEG start marker, reads
 * the part header before it for a Content-Length, reads that many bytes from the marker on,
 * decodes them to a Bitmap and hands it to the stream's frameListener. The work depends on mark
 * and reset on the buffered input within 40100 bytes, the same bound indexOfMarker scans. running
 * and streamThread on mjpegStream decide when the loop ends, and contentLength there is rewritten
 * for each frame.
 */
package com.smarthome.smartlinc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loops while mjpegStream.running and it is the stream's current reader, reading one frame per
 * pass. Exceptions are logged and the loop goes on, until the stream ends.
 */
final class StreamThread extends Thread
{
	final MjpegStream mjpegStream;

	private DataInputStream dataIn = null;
	
	public StreamThread(MjpegStream mjpegStream, DataInputStream dataIn) {
		super();
		
		this.mjpegStream = mjpegStream;
		this.dataIn = dataIn;
	}

	/**
	 * Reads exactly length bytes in reads of at most 4096 and throws EOFException if the stream
	 * ends first, which ends run(). When every read fills its chunk, length 10000 takes reads of
	 * 4096, 4096 and 1808. The starting capacity is capped at 40100, so a large declared length is
	 * not allocated up front.
	 */
	private static byte[] readFrame(DataInputStream in, int length) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 40100));
		byte[] chunk = new byte[4096];
		int remaining = length;

		while(remaining > 0)
		{
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));

			if(n < 0)
			{
				throw new EOFException();
			}

			out.write(chunk, 0, n);
			remaining -= n;
		}

		return out.toByteArray();
	}

	public void run()
	{
        Bitmap bitmap;
        
		while(mjpegStream.running && (mjpegStream.streamThread == this))
		{
            try
            {
            	if(this.mjpegStream.frameListener != null)
            	{
            		if(dataIn != null)
            		{
            			// The mark lets reset return to the start of the part; the limit matches
            			// the scan bound and the buffer size.
            			dataIn.mark(40100);
		                int headerLength = MjpegStream.indexOfMarker(dataIn, this.mjpegStream.jpegStartMarker);
            			
            			if(headerLength < 0)
            			{
            				// No frame starts in the scanned bytes: they are skipped, and the next
            				// pass scans on from there.
            				continue;
                        }
            			else
            			{
            				// indexOfMarker counts bytes through the end of the marker, so a
            				// return of 120 means a 118-byte header before the start marker.
            				headerLength -= this.mjpegStream.jpegStartMarker.length;
            			}

		                dataIn.reset();
		                
		                byte[] header = new byte[headerLength];
		                dataIn.readFully(header);
		      
		                // The header is parsed as Properties, so a line such as "Content-Length:
		                // 5000" yields "5000". A missing header gives null, which parseInt rejects
		                // with NumberFormatException. The fallback then scans on from the start
		                // marker to the end marker, and that count covers the whole JPEG, both
		                // markers included.
		                try
		                {
		                    InputStream headerIn = new ByteArrayInputStream(header);
		                    Properties props = new Properties();
		                    props.load(headerIn);
		                    String s = props.getProperty("Content-Length");
		                    this.mjpegStream.contentLength = Integer.parseInt(s);
		                }
		                catch(NumberFormatException nfe)
		                {
		                    // No length header
		                    this.mjpegStream.contentLength = MjpegStream.indexOfMarker(dataIn, this.mjpegStream.jpegEndMarker);
		                }

		                // The fallback scan may have consumed the frame, so both paths rewind to
		                // the mark before reading.
		                dataIn.reset();
		                
		                // A negative length, such as -1 from a failed end-marker scan, becomes an
		                // IOException, which the general catch logs.
		                if(this.mjpegStream.contentLength < 0)
		                {
		                    throw new IOException("Invalid frame length: " + this.mjpegStream.contentLength);
		                }

		                // Skipping the header leaves the stream at the start marker, where the
		                // frame bytes begin.
		                dataIn.skipBytes(headerLength);
		                byte[] buffer = readFrame(dataIn, this.mjpegStream.contentLength);
		                
		                // decodeStream returns null for data it cannot decode, and that null is
		                // passed to onFrame as is.
		                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(buffer));
		                
		                this.mjpegStream.frameListener.onFrame(bitmap);
            		}
            	}
            }
            catch(EOFException e)
            {
    			// readUnsignedByte, readFully and readFrame throw EOFException when the stream
    			// ends, and only this case leaves the loop.
    			Log.e("MjpegStream - StreamThread", e.toString());
    			break;
    		}
            catch(Exception e)
            {
    			Log.e("MjpegStream - StreamThread", e.toString());
    		}
		}
	}
}
