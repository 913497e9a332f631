/*
 * Port 0 picks a free loopback port; stop() leaves the JVM's proxy settings in place, so only a
 * newer ComicSite moves them, as AppTest does after a stop.
 */
package webcomic;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the comic's web site, which can't be had here: an HTTP server on this machine that
 * serves the files of a folder, "/" being its index.html, with the query ignored. Starting it
 * points the JVM's http.proxyHost and http.proxyPort settings at it, so the app's requests for
 * the site's hosts reach it as a proxy, with the site's URLs left as they are.
 */
public class ComicSite implements HttpHandler {

	private final File root;
	private final HttpServer server;

	public ComicSite(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path.endsWith("/") ? path + "index.html" : path);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.sendResponseHeaders(200, -1);
		} else {
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
		exchange.close();
	}
}
