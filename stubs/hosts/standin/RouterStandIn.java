// Stand-in for a UPnP internet gateway device (a broadband router) on 127.0.0.1: answers the SSDP
// M-SEARCH on a UDP port, serves its device description with a WANIPConnection:1 controlURL over HTTP,
// and takes SOAP AddPortMapping calls (or refuses them), keeping the mappings it was given.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RouterStandIn {

	public static final String SERVICE = "urn:schemas-upnp-org:service:WANIPConnection:1";
	static final String CONTROL_PATH = "/ctl/IPConn";

	/** One AddPortMapping the router accepted. */
	public static final class Mapping {
		public final int externalPort;
		public final int internalPort;
		public final String protocol;
		public final String internalClient;
		public final String description;

		Mapping(int externalPort, int internalPort, String protocol, String internalClient, String description) {
			this.externalPort = externalPort;
			this.internalPort = internalPort;
			this.protocol = protocol;
			this.internalClient = internalClient;
			this.description = description;
		}

		@Override
		public String toString() {
			return protocol + " " + externalPort + " -> " + internalClient + ":" + internalPort + " (" + description + ")";
		}
	}

	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final List<Mapping> mappings = new ArrayList<>();
	private DatagramSocket ssdpSocket;
	private Thread ssdpThread;
	private HttpServer http;
	private volatile Consumer<Mapping> listener;
	private volatile int searches;
	private volatile boolean refusing;

	/** Starts the SSDP responder on ssdpPort (0 = free port; never 1900, which the app binds) and the HTTP server on httpPort. */
	public RouterStandIn start(int ssdpPort, int httpPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/rootDesc.xml", this::description);
		http.createContext(CONTROL_PATH, this::control);
		http.start();
		ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
		ssdpThread = new Thread(this::answerSearches, "router-ssdp");
		ssdpThread.setDaemon(true);
		ssdpThread.start();
		return this;
	}

	public void stop() {
		if (ssdpSocket != null) {
			ssdpSocket.close();
		}
		if (http != null) {
			http.stop(0);
		}
	}

	public int ssdpPort() {
		return ssdpSocket.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public String location() {
		return "http://" + loopback.getHostAddress() + ":" + httpPort() + "/rootDesc.xml";
	}

	/** How many M-SEARCH requests were answered. */
	public int searches() {
		return searches;
	}

	public List<Mapping> mappings() {
		synchronized (mappings) {
			return new ArrayList<>(mappings);
		}
	}

	/** From now on each AddPortMapping is refused with a UPnP fault, as a router does for a port it won't map. */
	public void refuseMappings() {
		refusing = true;
	}

	/** Called with each mapping the router accepts (e.g. to tell the web services' stand-in). */
	public void onMapping(Consumer<Mapping> listener) {
		this.listener = listener;
	}

	private void answerSearches() {
		byte[] buf = new byte[2048];
		while (!ssdpSocket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				ssdpSocket.receive(in);
				String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.US_ASCII);
				String st = header(msg, "ST");
				if (!msg.startsWith("M-SEARCH * HTTP/1.1") || !"\"ssdp:discover\"".equals(header(msg, "MAN"))
						|| !"upnp:rootdevice".equals(st)) {
					continue;
				}
				byte[] reply = ("HTTP/1.1 200 OK\r\n"
						+ "CACHE-CONTROL: max-age=1800\r\n"
						+ "EXT:\r\n"
						+ "LOCATION: " + location() + "\r\n"
						+ "SERVER: Java/17 UPnP/1.0 RouterStandIn/1.0\r\n"
						+ "ST: " + st + "\r\n"
						+ "USN: uuid:00000000-0000-0000-0000-000000000001::" + st + "\r\n"
						+ "\r\n").getBytes(StandardCharsets.US_ASCII);
				ssdpSocket.send(new DatagramPacket(reply, reply.length, in.getAddress(), in.getPort()));
				searches++;
			} catch (SocketException e) {
				return; // closed by stop()
			} catch (IOException e) {
				System.err.println("RouterStandIn ssdp: " + e);
			}
		}
	}

	/** Value of an SSDP header line (name case-insensitive, "NAME:value" with or without a space). */
	private static String header(String msg, String name) {
		for (String line : msg.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	private void description(HttpExchange ex) throws IOException {
		String xml = "<?xml version=\"1.0\"?>\r\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
				+ "<device><deviceType>urn:schemas-upnp-org:device:InternetGatewayDevice:1</deviceType>"
				+ "<friendlyName>Router stand-in</friendlyName><UDN>uuid:00000000-0000-0000-0000-000000000001</UDN>"
				+ "<deviceList><device><deviceType>urn:schemas-upnp-org:device:WANDevice:1</deviceType>"
				+ "<deviceList><device><deviceType>urn:schemas-upnp-org:device:WANConnectionDevice:1</deviceType>"
				+ "<serviceList><service><serviceType>" + SERVICE + "</serviceType>"
				+ "<serviceId>urn:upnp-org:serviceId:WANIPConn1</serviceId><controlURL>" + CONTROL_PATH + "</controlURL>"
				+ "<eventSubURL>/evt/IPConn</eventSubURL><SCPDURL>/WANIPCn.xml</SCPDURL></service></serviceList>"
				+ "</device></deviceList></device></deviceList></device></root>\r\n";
		WebServicesStandIn.reply(ex, 200, "text/xml", xml);
	}

	private void control(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (refusing) {
			WebServicesStandIn.reply(ex, 500, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?>\r\n"
					+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
					+ "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
					+ "<errorCode>718</errorCode><errorDescription>ConflictInMappingEntry</errorDescription></UPnPError></detail>"
					+ "</s:Fault></s:Body></s:Envelope>\r\n");
			return;
		}
		Mapping m = new Mapping(Integer.parseInt(arg(body, "NewExternalPort")), Integer.parseInt(arg(body, "NewInternalPort")),
				arg(body, "NewProtocol"), arg(body, "NewInternalClient"),
				arg(body, "NewPortMappingDescription"));
		synchronized (mappings) {
			// A new mapping of the same port replaces the old one.
			mappings.removeIf(old -> old.externalPort == m.externalPort && old.protocol.equals(m.protocol));
			mappings.add(m);
		}
		Consumer<Mapping> l = listener;
		if (l != null) {
			l.accept(m);
		}
		WebServicesStandIn.reply(ex, 200, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?>\r\n"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<s:Body><u:AddPortMappingResponse xmlns:u=\"" + SERVICE + "\"/></s:Body></s:Envelope>\r\n");
	}

	/** Text of the first element with this name; throws when it is missing. */
	private static String arg(String body, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(body);
		if (!m.find()) {
			throw new IllegalArgumentException(name);
		}
		return m.group(1).trim();
	}

	/** java standin.RouterStandIn [ssdpPort [httpPort]]: runs until killed and prints each mapping it is given. */
	public static void main(String[] args) throws IOException {
		RouterStandIn router = new RouterStandIn();
		router.onMapping(m -> System.out.println("mapping: " + m));
		router.start(args.length > 0 ? Integer.parseInt(args[0]) : 1901, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("SSDP on 127.0.0.1:" + router.ssdpPort() + ", description " + router.location());
		System.out.println("run the app with -Dssdp.address=127.0.0.1 -Dssdp.port=" + router.ssdpPort());
	}
}
