/*
 * Runs the SDK manager and HttpRequestUtil against a local HTTP server on a free loopback port,
 * which the pdsdk.server property points to before init. Callbacks arrive on the SDK's thread, so
 * one object records each as text in a queue. next() takes the answers in call order, pairing each
 * request with its expected answer.
 */
package com.melderel.mobile.powerdogframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PdSdkManagerTest {

	private HttpServer server;
	private String base;
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	private final Answers callback = new Answers();

	/** Callbacks come on the SDK's own thread: each answer is queued for the test to wait on. */
	private class Answers implements PdRegisterCallback, PdLoginCallback, PdPayCallback, ValidateOrderPaymentCallback {
		public void onRegisterSuccess(String playerId) { answers.add("registered " + playerId); }
		public void onRegisterFails(int responseCode) { answers.add("register " + responseCode); }
		public void onLoginSuccess(String playerId) { answers.add("logged in " + playerId); }
		public void onLoginFails(int responseCode) { answers.add("login " + responseCode); }
		public void onPaySuccess() { answers.add("paid"); }
		public void onPayFails(int responseCode) { answers.add("pay " + responseCode); }
		public void onError(int responseCode) { answers.add("error " + responseCode); }
	}

	@Before
	public void startServer() throws IOException {
		server = SdkServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("pdsdk.server", base);
		PdSdkManager.init("sid", "key");
		PdSdkManager.setDebug(true);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String next() throws InterruptedException {
		// Waits at most 10 s and gives null on timeout, so a missing callback fails the assert
		// instead of hanging.
		return answers.poll(10, TimeUnit.SECONDS);
	}

	private static PdPlayer player(String email) {
		PdPlayer player = new PdPlayer();
		player.userName = "ann";
		player.email = email;
		player.password = "pw";
		return player;
	}

	private static PdPlayerLogin login(String password) {
		PdPlayerLogin login = new PdPlayerLogin();
		// The server compares the user name exactly with the registered "ann", so "logged in 1"
		// shows the SDK trims these spaces before sending.
		login.setUserName(" ann ");
		login.setPassword(password);
		return login;
	}

	private static PdOrder order(String cpOrderId) {
		PdOrder order = new PdOrder();
		order.cpOrderId = cpOrderId;
		order.gameId = "9";
		order.amount = java.math.BigDecimal.ONE;
		return order;
	}

	@Test
	public void registerDuplicateThenLogin() throws InterruptedException {
		PdSdkManager.getInstance().register(player("ann@example.com"), callback);
		// The first player gets id 1, the server's player count plus one.
		assertEquals("registered 1", next());
		PdSdkManager.getInstance().register(player("ann@example.com"), callback);
		// The server answers message "1" both here and for a bad login. The SDK maps it by action:
		// to ERR_NO_DUP_EMAIL here and ERR_NO_LOGIN_FAILS below.
		assertEquals("register " + PdSdkManager.ERR_NO_DUP_EMAIL, next());
		PdSdkManager.getInstance().login(login("pw"), callback);
		assertEquals("logged in 1", next());
		PdSdkManager.getInstance().login(login("wrong"), callback);
		assertEquals("login " + PdSdkManager.ERR_NO_LOGIN_FAILS, next());
	}

	@Test
	public void payIsUnpaidAndFound() throws InterruptedException {
		PdSdkManager.getInstance().pay(order("c1"), callback);
		// pay records c1 on the server yet answers unpaid, which the SDK reports as
		// ERR_NO_INSUFFICIENT_BALANCE.
		assertEquals("pay " + PdSdkManager.ERR_NO_INSUFFICIENT_BALANCE, next());
		PdSdkManager.getInstance().validateOrderPayment(order("c1"), callback);
		// find answers "1" for an order it recorded and "2" for one it never saw. These give
		// FAIL_ORDER_NOT_PAYMENT and FAIL_ORDER_NOT_FIND.
		assertEquals("pay " + PdSdkManager.FAIL_ORDER_NOT_PAYMENT, next());
		PdSdkManager.getInstance().validateOrderPayment(order("c2"), callback);
		assertEquals("pay " + PdSdkManager.FAIL_ORDER_NOT_FIND, next());
		// The longer context takes /payment_sandbox/find from the server's handler, so the next
		// lookup gets message "0", which maps to ERR_NO_UNKNOW_ERROR.
		server.createContext("/payment_sandbox/find", exchange -> {
			byte[] body = "{\"success\":false,\"message\":\"0\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		PdSdkManager.getInstance().validateOrderPayment(order("c1"), callback);
		assertEquals("pay " + PdSdkManager.ERR_NO_UNKNOW_ERROR, next());
	}

	@Test
	public void noServerGives501() throws InterruptedException {
		// With nothing listening, each call reports 501: through onError for validateOrderPayment
		// and through the fail callback for the others.
		server.stop(0);
		PdSdkManager.getInstance().register(player("ann@example.com"), callback);
		assertEquals("register 501", next());
		PdSdkManager.getInstance().login(login("pw"), callback);
		assertEquals("login 501", next());
		PdSdkManager.getInstance().pay(order("c1"), callback);
		assertEquals("pay 501", next());
		PdSdkManager.getInstance().validateOrderPayment(order("c1"), callback);
		assertEquals("error 501", next());
	}

	@Test
	public void getHelpersParseJson() throws Exception {
		server.createContext("/json/", exchange -> {
			// The array path gets [1,2]; any other path gets an object with a = 1 and q echoing
			// the raw query.
			byte[] body = (exchange.getRequestURI().getPath().endsWith("array") ? "[1,2]" : "{\n\"a\": 1,\n\"q\": \"" + exchange.getRequestURI().getRawQuery() + "\"\n}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("k", "v w");
		// The argument map goes into the query form-encoded, so "v w" arrives as v+w.
		assertEquals("k=v+w", HttpRequestUtil.getJsonObjectResult(base + "/json/object", args).getString("q"));
		assertEquals(1, HttpRequestUtil.getJsonObjectResult(base + "/json/object").getInt("a"));
		assertEquals(2, HttpRequestUtil.getJsonArrayResult(base + "/json/array").length());
		// A 404 gives null from the one-argument helpers.
		assertNull(HttpRequestUtil.getJsonObjectResult(base + "/json/missing"));
		assertNull(HttpRequestUtil.getJsonArrayResult(base + "/json/missing"));
		try {
			// With a null argument map, the same 404 throws SdkServerException instead of
			// returning null.
			HttpRequestUtil.getJsonObjectResult(base + "/json/missing", null);
			fail();
		} catch (SdkServerException e) {
		}
	}
}
