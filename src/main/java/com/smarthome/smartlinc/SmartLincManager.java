/*
 * Talks to hub devices over raw HTTP/1.0 written on plain sockets, and keeps a registry of hubs
 * keyed by their Insteon id. The static helpers build form-style request paths for rooms, scenes,
 * thermostat ids and room names, and send them to a hub passed in by the caller. The instance
 * methods act on currentSmartLinc, which applyCommand, sendSceneCommand, addSmartLinc and
 * connectSmartLinc set before sendRawCommand or readStatus use it. connectSmartLinc tries the
 * local address, then the remote one or the account service, and on success wakes the background
 * query thread through pollSignal.
 */
package com.smarthome.smartlinc;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.smarthome.core.Command;
import com.smarthome.core.Message;
import com.smarthome.core.ThermostatMode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public final class SmartLincManager
{
	/**
	 * Registry of known hubs keyed by getInsteonId(); addSmartLinc, saveSmartLinc and
	 * createSmartLinc write to it, and lookups go through getSmartLinc.
	 */
	private Map<String, SmartLinc> smartLincs = new HashMap<String, SmartLinc>();
	/**
	 * Hub that sendRawCommand and readStatus talk to; it must be non-null before either runs, and
	 * applyCommand, sendSceneCommand, addSmartLinc and connectSmartLinc replace it.
	 */
	SmartLinc currentSmartLinc = null;
	/**
	 * Only verifyConnection reads this; while it is false, that method fails at once with
	 * NoConnectivity and opens no socket.
	 */
	boolean hasConnectivity = true;
	/**
	 * Cleared by stop(); the constructor passes this manager to the query thread.
	 */
	boolean running = true;
	private Thread poller = null;
	SignalLatch pollSignal = null;

	/**
	 * The latch is created before the thread starts, so the thread's manager already holds it; the
	 * query thread runs from construction until stop() is called.
	 */
	public SmartLincManager()
	{
		pollSignal = new SignalLatch();
		poller = new TemperatureQueryThread(this);
		poller.start();
	}

	/**
	 * Fetches a document with GET and returns the whole body, with the line breaks that readLine
	 * removes left out. It makes at most two attempts. A failed first attempt is retried once,
	 * unless it was a 401, which is thrown at once. Example: Timeout on attempt 1, then Timeout on
	 * attempt 2, so the second error is thrown; success on attempt 2 returns that response.
	 */
	public static String getPage(String host, int port, String token, String document,
										 int timeOut) throws SmartLincException
	{
		String response = "";
		int attemptCount = 0;
		SmartLincException error = null;

		do
		{
			attemptCount++;
			try (Socket socket = new Socket())
			{
				// Reset on each pass, so an error from the first attempt does not survive a
				// successful retry.
				error = null;
				InetAddress host_address = InetAddress.getByName(host);
				socket.connect(new InetSocketAddress(host_address, port));
				// The read timeout is set only after connect, so the connect itself uses the
				// socket's default blocking behaviour and not timeOut.
				socket.setSoTimeout(timeOut);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
				// The request line goes out in two flushed writes, "G" and then the rest; together
				// they form "GET /document HTTP/1.0".
				writer.write("G");
				writer.flush();
				writer.write("ET /" + document + " HTTP/1.0\r\n");

				if (token != null)
				{
					writer.write("Authorization: Basic " + token + "\r\n");
				}

				// A blank line ends the headers; HTTP/1.0 keeps no connection open, so the read
				// loop below ends when the hub closes the socket.
				writer.write("\r\n");
				writer.flush();

				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String line;
				StringBuilder sb = new StringBuilder();
				while ((line = in.readLine()) != null)
				{
					// Only the status line, the first one read, tells a refused login; a page line
					// may hold "401" too, as in a webcam address's port.
					if (sb.length() == 0 && line.contains("401"))
					{
						error = new SmartLincException(line, ErrorCode.Unauthorized);
						break;
					}
					else
					{
						sb.append(line);
					}
				}
				writer.close();
				in.close();
				socket.close();
				// After a 401 break, this is still the empty builder, but the error check below
				// throws before it is returned.
				response = sb.toString();
			}
			catch (SocketTimeoutException e)
			{
				Log.d("getSmartLincPage", e.toString());
				error = new SmartLincException(e.toString(), ErrorCode.Timeout);

			}
			catch (ClientProtocolException e)
			{
				Log.d("getSmartLincPage", e.toString());
				error = new SmartLincException(e.toString(), ErrorCode.InvalidRequest);
			}
			catch (UnknownHostException e)
			{
				Log.d("getSmartLincPage", e.toString());
				error = new SmartLincException(e.toString(), ErrorCode.NoConnectivity);
			}
			catch (ConnectException e)
			{
				String message = e.toString();
				Log.d("getSmartLincPage", message);
				// The ConnectException text is checked so that an unreachable network maps to
				// NoConnectivity and any other refusal maps to Unknown.
				if (message.contains("unreachable"))
				{
					error = new SmartLincException(message, ErrorCode.NoConnectivity);
				}
				else
				{
					error = new SmartLincException(message, ErrorCode.Unknown);
				}
			}
			catch (IOException e)
			{
				Log.d("getSmartLincPage", e.toString());
				error = new SmartLincException(e.toString(), ErrorCode.Unknown);
			}
			catch (Exception e)
			{
				Log.d("getSmartLincPage", e.toString());
				error = new SmartLincException(e.toString(), ErrorCode.Unknown);
			}
			if (error != null)
			{
				// On the first attempt only a 401 escapes here; any other error falls through to
				// the loop condition, which retries once.
				if (error.getErrorType() == ErrorCode.Unauthorized || attemptCount == 2)
				{
					throw error;
				}
			}

		} while (error != null && attemptCount < 2);

		return response;
	}

	/**
	 * Builds the Basic authorization token from "user:pass" in UTF-8. It returns "" only if UTF-8
	 * is not supported, in which case callers would send an empty token.
	 */
	public static String encodeAuthentication(String user, String pass)
	{
		String encoded = "";
		try
		{
			String credentials = user + ":" + pass;
			encoded = Base64Encoder.encode(credentials.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("encodeAuthentication", e.toString());
		}

		return encoded;
	}

	/**
	 * Polls /buffstatus.xml until a reply for message.deviceId turns up, then fills
	 * message.response, responseValue and acknowledged. It makes up to three polls, each after a
	 * sleep of delay ms, so a reply takes at least 500 ms (1000 ms for GetSetPoints). Network or
	 * interrupt failures put the exception text in message.response and leave acknowledged false.
	 */
	private void readStatus(Message message)
	{
		try
		{
			InetAddress host_address = InetAddress.getByName(currentSmartLinc.address);
			int tries = 0;
			String xmlLog = null;
			int delay = 500;
			Pattern pattern;
			// GetOnLevel matches any command byte, while other commands must carry the first two
			// characters of their code (or "00" for Unknown) after the "2x" marker. Both patterns
			// end in two hex characters that hold the value.
			if (message.command == Command.GetOnLevel)
			{
				// reponse &Message.deviceId &XXXXXX 2 (&Message.VALUE.. &C3...)
				pattern = Pattern.compile("0250" + message.deviceId + "[0-9A-Fa-f]{6}2[0-9A-Fa-f]{5}", Pattern.CASE_INSENSITIVE);

			}
			else
			{
				pattern = Pattern.compile("0250" + message.deviceId + "[0-9A-Fa-f]{6}2[0-9A-Fa-f]{1}" +
												  (message.command != Command.Unknown ? message.command.getCode().substring(0, 2) : "00") +
												  "[0-9A-Fa-f]{2}", Pattern.CASE_INSENSITIVE);
				if (message.command == Command.GetSetPoints)
				{
					delay = 1000;
				}
			}

			List<String> matches = new ArrayList<String>();
			do
			{
				Thread.sleep(delay);
				tries++;
				// A fresh connection is opened on every poll, with the same two-part GET and token
				// header as getPage, but with no retry or timeout of its own.
				Socket socket = new Socket(host_address, currentSmartLinc.port);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
				writer.write("G");
				writer.flush();
				writer.write("ET /buffstatus.xml HTTP/1.0\r\n");

				if (currentSmartLinc.getConnectionInfo().token != null)
				{
					writer.write("Authorization: Basic " + currentSmartLinc.getConnectionInfo().token + "\r\n");
				}

				writer.write("\r\n");
				writer.flush();

				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				String line;
				while ((line = in.readLine()) != null)
				{
					Log.d("SmartLincManager", line);
					if (line.startsWith("<response><BS>"))
					{
						// The last matching line wins; xmlLog keeps the value from an earlier poll
						// if a later reply lacks the line.
						xmlLog = line;
					}
				}
				in.close();

				// Lines of 21 characters or fewer cannot hold a full reply, so they are skipped
				// without matching.
				if (xmlLog != null && xmlLog.length() > 21)
				{
					Matcher m = pattern.matcher(xmlLog);
					matches.clear();
					while (m.find())
					{
						matches.add(m.group());
					}
					int len = matches.size();
					if (len > 0)
					{
						// The last match is used because the buffer can hold older replies for the
						// same device. With a six-character deviceId a match is 22 characters
						// long, and substring(20) takes its final two hex digits as the value.
						String lastMatch = matches.get(len - 1);
						int level = Integer.parseInt(lastMatch.substring(20), 16);
						switch (message.command)
						{
							case GetOnLevel:
								message.responseValue = level;
								// The level is 0..255. Values 254 and 255 read as "On", and 0..2
								// read as "Off". In between it is rounded to a percent; for
								// example, 128 gives 12800/255 = 50.196, floor(50.696) = 50, so
								// "50%".
								if (level > 253)
								{
									message.response = "On";
								}
								else if (level < 3)
								{
									message.response = "Off";
								}
								else
								{
									message.responseValue = level;
									float percent = (level * 100) / 255.0f;
									int displayValue = (int) Math.floor(percent + 0.5);
									message.response = String.format("%d%%", displayValue);
								}
								break;

							case GetTemperature:
							case GetSetPoints:
								// Each step of the raw value is half a degree, truncated. For
								// example, 0x91 = 145 gives 72.5, shown as "72°" with
								// responseValue 72.
								float temperature = level * 0.5f;
								message.responseValue = (int) temperature;
								message.response = String.format("%d°", message.responseValue);
								break;

							case GetHumidity:
								message.responseValue = level;
								break;

							case GetMode:
								ThermostatMode mode = ThermostatMode.fromCode(level);
								message.responseValue = level;
								message.response = mode.getLabel();
								break;

							case GetFanMode:
								message.responseValue = level;
								// Only bit 0x10 of the value is tested; every other bit is ignored
								// for the fan label.
								if ((level & 0x10) == 0)
								{
									message.response = "Fan Auto";
								}
								else
								{
									message.response = "Fan On";
								}
								break;
						}

						// Set points arrive as two replies, and the second value is read from the
						// next reply for the same device after the last match. The search starts
						// 22 characters past the match. The two characters at offset 18 of that
						// reply must equal "6A", and the next two are parsed as hex and halved.
						// For example, "A0" gives 160 / 2 = 80, so "80°".
						if (message.command == Command.GetSetPoints)
						{
							int xmlLength = xmlLog.length();
							int start = xmlLog.lastIndexOf(lastMatch);
							if (start > 0)
							{
								String signal = "0250" + message.deviceId;
								start += 22;
								int index = xmlLog.indexOf(signal, start);
								// Stops the search when fewer than 22 characters follow the reply
								// start, so the substrings below stay inside xmlLog.
								if (index > 0 && index + 21 < xmlLength)
								{
									// place after Message.deviceId and header command (0250&Message.deviceId&XXXXXX&2&C0)
									index = index + 18;

									if (xmlLog.substring(index, index + 2).equalsIgnoreCase("6A"))
									{
										index += 2;
										String hexValue = xmlLog.substring(index, index + 2);
										int coolPoint = Integer.parseInt(hexValue, 16);
										coolPoint = (int) (coolPoint * 0.5f);
										message.secondResponseValue = coolPoint;
										message.secondResponse = String.format("%d°", coolPoint);
									}
								}
							}

						}
						// Set only after a match, which also ends the loop; a missing second set
						// point does not stop the acknowledgement.
						message.acknowledged = true;
					}
				}
			}
			while (!message.acknowledged && tries < 3);
		}
		catch (ClientProtocolException e)
		{
			message.response = e.toString();
		}
		catch (InterruptedException e)
		{
			message.response = e.toString();
		}
		catch (IOException e)
		{
			message.response = e.toString();
		}
	}

	/**
	 * Points a room at a URL with two POSTs in this order: it selects the room (index 0 becomes
	 * "1=1=F"), then sends the URL. The short URL is used first, then the full URL, then "*" when
	 * both are null or empty. It returns false only when the room does not exist, and sends
	 * nothing in that case.
	 */
	public static boolean setRoomUrl(SmartLinc smartLinc, int roomIndex) throws SmartLincException
	{
		boolean result = true;
		Room room = smartLinc.findRoom(roomIndex);
		if (room != null)
		{
			String url = room.getShortUrl();
			if (url == null || url.length() == 0)
			{
				url = room.getUrl();
			}
			if (url == null || url.length() == 0)
			{
				url = "*";
			}
			try
			{
				String command = String.format("/URL.htm?1=%d=F", (roomIndex + 1));
				sendWebCommand(smartLinc, command, "");

				String parameters = "1?U=1=1=" + url;
				sendWebCommand(smartLinc, parameters, "");
			}
			catch (SmartLincException e)
			{
				Log.e("SmartLincManager", "Unable to set room URL: " + e.toString());
				throw e;
			}

		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Writes a scene as one POST path whose fields are joined by "=". A name of "-" is sent with
	 * "f". Any other name has its spaces turned into %20, so "My Scene" becomes "My%20Scene=2=t=".
	 * Each time is followed by "ff" when unset, "ft" when its AM/PM flag is clear, and "tf" when
	 * the flag is set. It returns true or throws.
	 */
	public static boolean saveScene(SmartLinc smartLinc, Scene scene, int sceneIndex) throws SmartLincException
	{
		try
		{
			StringBuilder parameters = new StringBuilder();
			String sceneCommand = "2?S" + sceneIndex + "=";
			parameters.append(sceneCommand);
			if ("-".equals(scene.getName()))
			{
				parameters.append("-=2=f=");
			}
			else
			{
				parameters.append(scene.getName().replaceAll(" ", "%20") + "=2=t=");
			}
			int flags = scene.getFlags();

			parameters.append(scene.getOnTime());
			if (scene.isOnTimeUnset())
			{
				parameters.append("=ff=");
			}
			else
			{
				if ((TimerFlag.OnAmPm.getValue() & flags) == 0)
				{
					parameters.append("=ft=");
				}
				else
				{
					parameters.append("=tf=");
				}
			}

			parameters.append(scene.getOffTime());
			if (scene.isOffTimeUnset())
			{
				parameters.append("=ff=");
			}
			else
			{
				if ((flags & TimerFlag.OffAmPm.getValue()) == 0)
				{
					parameters.append("=ft=");
				}
				else
				{
					parameters.append("=tf=");
				}
			}
			// The order of these seven weekday flags and the four action flags that follow is the
			// field order of the request; reordering them would shift every later field.
			parameters.append(scene.hasFlag(TimerFlag.Monday) ? "t=" : "f=");
			parameters.append(scene.hasFlag(TimerFlag.Tuesday) ? "t=" : "f=");
			parameters.append(scene.hasFlag(TimerFlag.Wednesday) ? "t=" : "f=");
			parameters.append(scene.hasFlag(TimerFlag.Thursday) ? "t=" : "f=");
			parameters.append(scene.hasFlag(TimerFlag.Friday) ? "t=" : "f=");
			parameters.append(scene.hasFlag(TimerFlag.Saturday) ? "t=" : "f=");
			parameters.append(scene.hasFlag(TimerFlag.Sunday) ? "t=" : "f=");
			parameters.append(scene.isBright() ? "t=" : "f=");
			parameters.append(scene.isOn() ? "t=" : "f=");
			parameters.append(scene.isOff() ? "t=" : "f=");
			parameters.append(scene.isDim() ? "t=" : "f=");
			// An address that is not exactly six characters is replaced by "000000".
			if (scene.getAddress().length() == 6)
			{
				parameters.append(scene.getAddress());
			}
			else
			{
				parameters.append("000000");
			}
			// The two mode digits are appended straight after this literal with no separator. Each
			// digit is 3 for time only, 1 for sun time and 2 otherwise, so for example "=t=t" +
			// "3" + "1" becomes "=t=t31".
			parameters.append(scene.isCheckStatus() ? "=t=t" : "=f=t");

			if (scene.isOnTimeOnly())
			{
				parameters.append("3");
			}
			else if (scene.isOnSunTime())
			{
				parameters.append("1");
			}
			else
			{
				parameters.append("2");
			}
			if (scene.isOffTimeOnly())
			{
				parameters.append("3");
			}
			else if (scene.isOffSunTime())
			{
				parameters.append("1");
			}
			else
			{
				parameters.append("2");
			}
			Log.d("saveScene", parameters.toString());
			sendWebCommand(smartLinc, parameters.toString(), "");
		}
		catch (SmartLincException e)
		{
			Log.d("saveScene", e.toString());
			throw e;
		}
		return true;
	}

	/**
	 * POSTs command to the given hub, with params as a form body when params is non-empty. Success
	 * is judged only by any response line containing "200"; a non-200 reply is logged and the
	 * method still returns true. Connect is limited to 30 s, and I/O failures map to NoResponse.
	 */
	public static boolean sendWebCommand(SmartLinc smartLinc, String command, String params) throws SmartLincException
	{
		try (Socket socket = new Socket())
		{
			InetSocketAddress host_address = new InetSocketAddress(smartLinc.address, smartLinc.port);
			socket.connect(host_address, 30000);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			writer.write("P");
			writer.flush();
			writer.write("OST " + command + " HTTP/1.0\r\n");

			ConnectionInfo info = smartLinc.getConnectionInfo();
			if (info.token != null)
			{
				writer.write("Authorization: Basic " + info.token + "\r\n");
			}
			if (params.length() > 0)
			{
				// The length is counted in chars of params, which equals the byte count only while
				// params is ASCII, as URL-encoded text is.
				writer.write("Content-Length: " + params.length() + "\r\n");
			}
			writer.write("Content-Type: application/x-www-form-urlencoded\r\n");
			writer.write("\r\n");
			if (params.length() > 0)
			{
				writer.write(params);
			}
			writer.flush();

			boolean isSuccessful = false;
			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			while ((line = in.readLine()) != null)
			{
				Log.d("SmartLincManager", line);
				if (line.contains("200"))
				{
					isSuccessful = true;
				}
			}
			if (!isSuccessful)
			{
				Log.d("SmartLincManager", "sendWebCommand - Status code was not 200");
			}
			in.close();
			socket.close();
		}
		catch (ClientProtocolException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.UnknownHost);
		}
		catch (UnknownHostException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoConnectivity);
		}
		catch (SocketTimeoutException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.Timeout);
		}
		catch (IOException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoResponse);
		}
		return true;
	}

	/**
	 * Uploads names for the 16 room slots, keyed S1..S16 for room indices 0..15. A missing room
	 * sends "f-", an empty name sends "t-", and a name is prefixed by "t". The "+" that form
	 * encoding uses for spaces is swapped for %20, so "Living Room" becomes "tLiving%20Room".
	 */
	public static boolean uploadRoomNames(SmartLinc smartLinc) throws SmartLincException
	{
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		for (int i = 1; i < 17; i++)
		{
			Room room = smartLinc.findRoom(i - 1);
			String key = "S" + i;
			String value = "f-";
			if (room != null)
			{
				if (room.getName().length() > 0)
				{
					value = "t" + room.getName();
				}
				else
				{
					value = "t-";
				}
			}
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}

		boolean result = false;
		try
		{
			String params = URLEncodedUtils.format(nameValuePairs, "UTF-8").replaceAll("\\+", "%20");
			sendWebCommand(smartLinc, "/rooms.htm?Post", params);
			result = true;
		}
		catch (SmartLincException e)
		{
			throw e;
		}
		return result;
	}

	/**
	 * Uses the room at index 15, the last of the 16 slots, and returns false without sending
	 * anything when that room is absent.
	 */
	public static boolean setThermostatId(SmartLinc smartLinc) throws SmartLincException
	{
		boolean result = false;
		Room room = smartLinc.findRoom(15);
		if (room != null)
		{
			String parameters = "1?V=" + room.getControllerDeviceId() + "=1";
			try
			{
				sendWebCommand(smartLinc, parameters, "");
				result = true;
			}
			catch (SmartLincException e)
			{
				Log.e("SmartLincManager", "Unable to set thermostat ID: " + e.toString());
				throw e;
			}
		}
		return result;
	}

	/**
	 * Same POST as sendWebCommand, but aimed at currentSmartLinc and with no body or Content-Type;
	 * callers must set currentSmartLinc first. A non-200 reply is only logged.
	 */
	private boolean sendRawCommand(String command) throws SmartLincException
	{
		try (Socket socket = new Socket())
		{
			InetSocketAddress host_address = new InetSocketAddress(currentSmartLinc.address, currentSmartLinc.port);
			socket.connect(host_address, 30000);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			writer.write("P");
			writer.flush();
			writer.write("OST " + command + " HTTP/1.0\r\n");

			if (currentSmartLinc.getConnectionInfo().token != null)
			{
				writer.write("Authorization: Basic " + currentSmartLinc.getConnectionInfo().token + "\r\n");
			}
			writer.write("\r\n");
			writer.flush();

			boolean isSuccessful = false;
			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			while ((line = in.readLine()) != null)
			{
				if (line.contains("200"))
				{
					isSuccessful = true;
				}
			}
			if (!isSuccessful)
			{
				Log.d("SmartLincManager", "Status code was not 200");
			}
			in.close();
			socket.close();
		}
		catch (ClientProtocolException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.UnknownHost);
		}
		catch (UnknownHostException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoConnectivity);
		}
		catch (SocketTimeoutException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.Timeout);
		}
		catch (IOException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoResponse);
		}
		return true;
	}

	public final int getSmartLincCount()
	{
		return smartLincs.size();
	}

	/**
	 * Asks the account service for the hub's local and remote address, then probes local first and
	 * remote second, with no token. It returns info with connectResult set: None on success,
	 * Unauthorized when local answers 401 (useLocalAddress true), NoConnectivity with no remote
	 * try, NoAccountFound on HTTP 404, and the remote error otherwise.
	 */
	public final ConnectionInfo fetchConnectionInfo(ConnectionInfo info)
	{
		// stays Unknown when the service cannot be asked or answers with another error
		info.connectResult = ErrorCode.Unknown;
		try
		{
			JSONObject getInfoVars = new JSONObject();
			getInfoVars.put("username", info.accountUsername);
			getInfoVars.put("password", info.accountPassword);
			HttpClient httpclient = new DefaultHttpClient();

			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 30000);
			HttpPost httpost = new HttpPost("https://service.example/getinforest.asp");
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");
			// The JSON credentials travel in a request header named Content, and the request has
			// no entity body.
			httpost.setHeader("Content", getInfoVars.toString());

			HttpResponse response = httpclient.execute(httpost);

			if (response != null)
			{
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200)
				{
					String line;
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					while ((line = in.readLine()) != null)
					{
						// Only a line starting with the Smartlinc_1 key is parsed. Missing fields
						// come back as "" or 0 from optString and optInt, and if no such line
						// arrives, info keeps its earlier host and port.
						if (line.startsWith("{\"Smartlinc_1\":"))
						{
							JSONObject jobject = new JSONObject(line);
							JSONObject smartLinc = jobject.getJSONObject("Smartlinc_1");
							info.host = smartLinc.optString("local_ip");
							info.port = smartLinc.optInt("local_port");

							info.remoteHost = smartLinc.optString("remote_ip");
							info.remotePort = smartLinc.optInt("remote_port");
						}
					}
					in.close();
					FlurryAgent.logEvent("Smarthome Service - Success");

					// Test if we can connect locally
					try
					{
						verifyConnection(info.host, info.port, null, 15000);
						info.useLocalAddress = true;
						info.connectResult = ErrorCode.None;
						return info;
					}
					catch (SmartLincException se)
					{
						Log.d("GetConnectionInforTask", "failed to connect via localIP: " + se.getMessageText());
						info.connectResult = se.getErrorType();
						if (info.connectResult == ErrorCode.Unauthorized)
						{
							info.useLocalAddress = true;
							return info;
						}
						// A missing network would also block the remote address, so the remote
						// probe runs only for other local errors.
						if (info.connectResult != ErrorCode.NoConnectivity)
						{
							info.useLocalAddress = false;
							try
							{
								verifyConnection(info.remoteHost, info.remotePort, null, 30000);
								info.connectResult = ErrorCode.None;
								return info;
							}
							catch (SmartLincException remoteError)
							{
								Log.d("RoomActivity", "failed to connect via manualIP: " + remoteError.getMessageText());
								info.connectResult = remoteError.getErrorType();
								return info;
							}
						}
						else
						{
							return info;
						}
					}
				}
				else
				{
					if (statusCode == 404)
					{
						info.connectResult = ErrorCode.NoAccountFound;
					}
					String message = response.getStatusLine().getReasonPhrase();
					// Only the credential lengths are logged with the analytics event, never their
					// text.
					Map<String, String> data = new HashMap();
					data.put("status_code", "" + statusCode);
					data.put("status_message", message);
					data.put("username_length", "" + info.accountUsername.length());
					data.put("password_length", "" + info.accountPassword.length());
					FlurryAgent.logEvent("Smarthome Service - Connection Issue", data);
				}
			}
		}
		catch (Exception ex)
		{
			String message = ex.toString();
			Log.d("GetSmartLincIP", message);
			Map<String, String> data = new HashMap();
			data.put("status_message", message);
			data.put("username_length", "" + info.accountUsername.length());
			data.put("password_length", "" + info.accountPassword.length());
			FlurryAgent.logEvent("Smarthome Service - Connection Failed", data);
		}
		return info;
	}

	/**
	 * Registers the hub, replacing any entry with the same id, and saves it with its rooms. It
	 * then makes it current and wakes the query thread.
	 */
	public final void addSmartLinc(SmartLinc smartLinc)
	{
		smartLincs.put(smartLinc.getInsteonId(), smartLinc);
		SmartLincApplication.getDatabase().saveSmartlinc(smartLinc, true);
		currentSmartLinc = smartLinc;
		pollSignal.signal();
	}

	/**
	 * The database row is deleted even when the id is not in the registry; currentSmartLinc is
	 * left as it is.
	 */
	public final void removeSmartLinc(String smartLincId)
	{
		if (smartLincs.containsKey(smartLincId))
		{
			smartLincs.remove(smartLincId);
		}
		SmartLincApplication.getDatabase().deleteSmartlinc(smartLincId);
	}

	/**
	 * Probes a hub by POSTing a fixed path, and returns normally when the hub answers without a
	 * 401. A reply with no "200" is only logged. A 401 anywhere in the reply, body included,
	 * throws Unauthorized. Unlike getPage, a timeout here maps to NoResponse and not Timeout.
	 */
	public final void verifyConnection(String host, int port, String token, int timeOut) throws SmartLincException
	{
		if (!hasConnectivity)
		{
			throw new SmartLincException("No connectivity", ErrorCode.NoConnectivity);
		}
		try (Socket socket = new Socket())
		{
			InetSocketAddress host_address = new InetSocketAddress(host, port);
			socket.connect(host_address, timeOut);
			if (!socket.isConnected())
			{
				throw new SmartLincException("Unable to connect to host", ErrorCode.NoResponse);
			}
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
			writer.write("P");
			writer.flush();
			writer.write("OST 1?XB=M=1 HTTP/1.0\r\n");

			if (token != null)
			{
				writer.write("Authorization: Basic " + token + "\r\n");
			}

			writer.write("\r\n");
			writer.flush();

			boolean isSuccessful = false;
			String line;
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			while ((line = in.readLine()) != null)
			{
				if (line.contains("401"))
				{
					throw new SmartLincException(line, ErrorCode.Unauthorized);
				}

				if (line.contains("200"))
				{
					isSuccessful = true;
				}
			}
			if (!isSuccessful)
			{
				Log.d("SmartLincManager", "Status code was not 200");
			}
		}
		catch (UnknownHostException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoConnectivity);
		}
		catch (SocketTimeoutException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoResponse);
		}
		catch (IOException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoResponse);
		}
	}

	/**
	 * Builds a hub path from message.command, sends it on currentSmartLinc, and then, when
	 * readback is true, reads the reply into message. A null message is replaced by a local
	 * placeholder, and nothing is sent. An unknown smartLincId leaves currentSmartLinc null, so
	 * nothing is sent. Send errors end up in message.response, and readStatus runs only after a
	 * send that did not throw.
	 */
	public final void applyCommand(String smartLincId, Message message, boolean readback)
	{
		if (message == null)
		{
			message = new Message(Command.Unknown, "", "");
		}
		else
		{
			if (currentSmartLinc == null || !currentSmartLinc.getInsteonId().equals(smartLincId))
			{
				currentSmartLinc = getSmartLinc(smartLincId);
			}

			if (currentSmartLinc != null)
			{
				String command = "";
				switch (message.command)
				{
					case TurnOff:
					case TurnOn:
						// On/off append message.payload after the command code, while the fast and
						// level commands below put a fixed "00" there; thermostat queries add
						// nothing.
						command = "3?0262" + message.deviceId + String.format("0F%s%s=I=3", message.command.getCode(), message.payload);
						break;

					case TurnOnFast:
					case TurnOffFast:
					case GetOnLevel:
						command = "3?0262" + message.deviceId + String.format("0F%s00=I=3", message.command.getCode());
						break;

					case GetTemperature:
					case GetSetPoints:
					case GetHumidity:
					case GetMode:
					case GetFanMode:
					case GetThermoLED:
						command = "3?0262" + message.deviceId + String.format("0F%s=I=3", message.command.getCode());
						break;

					case SetThermostatHeatModeEx:
					case SetThermostatCoolModeEx:
					case SetThermostatAutoModeEx:
					case SetThermostatFanOnEx:
					case SetThermostatFanAutoEx:
					case SetThermostatOffModeEx:
						// The extended thermostat commands use "1F" instead of "0F"; the set-point
						// commands send message.payload in place of a command code.
						command = "3?0262" + message.deviceId + String.format("1F%s=I=3", message.command.getCode());
						break;

					case SetThermostatCoolPoint:
					case SetThermostatHeatPoint:
						command = "3?0262" + message.deviceId + String.format("1F%s=I=3", message.payload);
						break;

					default:
						command = "3?0262" + message.deviceId + String.format("0F%s%s=I=3", message.command.getCode(), message.payload);
						break;
				}
				try
				{
					sendRawCommand(command);
					if (readback)
					{
						readStatus(message);
					}
				}
				catch (SmartLincException e)
				{
					Log.e("SmartLincManager", e.toString());
					message.response = e.toString();
				}
			}
		}
	}

	/**
	 * Usually called with the device's network state; a false value makes verifyConnection, and so
	 * connectSmartLinc, fail fast.
	 */
	public final void setConnectivity(boolean isOnline)
	{
		hasConnectivity = isOnline;
	}

	/**
	 * Sends a scene action for a room to the given hub. It throws NoSmartLinc when the id is
	 * unknown, and returns false without sending for any command not handled by the switch below.
	 */
	public final boolean sendSceneCommand(String smartLincId, Command command, int roomNumber, Scene scene) throws SmartLincException
	{
		String signal = "";

		if (currentSmartLinc == null || !currentSmartLinc.getInsteonId().equals(smartLincId))
		{
			currentSmartLinc = getSmartLinc(smartLincId);
			if (currentSmartLinc == null)
			{
				throw new SmartLincException("No SmartLinc found (" + smartLincId + ")", ErrorCode.NoSmartLinc);
			}
		}

		// The address is written in decimal. For example, room 2 with scene type 3 gives 2*16+3 =
		// 35, so TurnOn without custom-on sends "0?1135=I=0".
		int sceneAddress = (roomNumber * 16) + scene.getType();
		switch (command)
		{
			case TurnOn:
				if (scene.isCustomOn())
				{
					signal = "4?11" + sceneAddress + "=I=4";
				}
				else
				{
					signal = "0?11" + sceneAddress + "=I=0";
				}
				break;

			case TurnOff:
				if (scene.isCustomOff())
				{
					signal = "4?13" + sceneAddress + "=I=4";
				}
				else
				{
					signal = "0?13" + sceneAddress + "=I=0";
				}
				break;

			// Incremental scenes step once with their own code; the others send the shared "17"
			// form with a trailing 1 to brighten or 0 to dim, the same form StartBright and
			// StartDim use.
			case Bright:
				if (scene.isIncremental())
				{
					signal = "0?15" + sceneAddress + "=I=0";
				}
				else
				{
					signal = "0?17" + sceneAddress + "=I=0=1";
				}
				break;

			case Dim:
				if (scene.isIncremental())
				{
					signal = "0?16" + sceneAddress + "=I=0";
				}
				else
				{
					signal = "0?17" + sceneAddress + "=I=0=0";
				}
				break;

			case StartBright:
				signal = "0?17" + sceneAddress + "=I=0=1";
				break;

			case StartDim:
				signal = "0?17" + sceneAddress + "=I=0=0";
				break;
		}

		boolean result = false;
		if (signal.length() > 0)
		{
			result = sendRawCommand(signal);
		}
		return result;
	}

	/**
	 * Persists a hub that is already in the registry and clears its dirty flag. It returns false
	 * for an unknown id, without loading one.
	 */
	public final boolean saveSmartLinc(String smartLincId, boolean saveRooms)
	{
		boolean success = false;
		SmartLinc smartLinc = getSmartLinc(smartLincId);
		if (smartLinc != null)
		{
			smartLincs.put(smartLinc.getInsteonId(), smartLinc);
			SmartLincApplication.getDatabase().saveSmartlinc(smartLinc, saveRooms);
			smartLinc.dirty = false;
			success = true;
		}
		return success;
	}

	public final SmartLinc getSmartLinc(String smartLincId)
	{
		return smartLincs.get(smartLincId);
	}

	/**
	 * Safe to call twice: the interrupt is only sent while the thread is still alive.
	 */
	public final void stop()
	{
		running = false;
		if (poller != null && poller.isAlive())
		{
			poller.interrupt();
		}
	}

	/**
	 * Sends the time string to the hub, but only when the hub uses its local address; an unknown
	 * id or a remote connection returns normally with nothing sent. A 401 line throws
	 * Unauthorized, and a missing "200" is only logged.
	 */
	public final void sendTimeSetting(String smartLincId, String timeString) throws SmartLincException
	{
		SmartLinc smartLinc = getSmartLinc(smartLincId);
		boolean isSuccessful = false;
		String document;
		try
		{
			if (smartLinc != null)
			{
				ConnectionInfo info = smartLinc.getConnectionInfo();
				boolean isLocal = info.useLocalAddress;

				if (isLocal)
				{
					InetAddress host_address = InetAddress.getByName(smartLinc.address);
					Socket socket = new Socket(host_address, smartLinc.port);
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"));
					document = String.format("/hnetwork.htm?TD=%s=1=falsefalse", timeString);

					writer.write("P");
					writer.flush();
					writer.write("OST " + document + " HTTP/1.0\r\n");

					if (info.token != null)
					{
						writer.write("Authorization: Basic " + info.token + "\r\n");
					}
					writer.write("\r\n");
					writer.flush();

					String line;
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					while ((line = in.readLine()) != null)
					{
						if (line.contains("401"))
						{
							throw new SmartLincException(line, ErrorCode.Unauthorized);
						}

						if (line.contains("200"))
						{
							isSuccessful = true;
						}
					}
					if (!isSuccessful)
					{
						Log.d("SmartLincManager", "Status code was not 200");
					}
					in.close();
					socket.close();
				}
			}
		}
		catch (ClientProtocolException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.UnknownHost);
		}
		catch (UnknownHostException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoConnectivity);
		}
		catch (IOException e)
		{
			throw new SmartLincException(e.toString(), ErrorCode.NoResponse);
		}
	}

	/**
	 * Loads a hub from the database, reusing the registry entry if one exists. A new hub is added
	 * to the registry only after a successful load. A failed load returns null, but an existing
	 * entry stays registered.
	 */
	public final SmartLinc createSmartLinc(String smartLincId)
	{
		SmartLinc smartLinc = smartLincs.get(smartLincId);
		boolean isNew = false;
		if (smartLinc == null)
		{
			isNew = true;
			smartLinc = new SmartLinc(null);
			smartLinc.getConnectionInfo().insteonId = smartLincId;
		}
		if (!SmartLincApplication.getDatabase().loadSmartlinc(smartLinc))
		{
			smartLinc = null;
		}
		else if (isNew)
		{
			smartLincs.put(smartLincId, smartLinc);
		}
		return smartLinc;
	}

	public final void wakeTemperatureQuery()
	{
		pollSignal.signal();
	}

	/**
	 * Chooses a working address for the hub and returns the outcome as an ErrorCode. The local
	 * host is tried first with a 10 s limit when it is set; Unauthorized or NoConnectivity there
	 * ends the attempt with no fallback. Otherwise a manual setup tries the remote host with a 30
	 * s limit, and any other setup asks the account service through fetchConnectionInfo.
	 */
	public final ErrorCode connectSmartLinc(String smartLincId)
	{
		ErrorCode connectionType = ErrorCode.Unknown;
		SmartLinc smartLinc = getSmartLinc(smartLincId);
		if (smartLinc == null)
		{
			smartLinc = createSmartLinc(smartLincId);
		}
		if (smartLinc == null)
		{
			connectionType = ErrorCode.NoSmartLinc;
		}
		else
		{
			ConnectionInfo info = smartLinc.getConnectionInfo();
			// An empty local host skips the local probe, so connectionType is still Unknown and
			// the fallback below always runs.
			if (info.host.length() > 0)
			{
				try
				{
					verifyConnection(info.host, info.port, info.token, 10000);
					smartLinc.address = info.host;
					smartLinc.port = info.port;
					info.useLocalAddress = true;
					info.connectResult = ErrorCode.None;
					connectionType = ErrorCode.None;
				}
				catch (SmartLincException se)
				{
					Log.d("SmartLincHelper", "failed to connect via localIP: " + se.getMessageText());

					connectionType = se.getErrorType();
					if (connectionType == ErrorCode.Unauthorized)
					{
						return connectionType;
					}

					if (connectionType == ErrorCode.NoConnectivity)
					{
						return connectionType;
					}
				}
			}

			if (connectionType != ErrorCode.None)
			{
				if (info.manualSetup)
				{
					try
					{
						verifyConnection(info.remoteHost, info.remotePort, info.token, 30000);
						smartLinc.address = info.remoteHost;
						smartLinc.port = info.remotePort;
						info.useLocalAddress = false;
						info.connectResult = ErrorCode.None;
						connectionType = ErrorCode.None;
					}
					catch (SmartLincException remoteError)
					{
						Log.d("SmartLincHelper", "failed to connect via manualIP: " + remoteError.getMessageText());
						connectionType = remoteError.getErrorType();
					}
				}
				else
				{
					fetchConnectionInfo(info);
					connectionType = info.connectResult;
				}
			}
			// Only a successful connection changes currentSmartLinc and wakes the query thread;
			// every failure leaves both as they were.
			if (connectionType == ErrorCode.None)
			{
				currentSmartLinc = smartLinc;
				pollSignal.signal();
			}
		}
		return connectionType;
	}
}
