/*
 * Stand-in for the URL shortener TinyUrlTask calls (JOBS.md section 3, W6):
 *   GET http://tinyurl.com/api-create.php?url=ENCODED  answers the short URL, plain text
 *   GET http://tinyurl.com/CODE                        redirects (301, Location) to the address
 * stubs/hosts/hosts points tinyurl.com at 127.0.0.3, where it listens on port 80 by default.
 *
 * Run: java -cp target/test-classes standin.UrlShortenerStandIn [BIND [PORT]]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class UrlShortenerStandIn {

	/** The addresses shortened so far; a code is the index in base 36. */
	private final List<String> urls = new ArrayList<>();
	private HttpServer server;

	public void start(String bind, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(bind, port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void start() throws IOException {
		start("127.0.0.3", 80);
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/api-create.php")) {
			String query = exchange.getRequestURI().getRawQuery();
			String url = WebServicesStandIn.form(query == null ? "" : query).get("url");
			if (url == null || url.isEmpty()) {
				WebServicesStandIn.reply(exchange, 400, "text/plain", "Error");
				return;
			}
			if (!urls.contains(url)) {
				urls.add(url);
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			WebServicesStandIn.reply(exchange, 200, "text/plain",
					"http://" + host + "/" + Integer.toString(urls.indexOf(url) + 1, 36));
			return;
		}
		int index;
		try {
			index = Integer.parseInt(path.substring(1), 36) - 1;
		} catch (NumberFormatException e) {
			index = -1;
		}
		if (index < 0 || index >= urls.size()) {
			WebServicesStandIn.reply(exchange, 404, "text/plain", "Not found");
			return;
		}
		exchange.getResponseHeaders().set("Location", urls.get(index));
		exchange.sendResponseHeaders(301, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		UrlShortenerStandIn shortener = new UrlShortenerStandIn();
		shortener.start(args.length > 0 ? args[0] : "127.0.0.3", args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("URL shortener stand-in on port " + shortener.port());
	}
}
