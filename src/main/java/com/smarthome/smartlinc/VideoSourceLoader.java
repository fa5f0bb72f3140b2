/*
 * Probes a stream URL with one HTTP GET and picks a video source class from the response's content
 * type. An MJPEG multipart stream, a single JPEG and an HTML page each map to their own source.
 * Any other type, a non-200 status, or a transport failure becomes a SmartLincException with a
 * matching ErrorCode. Errors are held in a local variable and thrown only after the client is shut
 * down, so the connection is released on every path.
 */
package com.smarthome.smartlinc;

import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class VideoSourceLoader {
	
	/**
	 * Create a video source suitable for the content type served at the specified uri.
	 * @param uri stream source
	 * @param username user name, or null for no authentication
	 * @param password password
	 * @return video source matching the content type
	 * @throws SmartLincException if the request fails or the content type is not supported
	 */
	public static VideoSource getSource(String uri, String username, String password) throws SmartLincException {
				
		VideoSource source = null;
		SmartLincException exception = null;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// Only the connection timeout (30000 ms) is set. No read timeout is set here.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
			// Credentials are registered only for a non-empty user name, and they apply to any
			// host and port. The client sends them when the server asks for authentication.
			if (username != null && username.length() > 0) {
				httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));
			}
			HttpGet httpRequest = new HttpGet(URI.create(uri));
			HttpResponse response = httpClient.execute(httpRequest);
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				// Using contains rather than equals lets parameters after the type, such as a
				// multipart boundary, still match.
				Header type = entity.getContentType();
				// A missing Content-Type header makes type null. The resulting
				// NullPointerException lands in the generic catch as ErrorCode.Unknown.
				String contentType = type.getValue();
				if (contentType.contains("multipart/x-mixed-replace")) {
					source = new MjpegStream();
				} else if (contentType.contains("image/jpeg")) {
					source = new JpegImageSource();
				} else if (contentType.contains("text/html")) {
					source = new HtmlPageSource();
				} else {
					// unsupported content type
					String message = status.getReasonPhrase();
					exception = new SmartLincException(message, ErrorCode.NoResponse);
				}
			} else {
				String message = status.getReasonPhrase();
				// Only 401 gets its own code, Unauthorized. Statuses such as 404 or 500 become
				// Unknown, carrying the server's reason phrase.
				switch (statusCode) {
				case 401:
					exception = new SmartLincException(message, ErrorCode.Unauthorized);
					break;
				default:
					exception = new SmartLincException(message, ErrorCode.Unknown);
					break;
				}
			}
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is caught before IOException, which it extends, so timeouts
			// keep ErrorCode.Timeout. The same ordering lets the next two catches keep their
			// codes.
			Log.d("VideoSource.getSource", "Connection timout, " + e.toString());
			exception = new SmartLincException(e.toString(), ErrorCode.Timeout);
		} catch (ClientProtocolException e) {
			Log.d("VideoSource.getSource", e.toString());
			exception = new SmartLincException(e.toString(), ErrorCode.InvalidRequest);
		} catch (UnknownHostException e) {
			Log.d("VideoSource.getSource", e.toString());
			exception = new SmartLincException(e.toString(), ErrorCode.NoConnectivity);
		} catch (IOException e) {
			Log.d("VideoSource.getSource", e.toString());
			exception = new SmartLincException(e.toString(), ErrorCode.Unknown);
		} catch (Exception e) {
			Log.d("VideoSource.getSource", e.toString());
			exception = new SmartLincException(e.toString(), ErrorCode.Unknown);
		} finally {
			// Only the content type was wanted: the connection is shut without reading the body.
			httpClient.getConnectionManager().shutdown();
		}
		
		// Whenever exception is set, source is still null, so the caller gets either a source or
		// an exception, never both.
		if (exception != null) {
			throw exception;
		} else {
			return(source);
		}
	}
}
