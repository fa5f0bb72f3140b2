/*
 * Connects one SmartLinc hub off the UI thread and, for a local hub, sets its clock and tries to
 * open a router port for it over UPnP. onPreExecute shows a modal progress dialog, and
 * doInBackground runs connectDevice. connectDevice may create the hub from the given id and asks
 * the repository to connect. On a local hub it then sends the time and, with keep-logged-in on,
 * runs discoverGateway and then addPortMapping; discoverGateway fills gatewayUrl and controlPath,
 * which addPortMapping reads. onPostExecute turns the ErrorCode into a login dialog, an error
 * message or a view refresh.
 */
package com.smarthome.smartlinc;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;
import org.apache.http.util.EncodingUtils;

/**
 * Takes the hub id as its parameter and yields an ErrorCode; progress updates are not published.
 */
final class ConnectSmartLincTask extends AsyncTask<String, Integer, ErrorCode> {
	
	/**
	 * Created in onPreExecute and dismissed at the start of onPostExecute.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * May be null when constructed; connectDevice then creates it from the first id.
	 */
	SmartLinc device;
	/**
	 * gatewayUrl holds the UPnP description URL and controlPath the control URL found by
	 * discoverGateway; both stay empty until discovery succeeds.
	 */
	private String gatewayUrl = "";
	private String controlPath = "";
	/**
	 * Set by addPortMapping when the router answers with a status other than 200.
	 */
	private SmartLincException lastError = null;
	final HomeActivity activity;
	
	public ConnectSmartLincTask(HomeActivity activity, SmartLinc device) {
		this.activity = activity;
		this.device = device;
	}      
	
	@Override
	protected final ErrorCode doInBackground(String... ids) {
		return connectDevice(ids);
	}
	                            
	@Override
	protected final void onPostExecute(ErrorCode result) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// LoginRequired and Unauthorized open a login dialog; every other value, None
			// included, goes to the default branch.
			switch (result) {
				case LoginRequired: {
					// HomeLoginCallback writes the credentials into currentHome, so currentHome must
					// be set before the dialog opens.
					if (activity.currentHome == null) {
						activity.currentHome = device;
					}

					// Prefills the stored account username and password.
					ConnectionInfo info = activity.currentHome.getConnectionInfo();
					LoginDialog dlg = new LoginDialog(activity, R.string.loginMessage,
						true,
						info.accountUsername,
						info.accountPassword,
						new HomeLoginCallback(activity));
					
					dlg.show();
					break;
				}
				// Unauthorized prefills only the username from currentHome and leaves the password
				// blank, so it must be typed again.
				case Unauthorized: {
					if (activity.currentHome == null) {
						activity.currentHome = device;
					}
					
					String username = "";
					if (activity.currentHome != null) {
						username = activity.currentHome.getUsername();
					}
					
					LoginDialog dlg = new LoginDialog(activity, R.string.loginMessage,
									true,
									username,
									"",
									new HomeLoginCallback(activity));
					
					dlg.show();
					break;
				}
				default: {
					// None is the success value, so only failures show a message before the
					// refresh.
					if (result != ErrorCode.None) {
						UiHelper uiHelper = new UiHelper();
						HomeActivity.showMessageDialog(activity, uiHelper.getErrorString(activity, result));
					}
					HomeActivity.refreshViewAndLog(activity, device);
					// The login branches skip this step; the task that HomeLoginCallback starts
					// reaches it later.
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				}
			}
		} catch (Exception e) {
			// Any exception from the dialogs or the refresh is shown as its text instead of
			// propagating on the UI thread.
			HomeActivity.showMessageDialog(activity, e.toString());
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		// Not cancelable, so the user cannot dismiss it while the connect runs.
		progressDialog.setCancelable(false);
		progressDialog.setTitle(activity.getText(R.string.connectTitle));
		progressDialog.setMessage(activity.getText(R.string.connectMessage));
		progressDialog.show();
		
		// The message view is looked up after show(), once the dialog has built its layout; if it
		// is not found, the default text size stays.
		TextView tv = (TextView) progressDialog.findViewById(android.R.id.message);
		if (tv != null) {
			tv.setTextSize(18.0f);
		}
	}
	
	private ErrorCode connectDevice(String... ids) {
		if (device == null) {
			// When device is null at least one id must be passed; ids[0] is the hub id handed to
			// the repository.
			device = activity.homeRepository.createSmartLinc(ids[0]);
			if (device != null) {
				device.activate();
				// Marking the new hub unconnected makes the connect step below run for it.
				device.setConnected(false);
			}
		}

		ErrorCode result = ErrorCode.None;
		// A hub that is already connected is left alone, and result stays None.
		if (device != null && !device.isConnected()) {
			// Any ErrorCode other than None is returned unchanged; for example, LoginRequired
			// makes onPostExecute open the login dialog.
			result = activity.homeRepository.connectSmartLinc(device.getInsteonId());
			
			if (result == ErrorCode.None) {
				// We're local
				device.setConnected(true);
				
				// The time setting and the port mapping happen only for a local hub.
				if (device.isLocal()) {
					try {
						SmartLincManager manager = activity.homeRepository;
						String insteonId = device.getInsteonId();

						// Get the device
						SmartLinc smartLinc = manager.getSmartLinc(insteonId);
						// Set the time
						if (smartLinc != null && smartLinc.getConnectionInfo().useLocalAddress) {
							// The time is sent as 24-hour hours and minutes, so five past two in
							// the afternoon becomes 14:05.
							SimpleDateFormat df = new SimpleDateFormat("HH:mm");
							manager.sendTimeSetting(insteonId, String.format("%s", df.format(new Date())));
						}
						
						// Logged whether or not the time was actually sent.
						com.flurry.android.FlurryAgent.logEvent("SmartLinc Update Time");
						
						// Now see if we can talk to the device upnp
						if (device.isKeepLoggedIn()) {
							// Now map the port if we can
							if (discoverGateway()) {
								// Reached only when discovery found both a description URL and a
								// control URL, which addPortMapping needs.
								addPortMapping(device.getConnectionInfo());
							}
						}
					} catch (SmartLincException e) {
						// A SmartLincException here does not change result, so the connection still
						// counts as successful.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("error_message", e.toString());
						com.flurry.android.FlurryAgent.logEvent("SmartLinc Update Time Failed", map);
					}
				}
			}
		}
		
		return result;

	}
	
	/**
	 * Broadcasts an SSDP M-SEARCH for root devices and reads replies until one leads to a
	 * WANIPConnection:1 control URL. It then returns true with gatewayUrl and controlPath filled;
	 * it returns false after a timeout or any error.
	 */
	private boolean discoverGateway() {
		boolean found = false;
		DatagramSocket socket = null;
		
		try {
			InetAddress localhost = InetAddress.getByName("0.0.0.0");
			// Binds UDP port 1900 on all local addresses; if the port is in use, the
			// SocketException reaches the outer handlers and false is returned.
			socket = new DatagramSocket(1900, localhost);

			socket.setBroadcast(true);
			// Each receive waits at most 5000 ms, so the search ends once 5 s pass with no reply.
			socket.setSoTimeout(5000);
			
			byte searchMessage[] = EncodingUtils.getAsciiBytes("M-SEARCH * HTTP/1.1\r\n" + 
					"HOST: 239.255.255.250:1900\r\n" + 
					"ST:upnp:rootdevice\r\n" + 
					"MAN:\"ssdp:discover\"\r\n" + 
					"MX:3\r\n\r\n");
			
			// Sent to the broadcast address on port 1900 unless the ssdp.address or ssdp.port
			// system properties name others.
			DatagramPacket datagramPacket = new DatagramPacket(searchMessage, searchMessage.length, InetAddress.getByName(System.getProperty("ssdp.address", "255.255.255.255")), Integer.getInteger("ssdp.port", 1900));
			socket.send(datagramPacket);

			boolean discovering = true;
			
			// Replies that do not lead to a usable control URL just go back to receive; only
			// success or an exception stops the loop.
			while (discovering) {
				try {
					// A reply longer than 1024 bytes is cut to its first 1024.
					byte[] buf = new byte[1024];
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					
					String data = new String(packet.getData(), 0, packet.getLength()); // data we received 

					Log.i("broadcastUPNP - udp rx", data);
					
					// Parse out the response and get the uri from
					// it
					int uriStart = data.toLowerCase(Locale.US).indexOf("location:");
					if (uriStart > 0) {
						int uriIndex = uriStart + 10;
						
						int crIndex = data.indexOf("\r\n", uriIndex);
						if (crIndex > uriIndex) {
							// Get the uri and retrieve the content from it
							String xmlUri = data.substring(uriIndex, crIndex);
							Log.i("broadcastUPNP - xml uri", xmlUri);
							
							// The description must be served by the device that answered
							if (!isHostOf(xmlUri, packet.getAddress())) {
								Log.i("broadcastUPNP - xml uri ignored", xmlUri);
								continue;
							}
							
							try {
		                        // A SmartLincException from this fetch is only logged, and the
		                        // loop goes on to the next reply.
		                        String xml = WebClient.getHtml(xmlUri, 10000);
		                        Log.i("broadcastUPNP - xml content", xml);
		                        
		                        // The controlURL search starts at the WANIPConnection:1 service
		                        // type, so it takes the first controlURL after that service's
		                        // entry.
		                        uriStart = xml.indexOf("urn:schemas-upnp-org:service:WANIPConnection:1");
		                        if (uriStart > 0) {
		                        	uriStart = xml.indexOf("<controlURL>", uriStart);
		                        	if (uriStart > 0) {
		                        		// 12 is the length of <controlURL>, so
		                        		// <controlURL>/ctl/IPConn</controlURL> gives /ctl/IPConn.
		                        		uriIndex = uriStart + 12;
										
										crIndex = xml.indexOf("</controlURL>", uriIndex);
										if (crIndex > uriIndex) {
		                        			String controlUrl = xml.substring(uriIndex, crIndex);
		                        			Log.i("broadcastUPNP - controlURL", controlUrl);
		                        			
		                        			// An absolute control URL must point to the same device
		                        			if (controlUrl.startsWith("http") && !isHostOf(controlUrl, packet.getAddress())) {
		                        				Log.i("broadcastUPNP - controlURL ignored", controlUrl);
		                        				continue;
		                        			}
		                        			
		                        			// Success
			                        		gatewayUrl = xmlUri;
			                        		controlPath = controlUrl;
			                        		discovering = false;
			                        		found = true;
		                        		}
		                        	}
		                        }
							} catch (SmartLincException e1) {
								Log.e("broadcastUPNP - getting xml file failed", e1.toString());
							}
						}
					}
				} catch (UnknownHostException e) {
					// Any exception while receiving or parsing ends the search with found still
					// false.
					discovering = false;
					Log.e("broadcastUPNP - UnknownHostException", e.toString());
				} catch (SocketException e) {
					discovering = false;
					Log.e("broadcastUPNP - SocketException", e.toString());
				} catch (SocketTimeoutException e) {
					discovering = false;
					Log.e("broadcastUPNP - SocketTimeoutException", e.toString());
				} catch (UnsupportedEncodingException e) {
					discovering = false;
					Log.e("broadcastUPNP - UnsupportedEncodingException", e.toString());
				} catch (IOException e) {
					discovering = false;
					Log.e("broadcastUPNP - IOException", e.toString());
				} catch (Exception e) {
					discovering = false;
					Log.e("broadcastUPNP - Exception", e.toString());
				}
			}
		} catch (UnknownHostException e) {
			// These handle failures before the loop, such as binding the port or sending the
			// search.
			Log.e("broadcastUPNP - UnknownHostException", e.toString());
		} catch (SocketException e) {
			Log.e("broadcastUPNP - SocketException", e.toString());
		} catch (SocketTimeoutException e) {
			Log.e("broadcastUPNP - SocketTimeoutException", e.toString());
		} catch (UnsupportedEncodingException e) {
			Log.e("broadcastUPNP - UnsupportedEncodingException", e.toString());
		} catch (IOException e) {
			Log.e("broadcastUPNP - IOException", e.toString());
		} catch (Exception e) {
			Log.e("broadcastUPNP - Exception", e.toString());
		} finally {
			// Closed on every path, which frees port 1900 for the next search.
			if (socket != null) {
				socket.close();
				socket = null;
			}
		}
		
		return found;
	}
	
	private static boolean isHostOf(String url, InetAddress address) {
		try {
			String host = new URI(url.trim()).getHost();
			return host != null && address != null && InetAddress.getByName(host).equals(address);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Asks the gateway over SOAP to forward TCP info.port on the router to info.port on info.host,
	 * with lease duration 0. It returns false only when an exception is thrown; a non-200 reply is
	 * stored in lastError and still returns true.
	 */
	private boolean addPortMapping(ConnectionInfo info) {
		boolean ok = true;
		HttpClient httpclient = null;
		
		try {
				// The two %d take info.port as external and internal port, and the %s takes
				// info.host.
				String msg = String.format("<?xml version=\"1.0\"?>\n" + 
						"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
						"<s:Body>" + 
						"<m:AddPortMapping xmlns:m=\"urn:schemas-upnp-org:service:WANIPConnection:1\">" + 
						"<NewRemoteHost xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\"></NewRemoteHost>" + 
						        "<NewExternalPort xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">%d</NewExternalPort>" + 
						        "<NewProtocol xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">TCP</NewProtocol>" + 
						        "<NewInternalPort xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">%d</NewInternalPort>" + 
						        "<NewInternalClient xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">%s</NewInternalClient>" + 
						        "<NewEnabled xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui2\">1</NewEnabled>" + 
						        "<NewPortMappingDescription xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">INSTEON Android Port Mapping</NewPortMappingDescription>" + 
						        "<NewLeaseDuration xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui2\">0</NewLeaseDuration>" + 
						"</m:AddPortMapping>" + 
						"</s:Body>" + 
						"</s:Envelope>",
						info.port,
						info.port,
						info.host);

				Log.i("soapMessage", msg);
				
				String controlUrl = "";
				// An absolute control URL is used as it is.
				if (this.controlPath.startsWith("http")) {
					controlUrl = this.controlPath;
				} else {
					// Take the base URL and add in the control path
					// controlPath is possibly a relative path
					int start = 0;
					// Leading slashes are stripped, and the trimmed path is written back into
					// controlPath.
					while (this.controlPath.charAt(start) == '/') {
						start++;
					}
					if (start > 0) {
						this.controlPath = this.controlPath.substring(start);
					}
					URI gateway = URI.create(gatewayUrl);
					controlUrl = String.format("http://%s:%d/%s",
							gateway.getHost(),
							gateway.getPort() < 0 ? 80 : gateway.getPort(),
							controlPath);
				}
				
				Log.i("mappingUrl", controlUrl);
				
				StringEntity entity = new StringEntity(msg, "UTF-8");
				entity.setContentType("text/xml");
				
				HttpPost httppost = new HttpPost(controlUrl);
				httppost.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
				// The SOAPAction header names the service and the action, in quotes.
				httppost.setHeader("soapaction", "\"urn:schemas-upnp-org:service:WANIPConnection:1#AddPortMapping\"");
				httppost.setHeader("Cache-Control", "no-cache");
				httppost.setHeader("Pragma", "no-cache");
				httppost.setEntity(entity);
				
				httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				Log.i("addPortMapping - response statusline", statusLine.toString());
				int status = statusLine.getStatusCode();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            
				if (status == 200) {
					StringBuilder builder = new StringBuilder();
	            
					// The body is read only to be logged.
					for (String line = null; (line = reader.readLine()) != null;) {
						builder.append(line);
					}

					Log.i("addPortMapping - response", builder.toString());
				} else {
					// The error body is consumed before the status is recorded as a NoResponse
					// error.
					response.getEntity().consumeContent();
					lastError = new SmartLincException(statusLine.toString(), ErrorCode.NoResponse);
					lastError.setDetails(status, statusLine.toString());
				}
				
				reader.close();
				ok = true;
		} catch (UnsupportedEncodingException e) {
			ok = false;
			Log.e("addPortMapping - UnsupportedEncodingException", e.toString());
		} catch (ClientProtocolException e) {
			ok = false;
			Log.e("addPortMapping - ClientProtocolException", e.toString());
		} catch (IOException e) {
			ok = false;
			Log.e("addPortMapping - IOException", e.toString());
		} catch (Exception e) {
			ok = false;
			Log.e("addPortMapping - Exception", e.toString());
		} finally {
			// Closes the connection, and with it the reply's stream, on every path.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return ok;
	}
}
