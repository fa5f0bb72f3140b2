/*
 * Stand-in for the web services the setup wizard calls:
 *   https://service.example/getinforest.asp    account look-up (JSON in the request header "Content")
 *   https://registration.example/reguser.asp   registration form (Username, pass1, iid)
 *   http://discovery.example/getinfo.asp, http://connect.homehub.example/getinfo.asp,
 *   http://status-server.example/getinfo.asp   hub-listing page, also listing "host:port"
 *         of each router mapping (addMapping) for PowerCycleWaitTask.
 * One HTTP and one HTTPS server on one address serve all of these paths; stubs/hosts/hosts points
 * the names at that address (127.0.0.2). The HTTPS key is target/standin-tls.p12 (made by keytool
 * in the Maven build; -Dstandin.keyStore=FILE to use another).
 *
 * Run: java -cp target/test-classes standin.WebServicesStandIn
 *        [--bind 127.0.0.2] [--http 80] [--https 443]
 *        --hub ID,LOCALHOST:PORT,PUBLICHOST:PORT ... [--account USER,PASSWORD,ID ...]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServicesStandIn {

	/** A hub it serves: INSTEON id (XX.XX.XX), local and public address as "host:port". */
	private static final class Hub {
		final String id;
		final String local;
		final String remote;

		Hub(String id, String local, String remote) {
			this.id = id;
			this.local = local;
			this.remote = remote;
		}
	}

	private final Map<String, Hub> hubs = new LinkedHashMap<>();
	/** user name -> { password, hub id } */
	private final Map<String, String[]> accounts = new HashMap<>();
	private final Set<String> mappings = new LinkedHashSet<>();
	private HttpServer http;
	private HttpsServer https;

	public synchronized void addHub(String id, String local, String remote) {
		hubs.put(id.toUpperCase(), new Hub(id.toUpperCase(), local, remote));
	}

	public synchronized void addAccount(String user, String password, String hubId) {
		accounts.put(user, new String[] { password, hubId.toUpperCase() });
	}

	/** A router mapping now forwards port to host: the status page lists "host:port". */
	public synchronized void addMapping(String host, int port) {
		mappings.add(host + ":" + port);
	}

	public void start(String bind, int httpPort, int httpsPort) throws Exception {
		http = HttpServer.create(new InetSocketAddress(bind, httpPort), 0);
		https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/getinforest.asp", this::lookUp);
			server.createContext("/reguser.asp", this::register);
			server.createContext("/getinfo.asp", this::listing);
			server.start();
		}
	}

	/** Default: 127.0.0.2, HTTP 80, HTTPS 443, as stubs/hosts/hosts and the fixed addresses want. */
	public void start() throws Exception {
		start("127.0.0.2", 80, 443);
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	private static SSLContext serverContext() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keyStore", "target/standin-tls.p12"))) {
			keys.load(in, pass);
		}
		// The first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's SunJSSE fails.
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	/** Account look-up: POST with {"username":..,"password":..} in the header "Content". */
	private synchronized void lookUp(HttpExchange exchange) throws IOException {
		String json = exchange.getRequestHeaders().getFirst("Content");
		String user = json == null ? null : jsonString(json, "username");
		String[] account = user == null ? null : accounts.get(user);
		Hub hub = account == null || !account[0].equals(jsonString(json, "password")) ? null : hubs.get(account[1]);
		if (hub == null) {
			reply(exchange, 404, "text/plain", "No account found");
			return;
		}
		reply(exchange, 200, "application/json", "{\"Smartlinc_1\":{" + address("local", hub.local) + ","
				+ address("remote", hub.remote) + "}}\n");
	}

	/** The registration form: a taken user name is refused, any other is registered for the hub. */
	private synchronized void register(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String user = form.getOrDefault("Username", "");
		String hubId = form.getOrDefault("iid", "").toUpperCase();
		if (accounts.containsKey(user)) {
			reply(exchange, 200, "text/plain", "Please choose a different username.\n");
			return;
		}
		accounts.put(user, new String[] { form.getOrDefault("pass1", ""), hubId });
		reply(exchange, 200, "text/plain", "var HA = new Array(\"" + hubId + "\");\n");
	}

	/** The listing page: every hub as <a href="http://ip:port">XX.XX.XX</a>, then each mapping's host:port. */
	private synchronized void listing(HttpExchange exchange) throws IOException {
		StringBuilder page = new StringBuilder();
		for (Hub hub : hubs.values()) {
			page.append("<a href=\"http://").append(hub.local).append("\">").append(hub.id).append("</a>\n");
		}
		for (String mapping : mappings) {
			page.append("<p>").append(mapping).append("</p>\n");
		}
		reply(exchange, 200, "text/html", page.toString());
	}

	private static String address(String prefix, String hostPort) {
		int colon = hostPort.lastIndexOf(':');
		return "\"" + prefix + "_ip\":\"" + hostPort.substring(0, colon) + "\",\"" + prefix + "_port\":"
				+ Integer.parseInt(hostPort.substring(colon + 1));
	}

	private static String jsonString(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		WebServicesStandIn services = new WebServicesStandIn();
		String bind = "127.0.0.2";
		int httpPort = 80;
		int httpsPort = 443;
		for (int i = 0; i + 1 < args.length; i += 2) {
			String[] v = args[i + 1].split(",");
			switch (args[i]) {
				case "--bind": bind = args[i + 1]; break;
				case "--http": httpPort = Integer.parseInt(args[i + 1]); break;
				case "--https": httpsPort = Integer.parseInt(args[i + 1]); break;
				case "--hub": services.addHub(v[0], v[1], v.length > 2 ? v[2] : v[1]); break;
				case "--account": services.addAccount(v[0], v[1], v[2]); break;
				default: throw new IllegalArgumentException(args[i]);
			}
		}
		services.start(bind, httpPort, httpsPort);
		System.out.println("web services stand-in on " + bind + " http " + services.httpPort() + " https " + services.httpsPort());
	}
}
