// Stand-in for a network webcam on 127.0.0.1: serves an MJPEG stream (/video.mjpg,
// multipart/x-mixed-replace), a single JPEG (/image.jpg) and an HTML page (/index.html), each behind an
// optional HTTP Basic login. Its frames are painted here in a colour that changes with the time.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public final class WebcamStandIn {

	public static final String MJPEG = "/video.mjpg";
	public static final String JPEG = "/image.jpg";
	public static final String HTML = "/index.html";
	static final String BOUNDARY = "frameboundary";

	private HttpServer http;
	private ExecutorService pool;
	private volatile boolean running;
	private volatile String user;
	private volatile String pass;
	private volatile int frameMillis = 200;
	private final Map<String, AtomicInteger> served = new ConcurrentHashMap<>();

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public WebcamStandIn start(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(MJPEG, guarded(this::mjpeg));
		http.createContext(JPEG, guarded(ex -> send(ex, "image/jpeg", frame())));
		http.createContext(HTML, guarded(ex -> send(ex, "text/html; charset=utf-8", ("<html><head><title>Webcam</title></head><body>"
				+ "<h1>Webcam stand-in</h1><img src=\"image.jpg\" alt=\"frame\"></body></html>").getBytes(StandardCharsets.UTF_8))));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "webcam-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		running = true;
		http.start();
		return this;
	}

	/** Ends open streams and stops the server. */
	public void stop() {
		running = false;
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** e.g. url(WebcamStandIn.MJPEG) */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** Requires this Basic login from now on; a null user serves without one. */
	public WebcamStandIn login(String user, String pass) {
		this.pass = pass;
		this.user = user;
		return this;
	}

	public WebcamStandIn frameMillis(int millis) {
		frameMillis = millis;
		return this;
	}

	/** Requests answered with 200 on this path. */
	public int requests(String path) {
		AtomicInteger n = served.get(path);
		return n == null ? 0 : n.get();
	}

	private HttpHandler guarded(HttpHandler handler) {
		return ex -> {
			try {
				String u = user;
				String expected = u == null ? null
						: "Basic " + Base64.getEncoder().encodeToString((u + ":" + pass).getBytes(StandardCharsets.UTF_8));
				if (expected != null && !expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"webcam\"");
					ex.sendResponseHeaders(401, -1);
					return;
				}
				served.computeIfAbsent(ex.getHttpContext().getPath(), p -> new AtomicInteger()).incrementAndGet();
				handler.handle(ex);
			} finally {
				ex.close();
			}
		};
	}

	private void mjpeg(HttpExchange ex) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		try {
			while (running) {
				byte[] jpeg = frame();
				out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(frameMillis);
			}
		} catch (IOException | InterruptedException e) {
			// the client went away or the server stopped
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/** Paints a frame, its hue going round every 5 seconds, as a JPEG (well under the 40100 bytes a stream reader marks). */
	byte[] frame() throws IOException {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(System.currentTimeMillis() % 5000 / 5000f, 0.6f, 0.8f));
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** java standin.WebcamStandIn [port [user pass]]: runs until killed. */
	public static void main(String[] args) throws IOException {
		WebcamStandIn cam = new WebcamStandIn();
		if (args.length > 2) {
			cam.login(args[1], args[2]);
		}
		cam.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("webcam on " + cam.url(MJPEG) + ", " + cam.url(JPEG) + ", " + cam.url(HTML)
				+ (args.length > 2 ? " (login " + args[1] + ")" : " (no login)"));
	}
}
