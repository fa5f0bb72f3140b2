/*
 * A stand-in for the hub device, not its firmware. It listens on a TCP port of this machine
 * (127.0.0.1) and answers the raw HTTP/1.0 requests the app writes (SmartLincManager and the
 * wizard tasks): its pages (index.htm, r01..r16.htm, setup.htm, network.htm, sun.htm, config.htm,
 * buffstatus.xml, Linkstatus.xml) and its commands (probe, direct and group INSTEON commands,
 * room/scene/URL/thermostat/name/time/network/sun writes, linking). The pages show the state those
 * commands set, in the shapes the app parses. Optionally it asks for HTTP Basic credentials.
 *
 * It starts with the house in a small properties file (house.txt beside this file lists the keys).
 * Tests: HubStandIn.start(port, user, pass, houseFile) in-process, press(id), getters, stop().
 * Command line: java stubs/hosts/standin/HubStandIn.java [--port 8080] [--user U --pass P]
 *               [--house FILE] [--press ID]; each line typed on stdin presses that device id.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Each connection is served on its own daemon thread: serve reads the request line, the headers
 * and a Content-Length body, checks Basic credentials when they were given, and hands the path to
 * the synchronized answer, so requests and the public getters never change the house state at the
 * same time. answer renders a page from that state through page, else applies a write through
 * command, else replies 404. Direct commands leave their echo and any device replies in buffer,
 * which buffstatus.xml returns. Linking starts with a 0?09 or 0?0A group command and lasts up to
 * LINK_WINDOW; queued presses are applied by press while linking is active and on each
 * Linkstatus.xml poll, so a press made before linking starts counts once it begins. The clock runs
 * on from the last time it was set, through now and setClock.
 */
public final class HubStandIn
{
	public static final String DEFAULT_HOUSE = "stubs/hosts/standin/house.txt";
	private static final int STEP = 32;              // one Bright/Dim step of an on-level (0..255)
	private static final long LINK_WINDOW = 240000L; // linking mode ends after four minutes
	private static final List<Integer> MODES = List.of(0x09, 0x04, 0x05, 0x06); // set-mode cmd2 of off, heat, cool, auto

	static final class Scene
	{
		String name = "", onTime = "00:00", onAmPm = "ff", offTime = "00:00", offAmPm = "ff";
		String days = "fffffff", buttons = "tttt", device = "000000";
		boolean enabled, incremental = true, customOn, customOff, check;
		int onMode = 2, offMode = 2;                 // the app's codes: 2 clock time or none, 3 sunrise, 1 sunset
	}

	static final class Thermostat
	{
		int temp = 140, humidity = 40, mode, heat = 136, cool = 152; // temperatures in half degrees
		boolean fanOn;
	}

	private final ServerSocket server;
	private final String credentials;                // "user:pass" or null
	private final Thread acceptor;

	private String name = "", hubId = "000000", plm = "", firmware = "", bin = "";
	private final String[] roomNames = new String[16], roomUrls = new String[16];
	private final Scene[][] scenes = new Scene[16][16];
	private int urlRoom;
	private String thermostatId = "000000";
	private final Map<String, Integer> levels = new HashMap<>(), presets = new HashMap<>();
	private final Map<String, Thermostat> thermostats = new HashMap<>();
	private final Map<Integer, Set<String>> links = new HashMap<>();
	private String buffer = "";
	private LocalDateTime clock = LocalDateTime.now();
	private long clockSetAt = System.currentTimeMillis();
	private final String[] sun = new String[13];
	private String city = "", dstStart = "03/14", dstEnd = "11/01";
	private boolean dst;
	private String ip = "127.0.0.1", gateway = "", mask = "";
	private int netPort;
	private boolean dhcp = true;
	private int linkCommand, linkGroup, linkCount;   // linkCommand 0x09 link, 0x0A unlink, 0 none
	private long linkUntil;
	private boolean linkMulti;
	private String linkId = "";
	private final ArrayDeque<String> presses = new ArrayDeque<>();

	private HubStandIn(int port, String user, String pass, String houseFile) throws IOException
	{
		for (int r = 0; r < 16; r++)
		{
			roomNames[r] = "";
			roomUrls[r] = "";
			for (int s = 0; s < 16; s++)
				scenes[r][s] = new Scene();
		}
		Arrays.fill(sun, "");
		loadHouse(houseFile == null ? DEFAULT_HOUSE : houseFile);
		credentials = user == null ? null : user + ":" + (pass == null ? "" : pass);
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		// The app takes any page line containing "401" for a refused login, so a free port never has it.
		while (port == 0 && String.valueOf(socket.getLocalPort()).contains("401")) {
			socket.close();
			socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		}
		server = socket;
		netPort = server.getLocalPort();
		acceptor = new Thread(this::acceptLoop, "hub-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a stand-in on 127.0.0.1:port (0 = a free port); user null = no login asked. */
	public static HubStandIn start(int port, String user, String pass, String houseFile) throws IOException
	{
		return new HubStandIn(port, user, pass, houseFile);
	}

	public int port()
	{
		return server.getLocalPort();
	}

	/** Closes the port; once this returns, connections to it are refused. */
	public void stop()
	{
		try
		{
			server.close();
			acceptor.join(5000);
		}
		catch (IOException | InterruptedException ignored)
		{
		}
	}

	/** The set button of device id is pressed: seen now in linking mode, else when linking starts. */
	public synchronized void press(String id)
	{
		presses.add(norm(id));
		if (linking())
			applyPresses();
	}

	// ---- state the app changed (read-only, but for setTemperature) ----
	public synchronized String houseName() { return name; }
	public synchronized String roomName(int room) { return roomNames[room]; }
	public synchronized String roomUrl(int room) { return roomUrls[room]; }
	public synchronized String sceneName(int room, int scene) { return scenes[room][scene - 1].name; }
	public synchronized boolean sceneEnabled(int room, int scene) { return scenes[room][scene - 1].enabled; }
	/** The scene's settings in the form 2?S<group>= carries them: name=2=t=on=..=<device>=t=t31. */
	public synchronized String sceneLine(int room, int scene) { return sceneLine(scenes[room][scene - 1]); }
	/** On-level 0..255 of a device, -1 if the hub knows no such device. */
	public synchronized int deviceLevel(String id) { Integer l = levels.get(norm(id)); return l == null ? -1 : l; }
	public synchronized String thermostatId() { return thermostatId; }
	public synchronized double temperature() { return current().temp / 2.0; }
	/** The thermostat now reads this room temperature (degrees, in half steps). */
	public synchronized void setTemperature(double degrees) { thermostat().temp = (int) Math.round(degrees * 2); }
	/** 0 off, 1 heat, 2 cool, 3 auto; from the house file also 4 fan, 5 program, 6 program-heat, 7 program-cool. */
	public synchronized int thermostatMode() { return current().mode; }
	public synchronized boolean fanOn() { return current().fanOn; }
	public synchronized double heatPoint() { return current().heat / 2.0; }
	public synchronized double coolPoint() { return current().cool / 2.0; }
	public synchronized String time() { return String.format("%02d:%02d", now().getHour(), now().getMinute()); }
	public synchronized String date() { return String.format("%02d/%02d", now().getMonthValue(), now().getDayOfMonth()); }
	public synchronized String city() { return city; }
	public synchronized boolean dst() { return dst; }
	/** Sun table entry n (0..12) as /sun.htm?Post sent it. */
	public synchronized String sunEntry(int n) { return sun[n]; }
	/** The network setting as 2?N=2=2= carries it: ip=gateway=mask=dhcp=port. */
	public synchronized String network() { return ip + "=" + gateway + "=" + mask + "=" + dhcp + "=" + netPort; }

	// ---- house file ----
	private void loadHouse(String file) throws IOException
	{
		Properties p = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8))
		{
			p.load(reader);
		}
		name = p.getProperty("name", "");
		hubId = norm(p.getProperty("id", "00.00.00"));
		plm = p.getProperty("plm", "");
		firmware = p.getProperty("firmware", "");
		bin = p.getProperty("bin", "");
		city = p.getProperty("city", "");
		dst = Boolean.parseBoolean(p.getProperty("dst", "false"));
		gateway = p.getProperty("gateway", "");
		mask = p.getProperty("mask", "");
		dhcp = Boolean.parseBoolean(p.getProperty("dhcp", "true"));
		if (p.getProperty("time") != null)
		{
			String[] t = p.getProperty("time").split(":");
			clock = clock.withHour(Integer.parseInt(t[0])).withMinute(Integer.parseInt(t[1]));
		}
		if (p.getProperty("date") != null)
		{
			String[] d = p.getProperty("date").split("/");
			clock = clock.withMonth(Integer.parseInt(d[0])).withDayOfMonth(Integer.parseInt(d[1]));
		}
		for (int r = 0; r < 16; r++)
		{
			roomNames[r] = p.getProperty("room." + (r + 1), "");
			roomUrls[r] = p.getProperty("room." + (r + 1) + ".url", "");
			for (int s = 0; s < 16; s++)
			{
				String key = "scene." + (r + 1) + "." + (s + 1);
				if (p.getProperty(key) == null)
					continue;
				Scene scene = scenes[r][s];
				scene.name = p.getProperty(key);
				scene.enabled = true;
				scene.device = norm(p.getProperty(key + ".device", "000000"));
				scene.check = Boolean.parseBoolean(p.getProperty(key + ".check", "false"));
				scene.buttons = p.getProperty(key + ".buttons", "tttt");
				scene.days = p.getProperty(key + ".days", "fffffff");
				scene.incremental = Boolean.parseBoolean(p.getProperty(key + ".incremental", "true"));
				String custom = p.getProperty(key + ".custom", "ff");
				scene.customOn = custom.charAt(0) == 't';
				scene.customOff = custom.charAt(1) == 't';
				String on = p.getProperty(key + ".on"), off = p.getProperty(key + ".off");
				if (on != null)
				{
					scene.onMode = on.equals("sunrise") ? 3 : on.equals("sunset") ? 1 : 2;
					scene.onTime = scene.onMode == 2 ? on : "00:00";
					scene.onAmPm = scene.onMode == 2 ? "ff" : "ft";
				}
				if (off != null)
				{
					scene.offMode = off.equals("sunrise") ? 3 : off.equals("sunset") ? 1 : 2;
					scene.offTime = scene.offMode == 2 ? off : "00:00";
					scene.offAmPm = scene.offMode == 2 ? "ff" : "ft";
				}
				if (!scene.device.equals("000000"))
					levels.putIfAbsent(scene.device, 0);
			}
		}
		for (String key : p.stringPropertyNames())
		{
			if (key.startsWith("device.") && !key.endsWith(".preset"))
				levels.put(norm(key.substring(7)), Integer.parseInt(p.getProperty(key)));
			else if (key.startsWith("device."))
				presets.put(norm(key.substring(7, key.length() - 7)), Integer.parseInt(p.getProperty(key)));
		}
		if (p.getProperty("thermostat") != null)
		{
			thermostatId = norm(p.getProperty("thermostat"));
			Thermostat t = thermostat();
			t.temp = (int) Math.round(Double.parseDouble(p.getProperty("thermostat.temp", "70")) * 2);
			t.humidity = Integer.parseInt(p.getProperty("thermostat.humidity", "40"));
			t.mode = List.of("off", "heat", "cool", "auto", "fan", "program", "program-heat", "program-cool").indexOf(p.getProperty("thermostat.mode", "off"));
			t.fanOn = p.getProperty("thermostat.fan", "auto").equals("on");
			t.heat = (int) Math.round(Double.parseDouble(p.getProperty("thermostat.heat", "68")) * 2);
			t.cool = (int) Math.round(Double.parseDouble(p.getProperty("thermostat.cool", "76")) * 2);
		}
	}

	// ---- HTTP ----
	private void acceptLoop()
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				if (server.isClosed())
				{
					socket.close();
					break;
				}
				Thread t = new Thread(() -> serve(socket), "hub-stand-in-request");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			s.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String request = readLine(in);
			if (request == null)
				return;
			String authorization = null;
			int length = 0;
			for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in))
			{
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
				if (key.equalsIgnoreCase("Authorization"))
					authorization = value;
				else if (key.equalsIgnoreCase("Content-Length"))
					length = Integer.parseInt(value);
			}
			String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			int first = request.indexOf(' '), last = request.lastIndexOf(' ');
			String target = first < 0 ? "" : (last > first ? request.substring(first + 1, last) : request.substring(first + 1));
			String reply;
			if (credentials != null && !credentials.equals(decodeBasic(authorization)))
				reply = "HTTP/1.0 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"hub\"\r\nContent-Type: text/html\r\n\r\n"
						+ "<html><body>Unauthorized</body></html>\n";
			else
				reply = answer(target.startsWith("/") ? target.substring(1) : target, body);
			s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
			s.getOutputStream().flush();
		}
		catch (IOException | RuntimeException e)
		{
			// the connection is dropped, as a device would
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return (c == -1 && line.size() == 0) ? null : line.toString(StandardCharsets.UTF_8);
	}

	private static String decodeBasic(String authorization)
	{
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		try
		{
			return new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	private static String ok(String type, String body)
	{
		return "HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\n\r\n" + body;
	}

	private synchronized String answer(String path, String body)
	{
		String page = page(path);
		if (page != null)
			return ok(path.endsWith(".xml") ? "text/xml" : "text/html", page);
		if (!command(path, body))
			return "HTTP/1.0 404 Not Found\r\nContent-Type: text/html\r\n\r\n<html><body>Not Found</body></html>\n";
		return ok("text/html", "<html><body>OK</body></html>\n");
	}

	// ---- commands ----
	private boolean command(String path, String body)
	{
		if (path.equals("rooms.htm?Post"))
		{
			for (String pair : body.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq < 2 || pair.charAt(0) != 'S')
					continue;
				int room = Integer.parseInt(pair.substring(1, eq)) - 1;
				String value = decode(pair.substring(eq + 1));
				// 't' writes the slot ('-' clears it), 'f' leaves it as it is
				if (room >= 0 && room < 16 && value.startsWith("t"))
					roomNames[room] = value.substring(1).equals("-") ? "" : value.substring(1);
			}
			return true;
		}
		if (path.startsWith("URL.htm?1="))
		{
			urlRoom = Integer.parseInt(path.split("=")[1]) - 1;
			return true;
		}
		if (path.equals("sun.htm?Post"))
		{
			for (String pair : body.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq < 2)
					continue;
				int n = Integer.parseInt(pair.substring(1, eq));
				String value = decode(pair.substring(eq + 1));
				if (n < 13)
					sun[n] = value;
				else if (n == 13)
					city = value;
				else if (n == 14)
				{
					String[] v = value.split("n");
					dst = v[0].equals("1");
					dstStart = String.format("%02d/%02d", Integer.parseInt(v[1]) + 1, Integer.parseInt(v[2]));
					dstEnd = String.format("%02d/%02d", Integer.parseInt(v[3]) + 1, Integer.parseInt(v[4]));
					setClock(now().withMonth(Integer.parseInt(v[5]) + 1).withDayOfMonth(Integer.parseInt(v[6])));
				}
			}
			return true;
		}
		if (path.startsWith("hnetwork.htm?TD="))
		{
			String[] t = path.substring(16).split("=")[0].split(":");
			setClock(now().withHour(Integer.parseInt(t[0])).withMinute(Integer.parseInt(t[1])).withSecond(0));
			return true;
		}
		if (path.length() < 3 || path.charAt(1) != '?')
			return false;
		String rest = path.substring(2);
		switch (path.charAt(0))
		{
			case '3':
				direct(rest.substring(0, rest.indexOf('=')));
				return true;
			case '0':
			case '4':
				group(path.charAt(0) == '4', rest);
				return true;
			case '1':
				if (rest.startsWith("XB="))
					return true;
				if (rest.startsWith("U=1=1="))
					roomUrls[urlRoom] = rest.substring(6).equals("*") ? "" : rest.substring(6);
				else if (rest.startsWith("V="))
				{
					thermostatId = norm(rest.substring(2, rest.lastIndexOf('=')));
					thermostat();
				}
				else if (rest.startsWith("MY="))
					name = decode(rest.substring(3, rest.lastIndexOf('=')));
				else
					return false;
				return true;
			case '2':
				if (rest.startsWith("S"))
					saveScene(rest);
				else if (rest.startsWith("N=2=2="))
				{
					String[] v = rest.substring(6).split("=");
					ip = v[0];
					gateway = v[1];
					mask = v[2];
					dhcp = Boolean.parseBoolean(v[3]);
					netPort = Integer.parseInt(v[4]);
				}
				else
					return false;
				return true;
			default:
				return false;
		}
	}

	/** 2?S<group>=<name>=2=<t|f>=<on>=<ampm>=<off>=<ampm>=<7 days>=<B,On,Off,Dim>=<device>=<check>=t<onMode><offMode> */
	private void saveScene(String rest)
	{
		String[] v = rest.split("=", -1);
		Scene scene = scene(Integer.parseInt(v[0].substring(1)));
		scene.name = decode(v[1]);
		scene.enabled = v[3].equals("t");
		scene.onTime = v[4];
		scene.onAmPm = v[5];
		scene.offTime = v[6];
		scene.offAmPm = v[7];
		StringBuilder days = new StringBuilder(), buttons = new StringBuilder();
		for (int i = 8; i < 15; i++)
			days.append(v[i]);
		for (int i = 15; i < 19; i++)
			buttons.append(v[i]);
		scene.days = days.toString();
		scene.buttons = buttons.toString();
		scene.device = norm(v[19]);
		scene.check = v[20].equals("t");
		scene.onMode = v[21].charAt(1) - '0';
		scene.offMode = v[21].charAt(2) - '0';
		if (!scene.device.equals("000000"))
			levels.putIfAbsent(scene.device, 0);
	}

	private static String sceneLine(Scene s)
	{
		StringBuilder b = new StringBuilder(s.name).append("=2=").append(s.enabled ? "t" : "f");
		b.append('=').append(s.onTime).append('=').append(s.onAmPm).append('=').append(s.offTime).append('=').append(s.offAmPm).append('=');
		for (char c : (s.days + s.buttons).toCharArray())
			b.append(c).append('=');
		return b.append(s.device).append(s.check ? "=t=t" : "=f=t").append(s.onMode).append(s.offMode).toString();
	}

	/** Group g = room * 16 + scene (scene 1..16). */
	private Scene scene(int group)
	{
		return scenes[(group - 1) / 16][(group - 1) % 16];
	}

	/** rest: 11<g>=I=0, 13.., 15.., 16.., 17<g>=I=0=1|0, 08=I=0, 0801=I=0, 09<g>=I=0, 0A<g>=I=0 */
	private void group(boolean custom, String rest)
	{
		String[] v = rest.split("=");
		String cmd = v[0].substring(0, 2), arg = v[0].substring(2);
		if (cmd.equals("08"))
		{
			linkCommand = 0;
			linkCount = 0;
			linkId = "";
			return;
		}
		int g = Integer.parseInt(arg);
		if (cmd.equals("09") || cmd.equals("0A"))
		{
			int command = Integer.parseInt(cmd, 16);
			linkMulti = linking() && linkCommand == command && linkGroup == g;
			linkCommand = command;
			linkGroup = g;
			linkUntil = System.currentTimeMillis() + LINK_WINDOW;
			return;
		}
		Set<String> devices = new LinkedHashSet<>(links.getOrDefault(g, Set.of()));
		if (!scene(g).device.equals("000000"))
			devices.add(scene(g).device);
		for (String id : devices)
		{
			int level = levels.getOrDefault(id, 0);
			switch (cmd)
			{
				case "11": level = custom ? presets.getOrDefault(id, 255) : 255; break;
				case "13": level = 0; break;
				case "15": level += STEP; break;
				case "16": level -= STEP; break;
				case "17": level += v.length > 3 && v[3].equals("1") ? STEP : -STEP; break;
				default: break;
			}
			levels.put(id, Math.max(0, Math.min(255, level)));
		}
	}

	/** hex: 0262 <id> <flags> <cmd1> <cmd2> [14 data bytes]; buffstatus then holds its echo and reply. */
	private void direct(String hex)
	{
		buffer = hex + "06";
		if (!hex.startsWith("0262") || hex.length() < 14)
			return;
		String id = hex.substring(4, 10).toUpperCase(), cmd1 = hex.substring(12, 14).toUpperCase();
		int cmd2 = hex.length() >= 16 ? Integer.parseInt(hex.substring(14, 16), 16) : -1;
		Thermostat t = thermostats.get(id);
		Integer level = levels.get(id);
		if (t != null)
		{
			if (cmd1.equals("6A") && cmd2 == 0x20)
			{
				// set points: the active one in the acknowledgement; in auto a second message has the cool point
				buffer += record(id, "2B", "6A", t.mode == 2 || t.mode == 7 ? t.cool : t.heat);
				if (t.mode == 3)
					buffer += record(id, "0B", "6A", t.cool);
				return;
			}
			int reply = cmd2;
			switch (cmd1)
			{
				case "6A": reply = cmd2 == 0x60 ? t.humidity : t.temp; break;
				case "6B":
					if (cmd2 == 0x02)
						reply = t.mode;
					else if (cmd2 == 0x07 || cmd2 == 0x08)
						t.fanOn = cmd2 == 0x07;
					else if (MODES.contains(cmd2))
						t.mode = MODES.indexOf(cmd2);
					break;
				case "6D": t.heat = cmd2; break;
				case "6C": t.cool = cmd2; break;
				case "F0": reply = cmd2 == 0x4B ? (t.fanOn ? 0x10 : 0) : 0; break;
				default: break;
			}
			buffer += record(id, "2B", cmd1, reply);
		}
		else if (level != null)
		{
			switch (cmd1)
			{
				case "11": level = cmd2 < 0 ? 255 : cmd2; break;
				case "12": level = 255; break;
				case "13": case "14": level = 0; break;
				case "15": level = Math.min(255, level + STEP); break;
				case "16": level = Math.max(0, level - STEP); break;
				default: break;
			}
			levels.put(id, level);
			buffer += record(id, "2B", cmd1.equals("19") ? "00" : cmd1, level);
		}
	}

	/** An INSTEON standard message from device id to the hub: 0250 <from> <to> <flags> <cmd1> <cmd2>. */
	private String record(String id, String flags, String cmd1, int cmd2)
	{
		return "0250" + id + hubId + flags + cmd1 + String.format("%02X", cmd2 & 0xFF);
	}

	private boolean linking()
	{
		if (linkCommand != 0 && System.currentTimeMillis() > linkUntil)
			linkCommand = 0;
		return linkCommand != 0;
	}

	private void applyPresses()
	{
		while (linking() && !presses.isEmpty())
		{
			String id = presses.poll();
			linkId = id;
			linkCount++;
			levels.putIfAbsent(id, 0);
			if (linkCommand == 0x09)
				links.computeIfAbsent(linkGroup, k -> new LinkedHashSet<>()).add(id);
			else
				links.getOrDefault(linkGroup, new LinkedHashSet<>()).remove(id);
			if (!linkMulti)
				linkCommand = 0;
		}
	}

	private Thermostat thermostat()
	{
		return thermostats.computeIfAbsent(thermostatId, k -> new Thermostat());
	}

	private Thermostat current()
	{
		return thermostats.getOrDefault(thermostatId, new Thermostat());
	}

	private LocalDateTime now()
	{
		return clock.plusNanos((System.currentTimeMillis() - clockSetAt) * 1000000L);
	}

	private void setClock(LocalDateTime time)
	{
		clock = time;
		clockSetAt = System.currentTimeMillis();
	}

	// ---- pages ----
	private String page(String path)
	{
		if (path.equals("index.htm") || path.isEmpty())
		{
			StringBuilder b = new StringBuilder("<html><head><title>Hub</title><script>\nvar HA = new Array();\n");
			b.append("HA[0] = \"").append(name).append("\";\nvar MA = new Array();\n");
			for (int r = 0; r < 16; r++)
				b.append("MA[").append(r).append("] = \"").append(roomNames[r]).append("\";\n");
			b.append("var RCA = new Array();\n");
			for (int r = 0; r < 16; r++)
				b.append("RCA[").append(r).append("] = \"").append(roomNames[r].length() > 0).append("\";\n");
			return b.append("</script></head><body></body></html>\n").toString();
		}
		if (path.equals("r16.htm"))
		{
			// the app takes the thermostat's id from the page's last XX.XX.XX
			return "<html><head><script>\nvar HA = new Array();\nHA[0] = \"" + roomNames[15] + "\";\n</script></head><body>"
					+ dotted(thermostatId) + "</body></html>\n";
		}
		if (path.matches("r(0[1-9]|1[0-5])\\.htm"))
		{
			int r = Integer.parseInt(path.substring(1, 3)) - 1;
			StringBuilder b = new StringBuilder("<html><head><script>\nvar HA = new Array();\n");
			b.append("HA[0] = \"").append(roomNames[r]).append("\";\nHA[3] = \"").append(roomUrls[r]).append("\";\nvar MA = new Array();\n");
			StringBuilder lights = new StringBuilder(), enabled = new StringBuilder(), incremental = new StringBuilder(), custom = new StringBuilder();
			for (int s = 0; s < 16; s++)
			{
				Scene scene = scenes[r][s];
				b.append("MA[").append(s).append("] = \"").append(scene.name).append("\";\n");
				lights.append(scene.buttons);
				enabled.append(scene.enabled ? 't' : 'f');
				incremental.append(scene.incremental ? 't' : 'f');
				custom.append(scene.customOn ? 't' : 'f').append(scene.customOff ? 't' : 'f');
			}
			b.append("MA[16] = \"").append(lights).append("\";\nMA[17] = \"").append(enabled).append("\";\n");
			b.append("MA[18] = \"").append(incremental).append("\";\nMA[19] = \"").append(custom).append("\";\n");
			return b.append("</script></head><body></body></html>\n").toString();
		}
		if (path.matches("setup\\.htm\\?\\d\\d=\\d\\d=F"))
		{
			Scene s = scenes[Integer.parseInt(path.substring(13, 15)) - 1][Integer.parseInt(path.substring(10, 12)) - 1];
			StringBuilder b = new StringBuilder("<html><head><script>\nvar CD = new Array();\n");
			for (int d = 0; d < 7; d++)
				b.append("CD[").append(d).append("] = \"").append(s.days.charAt(d) == 't').append("\";\n");
			b.append("CD[7] = \"").append(s.onMode).append("\";\nCD[8] = \"").append(s.offMode).append("\";\nvar CC = new Array();\n");
			for (int c = 0; c < 4; c++)
				b.append("CC[").append(c).append("] = \"").append(s.buttons.charAt(c) == 't').append("\";\n");
			b.append("CC[4] = \"").append(s.check).append("\";\n</script></head><body><form>\n");
			b.append("<input type=text value ='").append(s.name).append("' id= 'G01'>\n");
			if (!s.device.equals("000000"))
				b.append("<input type=text value ='").append(dotted(s.device)).append("' id= 'D01'>\n");
			return b.append("</form></body></html>\n").toString();
		}
		if (path.equals("network.htm"))
		{
			LocalDateTime t = now();
			return "<html><head><script>\nvar HA = new Array();\nHA[2] = \"" + t.getHour() + ":" + String.format("%02d", t.getMinute()) + "\";\n"
					+ "</script></head><body><span class=\"spans\">Version: " + bin + "</span>\n"
					+ "<a href=\"sun.htm\" class='smbuttons'>" + city + String.format(" %02d/%02d", t.getMonthValue(), t.getDayOfMonth()) + "</a>\n"
					+ "<table><tr><td>INSTEON ID</td><td id=\"II\">" + dotted(hubId) + "</td></tr>\n"
					+ "<tr><td>IP Address</td><td id=\"IP\">" + ip + "</td></tr>\n<tr><td>Port</td><td id=\"PT\">" + netPort + "</td></tr>\n"
					+ "<tr><td>PLM</td><td id=\"PV\">" + plm + "</td></tr>\n<tr><td>Firmware</td><td id=\"EV\">" + firmware + "</td></tr></table>\n"
					+ "</body></html>\n";
		}
		if (path.equals("sun.htm"))
		{
			StringBuilder b = new StringBuilder("<html><head><title>Sun</title></head><body><script>\nvar i = '").append(dst ? 1 : 0).append("';\n");
			if (dst)
				b.append("if ('1' == i)document.writeln(\"Daylight saving time ").append(dstStart).append(" - ").append(dstEnd).append("\");\n");
			return b.append("</script></body></html>\n").toString();
		}
		if (path.equals("config.htm"))
		{
			return "<html><body><form><table>\n<tr><td>IP Address</td><td><input type=text value ='" + ip + "' id= 'IP'></td></tr>\n"
					+ "<tr><td>Edit GateWay</td><td><input type=text value ='" + gateway + "' id= 'GW'></td></tr>\n"
					+ "<tr><td>Subnet Mask</td><td><input type=text value ='" + mask + "' id= 'MK'></td></tr>\n"
					+ "<tr><td>DHCP</td><td><input type=Radio name='DH' " + (dhcp ? "Checked" : "UNChecked") + ">Enabled"
					+ "<input type=Radio name='DH' " + (dhcp ? "UNChecked" : "Checked") + ">Disabled</td></tr>\n"
					+ "<tr><td>Port</td><td><input type=text value ='" + netPort + "' id= 'PT'></td></tr>\n</table></form></body></html>\n";
		}
		if (path.equals("buffstatus.xml"))
			return "<response><BS>" + buffer + "</BS></response>\n";
		if (path.equals("Linkstatus.xml"))
		{
			applyPresses();
			// n=<devices seen since 0?08>, ID = last device pressed
			StringBuilder b = new StringBuilder("<response><LS>n=").append(linkCount).append("</LS>");
			if (linkId.length() > 0)
				b.append("<ID>").append(linkId).append("</ID>");
			return b.append("</response>\n").toString();
		}
		return null;
	}

	private static String norm(String id)
	{
		return id.replace(".", "").trim().toUpperCase();
	}

	private static String dotted(String id)
	{
		return id.length() != 6 ? id : id.substring(0, 2) + "." + id.substring(2, 4) + "." + id.substring(4);
	}

	/** %XX sequences decoded (UTF-8); anything else, a lone % included, kept as it is. */
	private static String decode(String s)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
		{
			if (bytes[i] == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0)
			{
				out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
				i += 2;
			}
			else
				out.write(bytes[i]);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception
	{
		int port = 8080;
		String user = null, pass = null, house = null;
		List<String> pressed = new ArrayList<>();
		for (int i = 0; i < args.length; i++)
		{
			switch (args[i])
			{
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--user": user = args[++i]; break;
				case "--pass": pass = args[++i]; break;
				case "--house": house = args[++i]; break;
				case "--press": pressed.add(args[++i]); break;
				default:
					System.err.println("usage: HubStandIn [--port N] [--user U --pass P] [--house FILE] [--press ID]");
					System.exit(2);
			}
		}
		HubStandIn hub = start(port, user, pass, house);
		for (String id : pressed)
			hub.press(id);
		System.out.println("Hub stand-in listening on 127.0.0.1:" + hub.port());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
			if (line.trim().length() > 0)
				hub.press(line.trim());
		hub.acceptor.join();
	}
}
