/*
 * Stand-in for the image server (images.example), which can't be had here. It listens on
 * 127.0.0.1:80; the JVM that runs the app maps images.example there through stubs/hosts.
 * GET /api/index.php answers the list of its items, newest first, at most `limit` of them, each as
 * {id, iU, iG, d, t, tE}; /pictures/ and /gifs/ serve the files that the items name.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageServer {
	private static final String BASE_URL = "http://images.example";

	private final File itemsFile;
	private HttpServer server;

	/** Serves the items of that JSON file, whose picture and GIF files lie beside it. */
	public ImageServer(File itemsFile) {
		this.itemsFile = itemsFile;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api/index.php", exchange -> {
			try {
				send(exchange, 200, "application/json", list(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				send(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/pictures/", exchange -> serveFile(exchange, "image/png"));
		server.createContext("/gifs/", exchange -> serveFile(exchange, "image/gif"));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private String list(String query) throws IOException, JSONException {
		int limit = Integer.MAX_VALUE;
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			if (parameter.startsWith("limit=")) {
				limit = Integer.parseInt(parameter.substring("limit=".length()));
			}
		}
		JSONArray data = new JSONArray(new String(Files.readAllBytes(itemsFile.toPath()), StandardCharsets.UTF_8));
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			items.add(data.getJSONObject(i));
		}
		Collections.sort(items, Comparator.comparingLong((JSONObject item) -> item.optLong("date")).reversed());
		JSONArray answer = new JSONArray();
		for (JSONObject item : items.subList(0, Math.min(limit, items.size()))) {
			JSONObject entry = new JSONObject();
			entry.put("id", item.getString("id"));
			entry.put("iU", BASE_URL + "/pictures/" + item.getString("picture"));
			entry.put("iG", BASE_URL + "/gifs/" + item.getString("gif"));
			entry.put("d", item.getLong("date"));
			entry.put("t", item.getString("t"));
			if (item.has("tE")) {
				entry.put("tE", item.getString("tE"));
			}
			answer.put(entry);
		}
		return answer.toString();
	}

	private void serveFile(HttpExchange exchange, String contentType) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(itemsFile.getParentFile(), path.substring(path.lastIndexOf('/') + 1));
		if (file.isFile()) {
			send(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", ("No such file: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
