/*
 * Stand-in for the JCDecaux stations API, which no run or test here may reach: a small HTTP server
 * on this machine. GET /vls/v1/stations?contract=NAME&apiKey=KEY answers with the JSON array of
 * that contract's stations, taken from a data file (stations.json beside this file, one station a
 * line) that is read again at each request. An unknown contract or a missing key gets an error
 * status and no stations.
 *
 * Start it alone, from the project's folder: java stubs/jcdecaux/StationsServer.java [port] (8080 by default)
 * The app finds it through the system property jcdecaux.url, e.g. http://localhost:8080
 */
package jcdecaux;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationsServer {

	/** The data file, from the project's folder. */
	public static final String DATA = "stubs/jcdecaux/stations.json";

	private final HttpServer server;

	public StationsServer(int port, final File datos) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/vls/v1/stations", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				String contract = query.get("contract");
				if (query.get("apiKey") == null || query.get("apiKey").isEmpty()) {
					answer(exchange, 403, "{ \"error\" : \"Unauthorized\" }");
					return;
				}
				List<String> stations = new ArrayList<String>();
				for (String line : Files.readAllLines(datos.toPath(), StandardCharsets.UTF_8)) {
					line = line.trim();
					if (line.endsWith(","))
						line = line.substring(0, line.length() - 1);
					if (line.startsWith("{") && line.contains("\"contract_name\": \"" + contract + "\""))
						stations.add(line);
				}
				if (stations.isEmpty())
					answer(exchange, 400, "{ \"error\" : \"Specified contract does not exist\" }");
				else
					answer(exchange, 200, "[" + String.join(",\n", stations) + "]");
			}
		});
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int igual = pair.indexOf('=');
				if (igual > 0)
					query.put(pair.substring(0, igual), URLDecoder.decode(pair.substring(igual + 1), StandardCharsets.UTF_8));
			}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL to give the app as jcdecaux.url. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		StationsServer server = new StationsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(DATA));
		server.start();
		System.out.println("JCDecaux stand-in at " + server.getUrl());
	}
}
