/*
 * Checks that a request made through AsyncClient reaches a local HttpServer and that the reply
 * comes back to the ResponseListener. Before each test, startServer opens a server on a free port
 * with one /user/login handler and points UrlUtils at it. The handler records the request body and
 * answers with JSON and a vtoken header. send issues the request and runs the main looper until
 * the listener fills reply.
 */
package com.bravitec.app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravitec.app.callback.ResponseListener;
import com.bravitec.app.net.AsyncClient;
import com.draralor.vitaphone.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request sent through AsyncClient and HttpManager, as the app joins them, to a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

	private HttpServer server;
	/**
	 * Written on the server's handler thread and read by the test after send returns.
	 */
	private String lastBody;
	/**
	 * Index 0 holds the listener's code and index 1 its data; a null code means no reply has come
	 * yet.
	 */
	private final Object[] reply = new Object[2];

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the base url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/user/login", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			lastBody = body.toString("UTF-8");
			byte[] out = "{\"code\":\"0\",\"data\":{\"pid\":7}}".getBytes("UTF-8");
			// The first test expects this header's value to end up in TokenStore.
			exchange.getResponseHeaders().add("vtoken", "t-1");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		UrlUtils.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void send(int type, int urlId, Map<String, String> params) throws Exception {
		ResponseListener listener = (code, data, id, connectionId) -> {
			reply[0] = code;
			reply[1] = data;
		};
		new AsyncClient(listener) {
			void go() {
				request(type, urlId, true, params);
			}
		}.go();
		long end = System.currentTimeMillis() + 10000;
		while (reply[0] == null && System.currentTimeMillis() < end) {
			// Each pass runs the tasks queued on the main looper, then sleeps 20 ms. After 10 s
			// the loop gives up, and the asserts then fail on the null code.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void postReachesServerAndListenerGetsReply() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("account", "13800000000");
		send(2, R.string.login, params);

		assertEquals(0, reply[0]);
		assertEquals("{\"pid\":7}", reply[1].toString());
		// The body is checked for the form field name and its value, not for one exact encoding.
		assertTrue(lastBody.contains("name=\"account\"") && lastBody.contains("13800000000"));
		assertEquals("t-1", TokenStore.getToken());
	}

	@Test
	public void notFoundReachesListenerAs1003() throws Exception {
		// Only the /user/login context exists, so this request is expected to get a not-found
		// reply, which the listener should see as code 1003 with null data.
		send(1, R.string.register, null);

		assertEquals(1003, reply[0]);
		assertEquals(null, reply[1]);
	}
}
