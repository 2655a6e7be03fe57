/*
 * Stand-in for the game server (plain stand-in: no game rules, it only hands out files); written
 * from this project's use. Runs on the JDK's HTTP server at 127.0.0.1.
 *
 * For a request to PATH (the query plays no part) it answers, in this order:
 *   - the file <dataDir>/PATH itself, as it is (downloads: card images, TMX maps); a
 *     "Range: bytes=N-" request gets the bytes from N on;
 *   - the file <dataDir>/PATH.json (e.g. /mail/list -> <dataDir>/mail/list.json);
 *   - {"status":0}.
 * Like a servlet container it opens a session for a request that carries no JSESSIONID cookie of
 * its own and hands it over in a Set-Cookie header. Each request is printed (method, path, query,
 * session, body) and kept in getRequests().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {

	private static final Pattern SESSION = Pattern.compile("JSESSIONID=([^;\\s]+)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final HttpServer httpServer;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File dataDir;
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The sessions this server opened. */
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

	private GameServer(File dataDir, int port) throws IOException {
		this.dataDir = dataDir.getAbsoluteFile();
		httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		httpServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		httpServer.setExecutor(executor);
	}

	/**
	 * Starts a server answering from dataDir on 127.0.0.1:port (0: a free port).
	 */
	public static GameServer start(File dataDir, int port) throws IOException {
		final GameServer server = new GameServer(dataDir, port);
		server.httpServer.start();
		System.out.println("[game-server] " + server.getUrl() + " answering from " + server.dataDir);
		return server;
	}

	/** The server URL to give the client's lom.server.url setting. */
	public String getUrl() {
		return "http://127.0.0.1:" + httpServer.getAddress().getPort();
	}

	/** The printed request lines, oldest first. */
	public List<String> getRequests() {
		return requests;
	}

	public void stop() {
		httpServer.stop(0);
		executor.shutdown();
	}

	private void answer(HttpExchange exchange) throws IOException {
		final String path = exchange.getRequestURI().getPath();
		final String query = exchange.getRequestURI().getRawQuery();
		final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);

		String session = null;
		final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			final Matcher matcher = SESSION.matcher(cookie);
			if (matcher.find() && sessions.contains(matcher.group(1))) {
				session = matcher.group(1);
			}
		}
		if (session == null) {
			synchronized (sessions) {
				session = httpServer.getAddress().getPort() + "-" + (sessions.size() + 1);
				sessions.add(session);
			}
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		}

		final String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
				+ " [" + session + "]" + (body.isEmpty() ? "" : " " + body);
		requests.add(line);
		System.out.println("[game-server] " + line);

		try {
			final File file = new File(dataDir, path);
			final File jsonFile = new File(dataDir, path + ".json");
			if (file.isFile()) {
				sendFile(exchange, file);
			} else if (jsonFile.isFile()) {
				send(exchange, 200, "application/json; charset=UTF-8", Files.readAllBytes(jsonFile.toPath()));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		final byte[] content = Files.readAllBytes(file.toPath());
		final String contentType = URLConnection.guessContentTypeFromName(file.getName());
		final String type = contentType == null ? "application/octet-stream" : contentType;
		final String range = exchange.getRequestHeaders().getFirst("Range");
		final Matcher matcher = range == null ? null : RANGE.matcher(range);
		if (matcher == null || !matcher.matches()) {
			send(exchange, 200, type, content);
			return;
		}
		final int from = Integer.parseInt(matcher.group(1));
		if (from >= content.length) {
			exchange.getResponseHeaders().add("Content-Range", "bytes */" + content.length);
			send(exchange, 416, type, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
		send(exchange, 206, type, Arrays.copyOfRange(content, from, content.length));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] content) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
		final OutputStream output = exchange.getResponseBody();
		output.write(content);
		output.close();
	}

	private static byte[] readAll(InputStream input) throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		final byte[] buf = new byte[4096];
		int num;
		while ((num = input.read(buf)) != -1) {
			output.write(buf, 0, num);
		}
		return output.toByteArray();
	}
}
