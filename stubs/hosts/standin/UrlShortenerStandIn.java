/*
 * Stand-in for the URL shortener TinyUrlTask calls:
 *   GET http://tinyurl.com/api-create.php?url=ENCODED  answers the short URL, plain text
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

	/** The addresses shortened so far; a code is the place in this list, counted from 1, in base 36. */
	private final List<String> urls = new ArrayList<>();
	private HttpServer server;

	public void start(String bind, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(bind, port), 0);
		server.createContext("/api-create.php", this::handle);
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
		String query = exchange.getRequestURI().getRawQuery();
		String url = WebServicesStandIn.form(query == null ? "" : query).get("url");
		if (!urls.contains(url)) {
			urls.add(url);
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		WebServicesStandIn.reply(exchange, 200, "text/plain",
				"http://" + host + "/" + Integer.toString(urls.indexOf(url) + 1, 36));
	}

	public static void main(String[] args) throws IOException {
		UrlShortenerStandIn shortener = new UrlShortenerStandIn();
		shortener.start(args.length > 0 ? args[0] : "127.0.0.3", args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("URL shortener stand-in on port " + shortener.port());
	}
}
