/*
 * Serves the SDK's form posts on loopback under /payment/ and /payment_sandbox/, with one handler
 * whose synchronized handle guards the in-memory players and orders. Each request must carry sign
 * equal to the hex MD5 of apiKey, "%" and apiId. A /pay call only records the cpOrderId and
 * answers unsuccessful, so a later /find on that order answers message "1".
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the SDK's payment and account server, which is not rebuilt: it answers the SDK's
 * form posts on loopback, keeps players and orders in memory, and its billing always answers
 * unpaid. Start it with the port as its argument.
 */
public class SdkServer implements HttpHandler {

	private final Map<String, String[]> players = new HashMap<String, String[]>();
	private final Set<String> orders = new HashSet<String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("SDK server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		SdkServer handler = new SdkServer();
		server.createContext("/payment_sandbox/", handler);
		server.createContext("/payment/", handler);
		server.start();
		return server;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String reply = answer(path.substring(path.lastIndexOf('/')), form);
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private String answer(String action, Map<String, String> form) {
		if (!md5(form.get("apiKey") + "%" + form.get("apiId")).equals(form.get("sign"))) {
			return fails("/find".equals(action) ? "3" : "0");
		}
		switch (action) {
		case "/register":
			if (players.containsKey(form.get("email"))) {
				return fails("1");
			}
			String playerId = String.valueOf(players.size() + 1);
			players.put(form.get("email"), new String[] { playerId, form.get("userName"), form.get("password") });
			return "{\"success\":true,\"result\":\"" + playerId + "\"}";
		case "/login":
			for (String[] player : players.values()) {
				if (player[1].equals(form.get("useName")) && player[2].equals(form.get("password"))) {
					return "{\"success\":true,\"result\":\"" + player[0] + "\"}";
				}
			}
			return fails("1");
		case "/pay":
			orders.add(form.get("cpOrderId"));
			return fails("1");
		case "/find":
			return fails(orders.contains(form.get("cpOrderId")) ? "1" : "2");
		}
		return null;
	}

	private static String fails(String message) {
		return "{\"success\":false,\"message\":\"" + message + "\"}";
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
