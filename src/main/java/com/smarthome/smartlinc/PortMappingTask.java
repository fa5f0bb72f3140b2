package com.smarthome.smartlinc;

import android.app.ProgressDialog;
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
 * Maps a router port to the SmartLinc over UPnP in three steps: discover the gateway, add a TCP
 * mapping, then rewrite the SmartLinc WiFi config with that port. resultCode is 0 on success, -1
 * when no router is found, -2 when adding the mapping fails and -3 when the config update fails.
 */
final class PortMappingTask extends AsyncTask {

	final WizardConfigPortForward portForward;
	
	private int mappedPort;
	private String location = "";
	private String controlUrl = "";
	private SmartLincException error = null;
	private ProgressDialog progressDialog = null;
	private int resultCode = 0;
	private int attempts = 0;
	
	PortMappingTask(final WizardConfigPortForward wizardConfigPortForward) {
		super();
		portForward = wizardConfigPortForward;
	}
	
	private Void mapPort(final Integer... params) {
		
		// The single parameter is used as both the external and the internal port of the mapping.
		mappedPort = params[0];

		// Discover the broadband router using UPnP.
		if (discoverGateway()) {
			// Send the SOAP message to add the port mapping.
			if (sendAddPortMapping(portForward.connectInfo)) {
				
				try {
					// Get the WiFi configuration (SmartLinc gateway, subnet mask, and DHCP client booleans)
					// from the SmartLinc quick config page.
					final String result = SmartLincManager.getPage(
							portForward.connectInfo.host,
							portForward.connectInfo.port, 
							portForward.connectInfo.token,
							"config.htm", 30000);
					
					final SceneParser p = new SceneParser();
					int idx;
					idx = result.indexOf("Edit GateWay");
					String tmpResult = result;
					// The marker is only honoured when it is found past position 0. Otherwise the
					// gateway is searched for in the whole page.
					if (idx > 0) {
						tmpResult = tmpResult.substring(idx + "Edit GateWay".length());
					}
					final String gateway = p.extractBetween(tmpResult, "value ='", "' id= 'GW'");
					// The search continues in the remaining part of the page.
					idx = tmpResult.indexOf("Subnet Mask");
					if (idx > 0) {
						// 12 skips the 11 characters of "Subnet Mask" plus one more.
						tmpResult = tmpResult.substring(idx + 12);
					}
					final String subnet = p.extractBetween(tmpResult, "value ='", "' id= 'MK'");
					// dhcp holds the text between "Radio" and "Enabled". If it contains
					// "UNChecked", false is sent, otherwise true.
					final String dhcp = p.extractBetween(tmpResult, "Radio", "Enabled");
					
					// Set the WiFi configuration using the current config plus the new port mapping.
					final String command = String.format("2?N=2=2=%s=%s=%s=%s=%d", 
							portForward.connectInfo.host,
							gateway,
							subnet,
							dhcp.contains("UNChecked") ? "false" : "true",
							mappedPort);
					
					SmartLincApplication.getManager();
					// A fresh SmartLinc is built so the command is addressed by the connection's
					// host and port.
					SmartLinc smartLinc = new SmartLinc(portForward.connectInfo);
					smartLinc.address = portForward.connectInfo.host;
					smartLinc.port = portForward.connectInfo.port;
					SmartLincManager.sendWebCommand(smartLinc, command, "");
				}
		        catch (SmartLincException e) {
		            e.printStackTrace();
		            error = e;
		            // A nonzero resultCode stops onPostExecute from starting the power-cycle wait.
		            resultCode = -3;
		        }
			}
			else {
				resultCode = -2; // Failed to add port mapping.
			}
		}
		else {
			resultCode = -1; // No UPnP router found.
		}
		
		return null;
	}
	
	// Search for the broadband router using UPnP. If found, discover the location and control URLs. 
	// These will be used later to add the port mapping to the router.
	private boolean discoverGateway() {
		 
		boolean discovered = false;
		DatagramSocket udpSocket = null;
		byte[] sendData;
		DatagramPacket sendPacket;
		
		try {
		    // Open UDP socket
		    InetAddress broadcaster = InetAddress.getByName("0.0.0.0");
		    // Binds local port 1900 on all interfaces. If the port is taken, a SocketException
		    // ends discovery with false.
		    udpSocket = new DatagramSocket(1900, broadcaster );
		    udpSocket.setBroadcast(true);
		    // Each receive waits at most 5 seconds. A timeout leaves the loop through the
		    // SocketTimeoutException catch, 5 seconds after the last reply.
		    udpSocket.setSoTimeout(5000); //block for no longer than 5 seconds
		 
		    // Create UDP packet
		    String ssdp = "M-SEARCH * HTTP/1.1\r\n" +
		    		"HOST: 239.255.255.250:1900\r\n" +
		    		"ST:upnp:rootdevice\r\n" +
		    		"MAN:\"ssdp:discover\"\r\n" +
		    		"MX:3\r\n\r\n";
		    // MX:3 asks devices to answer within 3 seconds, which is inside the 5-second receive
		    // timeout.
		    sendData = EncodingUtils.getAsciiBytes(ssdp);
		    InetAddress address = InetAddress.getByName(System.getProperty("ssdp.address", "255.255.255.255"));
		    sendPacket = new DatagramPacket(sendData, sendData.length, address, Integer.getInteger("ssdp.port", 1900));
		 
		    // Send it
		    udpSocket.send(sendPacket);
		    
		    // Wait for responses until the control URL is found; a receive timeout ends the search.
		    while (discovered == false) {
			    // Wait for responses
			    byte[] recvData = new byte[1024];
			    // Replies longer than 1024 bytes are cut off, so a Location header past that point
			    // is not seen.
			    DatagramPacket receivePacket = new DatagramPacket(recvData, recvData.length);
			    udpSocket.receive(receivePacket);
			 
			    String msg = new String(receivePacket.getData(), 0, receivePacket.getLength());
			    Log.i("broadcastUPNP - udp rx", msg);
			    
			    // A response has been received from the Port mapper. Try to parse it.
			    int startIdx = msg.toLowerCase(Locale.US).indexOf("location:");
			    // The header name is matched in any case, and offset 0 is excluded because the
			    // status line always comes first.
			    if (startIdx > 0) {
			    	// Skip the header name and the character after it.
			    	startIdx += "Location: ".length();

			    	// The URL runs to the end of its header line. A reply with no CRLF after it is
			    	// ignored, and the loop keeps waiting.
			    	int endIdx = msg.indexOf("\r\n", startIdx);
			    	if (endIdx > startIdx) {
				    	// Found the location URL, now we need the control URL.
					    location = msg.substring(startIdx, endIdx);
					    Log.i("broadcastUPNP - xml uri", location);
				    	
						final WebClient client = new WebClient();
						try {
							// A failed or slow fetch (10-second timeout) is logged and the loop
							// goes on to the next reply.
							String xml = client.getHtml(location, 10000);
							Log.i("broadcastUPNP - xml content", xml);
							
						    // Make sure it has the 'WANIPConnection:1' url...
						    startIdx = xml.indexOf("urn:schemas-upnp-org:service:WANIPConnection:1");
						    if (startIdx > 0) {
						    	// The first controlURL after the WANIPConnection:1 service type is
						    	// taken as that service's URL.
						    	startIdx = xml.indexOf("<controlURL>", startIdx);
						    	if (startIdx > 0) {
						    		startIdx += "<controlURL>".length();
						    		endIdx = xml.indexOf("</controlURL>", startIdx);
						    		if (endIdx > startIdx) {
								    	controlUrl = xml.substring(startIdx, endIdx);
					    				Log.i("broadcastUPNP - controlURL", controlUrl);
						    			// This is the only normal exit from the loop. Every other
						    			// exit is an exception.
						    			discovered = true;
						    		}
						    	}
						    }
						}
						catch (SmartLincException ex) {
							// Exception retrieving router HTML. 
							Log.e("broadcastUPNP - getting xml file failed", ex.toString());
						}
			    	}
			    }
		    }
		}
		catch (UnknownHostException ex) { 
			Log.e("broadcastUPNP - UnknownHostException", ex.toString());
		}
		catch (SocketException ex) {
			Log.e("broadcastUPNP - SocketException", ex.toString());
		}
		catch (SocketTimeoutException ex)  { 
			// SocketTimeoutException, SocketException and UnknownHostException must stay ahead of
			// IOException, which they extend. A timeout is the usual outcome when no router
			// answers.
			Log.e("broadcastUPNP - SocketTimeoutException", ex.toString());
		}
		catch (UnsupportedEncodingException ex) { 
			Log.e("broadcastUPNP - UnsupportedEncodingException", ex.toString());
		}
		catch (IOException ex) {
			Log.e("broadcastUPNP - IOException", ex.toString());
		}
		finally {
			// Closing releases port 1900 so a later discovery can bind it again.
			if (udpSocket != null) {
				udpSocket.close();
			}
		}
		
		// False unless some reply led to a WANIPConnection control URL before the timeout.
		return discovered;
	}
	
	// Using the control URL from the UPnP discovery, send a SOAP message to add the port mapping
	// to the broadband router.
	private boolean sendAddPortMapping(final ConnectionInfo connectionInfo) {
		boolean retVal = false;
		HttpClient httpclient = null;
		try {
			// Create the SOAP message.
			String soapMessage = String.format("<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><m:AddPortMapping xmlns:m=\"urn:schemas-upnp-org:service:WANIPConnection:1\"><NewRemoteHost xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\"></NewRemoteHost><NewExternalPort xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">%d</NewExternalPort><NewProtocol xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">TCP</NewProtocol><NewInternalPort xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">%d</NewInternalPort><NewInternalClient xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">%s</NewInternalClient><NewEnabled xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui2\">1</NewEnabled><NewPortMappingDescription xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">INSTEON Android Port Mapping</NewPortMappingDescription><NewLeaseDuration xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui2\">0</NewLeaseDuration></m:AddPortMapping></s:Body></s:Envelope>",
					mappedPort,
					mappedPort,
					connectionInfo.host);
			// Maps the same port externally and internally over TCP to connectionInfo.host, with
			// lease duration 0, which UPnP treats as no expiry.
			Log.i("soapMessage", soapMessage);
			
			// The controlUrl may be a full URL or a path relative to the location URL.
			String mappingUrl;
			if (!controlUrl.startsWith("http")) {
				// Remove any leading forward slashes.
				int idx = 0;
				// Discovery only accepts a non-empty controlUrl, so charAt(0) is in range.
				while (controlUrl.charAt(idx) == '/') {
					idx++;
				}
				if (idx > 0) {
					controlUrl = controlUrl.substring(idx);
				}
				
				final URI uri = java.net.URI.create(location); 
				mappingUrl = String.format("http://%s:%d/%s", uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort(), controlUrl);
			}
			else {
				mappingUrl = controlUrl;
			}
			Log.i("mappingUrl", mappingUrl);
			
			final StringEntity entity = new StringEntity(soapMessage, "UTF-8");
			entity.setContentType("text/xml");
			
			// Create the HTTP post request.
			final HttpPost httppost = new HttpPost(mappingUrl);
			httppost.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
			// The SOAPAction header names the same service and action as the AddPortMapping
			// element in the body.
			httppost.setHeader("soapaction", "\"urn:schemas-upnp-org:service:WANIPConnection:1#AddPortMapping\"");
			httppost.setHeader("Cache-Control", "no-cache");
			httppost.setHeader("Pragma", "no-cache");
			httppost.setEntity(entity);
			
			// Post the request to the broadband router.
			httpclient = new DefaultHttpClient();
			final HttpResponse response = httpclient.execute(httppost);
			final StatusLine status = response.getStatusLine();
			Log.i("addPortMapping - response statusline", status.toString());
			
			// Get the response and parse it to determine the success.
			final int code = status.getStatusCode();
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// Only status 200 is treated as a mapped port. Its body is read just for logging.
			if (code == 200) {
				String line;
				final StringBuilder stringBuilder = new StringBuilder ();
				while ((line = in.readLine()) != null) {
					stringBuilder.append(line);
				}
				Log.i("addPortMapping - response", stringBuilder.toString());
				retVal = true;
			}
			else {
				// The status is kept in error and false is returned, so mapPort reports -2 and
				// leaves the config alone.
				response.getEntity().consumeContent();
				final String message = status.toString();
				error = new SmartLincException(message, ErrorCode.NoResponse);
				error.setDetails(code, message);
				retVal = false;
			}
			in.close();
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
	    } catch (ClientProtocolException e) {
			e.printStackTrace();
	    } catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection, and with it the reply's stream, on every path.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// False when the router refused the mapping or an exception was thrown, which mapPort
		// turns into -2.
		return retVal;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// The cast holds because callers pass an Integer[] as the varargs array itself. A plain
		// Object[] would throw ClassCastException.
		return mapPort((Integer[]) params);
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// Only full success starts the power-cycle wait. For any failure, dismissing the progress
		// dialog is all that happens here.
		if (resultCode == 0) {
			// Give the user a chance to power cycle then start waiting for the broadband router
			// to find our new public IP address and allow the port mapping.
			portForward.powerCycleWaitTask = new PowerCycleWaitTask(portForward);
			portForward.powerCycleWaitTask.execute(new Integer[] { mappedPort });
		}
	}
	
	@Override
	protected final void onPreExecute() {
		// Created on the UI thread before doInBackground runs, so onPostExecute can dismiss it.
		progressDialog = new ProgressDialog(portForward);
		progressDialog.show();
		final TextView txtMsg = (TextView) progressDialog.findViewById(android.R.id.message);
		if (txtMsg != null) {
			txtMsg.setTextSize(18);
		}
		progressDialog.setMessage(portForward.getString(R.string.creatingPortForward));
	}
}
