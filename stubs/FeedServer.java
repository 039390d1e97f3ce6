/*
 * Stand-in for the classifieds site that the app reads its feed and images from, which can't be
 * reached here. It is a small HTTP server on this machine:
 * - the API path /modules/aviso/frontend/aviso_api_web.php answers with the listings data file,
 *   {"list": [...]}, read again at each request;
 * - any other path whose last part NAME names a file in stubs/images serves that image.
 * The app's URLs stay as written: the JVM's http.proxyHost and http.proxyPort point them here, so
 * each request arrives with the absolute URL as its target.
 *
 * Start: java stubs/FeedServer.java [port] [listings file], from the project's folder; port 0
 * takes a free one, the file is stubs/avisos.json by default.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {
	public static final String API_PATH = "/modules/aviso/frontend/aviso_api_web.php";
	public static final Path DEFAULT_LISTINGS = Paths.get("stubs", "avisos.json");
	private static final Path IMAGES = Paths.get("stubs", "images");

	private final HttpServer server;

	public FeedServer(int port, Path listings) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(API_PATH, exchange -> send(exchange, "application/json", listings));
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path image = IMAGES.resolve(path.substring(path.lastIndexOf('/') + 1));
			if (Files.isRegularFile(image)) {
				send(exchange, "image/png", image);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
	}

	private static void send(HttpExchange exchange, String type, Path file) throws IOException {
		byte[] body = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path listings = args.length > 1 ? Paths.get(args[1]) : DEFAULT_LISTINGS;
		FeedServer feed = new FeedServer(port, listings);
		System.out.println("Feed stand-in on http://localhost:" + feed.getPort() + API_PATH + " serving " + listings);
	}
}
