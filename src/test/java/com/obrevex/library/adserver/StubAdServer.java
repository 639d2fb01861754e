/*
 * Serves HTTP for the tests with the JDK's HttpServer. Each request path is answered first from
 * the extra map, then from a file under stubs/adserver, and otherwise with 404. start must be
 * called before any request. stop shuts the server down at once and empties extra, so files put
 * there by one test don't reach the next.
 */
package com.obrevex.library.adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The ad server's stand-in for the tests: stubs/adserver on 127.0.0.1:18642 (adserver.url in pom.xml),
 *  and the files a test puts in extra (path -> text). */
public class StubAdServer {
	public static final Map<String, String> extra = new HashMap<String, String>();
	private static HttpServer server;

	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18642), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File("stubs/adserver", path);
			// extra is checked before the file system, so a test can replace a served file by
			// putting the same path in extra.
			byte[] body = extra.containsKey(path) ? extra.get(path).getBytes(StandardCharsets.UTF_8)
					: file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public static void stop() {
		if (server != null) server.stop(0);
		server = null;
		extra.clear();
	}
}
