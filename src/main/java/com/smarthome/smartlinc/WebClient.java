/*
 * Blocking HTTP helpers built on the Apache client. getHtml fetches a page as one string with one
 * retry, isValidUrl checks URL syntax, and registerUser posts a registration form to a fixed
 * address. Each request uses a fresh DefaultHttpClient whose connection manager is shut down in
 * finally. getHtml reports failures as SmartLincException with an ErrorCode, while registerUser
 * only logs them and returns an empty string.
 */
package com.smarthome.smartlinc;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public final class WebClient {
	
	public static String getHtml(String link, int timeout) throws SmartLincException { 
		// Returned unchanged when execute yields no response, so an empty string can mean no
		// response as well as an empty page.
		String returnVal = "";
		
		int attempts = 0;
		SmartLincException exception;
		while (true) {
			++attempts;
			exception = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
				HttpGet httpRequest = new HttpGet(link);
				HttpResponse response = httpClient.execute(httpRequest);
				if (response != null) {
					StatusLine status = response.getStatusLine();
					int statusCode = status.getStatusCode();
					// The reader is opened for every status, so close() below runs after both the
					// success and the error branch.
					final BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					if (statusCode == 200) { // 200 = OK
						StringBuilder content = new StringBuilder();
						String line = "";
						// readLine drops line breaks and the lines are joined with nothing, so
						// 'a\nb' comes back as 'ab'.
						while ((line = in.readLine()) != null) {
							content.append(line);
						}
						returnVal = content.toString();
					} else {
						// The status line text, for example 'HTTP/1.1 404 Not Found', becomes both
						// the message and the details.
						String message = status.toString();
						exception = new SmartLincException(message, ErrorCode.NoResponse);
						exception.setDetails(statusCode, message);
					}
					in.close();
				}
			} catch (ClientProtocolException e) { 
				Log.d("getHtml", e.toString());
				exception = new SmartLincException(e.toString(), ErrorCode.InvalidRequest);
			} catch (UnknownHostException e) {
				Log.d("getHtml", e.toString());
				exception = new SmartLincException(e.toString(), ErrorCode.NoConnectivity);
			} catch (IOException e) { 
				Log.d("getHtml", e.toString());
				exception = new SmartLincException(e.toString(), ErrorCode.Unknown);
			} catch (Exception e) { 
				Log.d("getHtml", e.toString());
				exception = new SmartLincException(e.toString(), ErrorCode.Unknown);
			} finally {
				// Also releases the connection when reading the body fails.
				httpClient.getConnectionManager().shutdown();
			}
			// a failed request is retried once unless it was unauthorized
			if (exception == null) {
				break;
			} else if (exception.getErrorType() == ErrorCode.Unauthorized) {
				throw(exception);
			} else if (attempts == 2) {
				// After the first failure attempts is 1, so the loop runs again with a fresh
				// client. A second failure of any type is thrown.
				throw(exception);
			}
		}
		
		return(returnVal);
	}
	
	/**
	 * Returns false only when the URL constructor throws MalformedURLException, such as for text
	 * with no protocol like 'host/page'. The URL is never opened.
	 */
	public static boolean isValidUrl(String link) {
		// check whether the link parses as a URL
		boolean success = true;
		try {
		  new URL(link);
		} catch (MalformedURLException e) {
		  success = false;
		}		
		return(success);
	}	
	
	/**
	 * Posts the user id, the password twice (as pass1 and pass2) and iid as a URL-encoded form,
	 * with a 60000 ms connection timeout. It returns the response body only for status 200. Any
	 * other status or any failure yields an empty string, so the caller cannot tell a failure from
	 * an empty reply.
	 */
	public static String registerUser(String uid, String password, final String iid) {
		String returnVal = "";
		HttpClient httpClient = new DefaultHttpClient();

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("action", "Submit"));
				nameValuePairs.add(new BasicNameValuePair("Username", uid));
				nameValuePairs.add(new BasicNameValuePair("pass1", password));
				nameValuePairs.add(new BasicNameValuePair("pass2", password));
				nameValuePairs.add(new BasicNameValuePair("iid", iid));
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
				
				HttpPost httpRequest = new HttpPost("https://registration.example/reguser.asp");
				httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpClient.execute(httpRequest);
				if (response != null) {
					StatusLine status = response.getStatusLine();
					int statusCode = status.getStatusCode();
					final BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					if (statusCode == 200) { // 200 = OK
						StringBuilder content = new StringBuilder();
						String line = "";
						while ((line = in.readLine()) != null) {
							content.append(line);
						}
						returnVal = content.toString();
					}
					in.close();
				}
			} catch (ClientProtocolException e) {
				// Every failure is only logged under the tag 'registerUser'. Nothing is thrown to
				// the caller.
				Log.d("registerUser", e.toString());
			} catch (UnknownHostException e) {
				Log.d("registerUser", e.toString());
			} catch (IOException e) {
				Log.d("registerUser", e.toString());
			} catch (Exception e) {
				Log.d("registerUser", e.toString());
			} finally {
				// Also releases the connection when reading the body fails.
				httpClient.getConnectionManager().shutdown();
			}

		return(returnVal);
	}	
}
