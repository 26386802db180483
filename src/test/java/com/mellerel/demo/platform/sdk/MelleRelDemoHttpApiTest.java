/*
 * Exercises MelleRelDemoHttpApi and MelleRelHttpApi against an HttpServer on a free loopback port.
 * The server records every request and answers with fixed JSON, plain text or a 500, depending on
 * the path. The callback collects the answers that the main looper delivers, and await drives that
 * looper. The tests compare the recorded requests with what was sent.
 */
package com.mellerel.demo.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelHttpApi.MelleRelHttpMethod;
import com.mellerel.framework.MelleRelManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// send / sendSync / cancelHttp against a loopback server; MelleRelHttpApi's url list
@RunWith(RobolectricTestRunner.class)
public class MelleRelDemoHttpApiTest {
	// one request as the server saw it: method, path, query, form body, header X-Test
	static class Req {
		String method, path, header;
		Map<String, String> query, body;
	}

	private HttpServer server;
	private String base;
	/**
	 * Synchronized because the server's handler threads add to it while the test thread reads it.
	 */
	private final List<Req> reqs = Collections.synchronizedList(new ArrayList<Req>());
	private final List<JSONObject> answers = new ArrayList<JSONObject>();
	private final IHttpRequestJsonCallBack cb = new IHttpRequestJsonCallBack() {
		@Override
		public void callBack(JSONObject json) {
			answers.add(json);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.query = form(ex.getRequestURI().getRawQuery());
			r.body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			r.header = ex.getRequestHeaders().getFirst("X-Test");
			reqs.add(r);
			// /err answers 500 with the JSON body, and /text answers 200 with a non-JSON body.
			// Every other path gets status 1 and v ok.
			int code = r.path.equals("/err") ? 500 : 200;
			byte[] out = (r.path.equals("/text") ? "plain text" : "{\"status\":1,\"v\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Splits at & and at the first =, URL-decoding both sides. A pair without = gets an empty
	 * value, so "a=1&b" gives {a=1, b=}, and null or empty input gives an empty map.
	 */
	private static Map<String, String> form(String s) throws java.io.UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p.length > 1 ? p[1] : "", "UTF-8"));
			}
		}
		return m;
	}

	/**
	 * Takes alternating keys and values; an odd count makes kv[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Binds a free loopback port and closes it at once, so a connection to the returned URL is
	 * expected to be refused.
	 */
	private static String refusedUrl() throws Exception {
		ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		return "http://127.0.0.1:" + port + "/json";
	}

	// runs the main looper until n answers came (bounded), then a little more for extra ones
	private void await(int n) throws InterruptedException {
		for (int i = 0; i < 200 && answers.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(n, answers.size());
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// %032x with a positive BigInteger gives lowercase hex padded to 32 digits, which keeps
		// leading zero bytes.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void sendGetAndPostPassParamsAndHeadersAndGiveTheJson() throws Exception {
		MelleRelDemoHttpApi api = new MelleRelDemoHttpApi();
		api.send(MelleRelHttpMethod.GET, base + "/json", map("X-Test", "h1"), map("a", "1"), cb);
		await(1);
		api.send(MelleRelHttpMethod.POST, base + "/json", map("X-Test", "h2"), map("b", "2"), cb);
		await(2);
		assertEquals("ok", answers.get(0).getString("v"));
		assertEquals(1, answers.get(1).getInt("status"));
		Req get = reqs.get(0), post = reqs.get(1);
		assertEquals("GET", get.method);
		assertEquals(map("a", "1"), get.query);
		assertEquals("h1", get.header);
		assertEquals("POST", post.method);
		assertEquals(map("b", "2"), post.body);
		assertTrue(post.query.isEmpty());
		assertEquals("h2", post.header);
	}

	@Test
	public void signKeyGivesSignOfSortedParamsInQueryAndBody() throws Exception {
		MelleRelDemoHttpApi api = new MelleRelDemoHttpApi();
		// The expected sign is the MD5 of the params sorted by key and joined as k=v with &, with
		// the sign_key value appended. Here c, a, b become a=1&b=2&c=3 plus KEY, and sign_key
		// itself is not sent.
		String sign = md5("a=1&b=2&c=3KEY");
		api.send(MelleRelHttpMethod.GET, base + "/json", map("c", "3", "a", "1", "sign_key", "KEY", "b", "2"), cb);
		await(1);
		api.send(MelleRelHttpMethod.POST, base + "/json", map("c", "3", "a", "1", "sign_key", "KEY", "b", "2"), cb);
		await(2);
		assertEquals(map("a", "1", "b", "2", "c", "3", "sign", sign), reqs.get(0).query);
		assertEquals(map("a", "1", "b", "2", "c", "3", "sign", sign), reqs.get(1).body);
	}

	@Test
	public void notJsonHttpErrorRefusedAndCancelled() throws Exception {
		MelleRelDemoHttpApi api = new MelleRelDemoHttpApi();
		api.send(MelleRelHttpMethod.GET, base + "/text", null, cb);
		await(1);
		// A 200 answer that is not JSON gives ERROR_HTTP_JSON. The 500 and the refused call below
		// both give ERROR_HTTP with a non-empty desc.
		assertEquals(ErrorCode.ERROR_HTTP_JSON, answers.get(0).getInt("status"));
		api.send(MelleRelHttpMethod.POST, base + "/err", map("a", "1"), cb);
		await(2);
		api.send(MelleRelHttpMethod.GET, refusedUrl(), null, cb);
		await(3);
		for (JSONObject failed : answers.subList(1, 3)) {
			assertEquals(ErrorCode.ERROR_HTTP, failed.getInt("status"));
			assertFalse(failed.optString("desc").isEmpty());
		}
		// cancelled while the answer waits for the main looper: no callback
		api.send(MelleRelHttpMethod.GET, base + "/json", null, cb);
		// The refused call never reached the server, so reqs holds /text and /err. A third entry
		// shows the new request arrived, and its answer then waits for the main looper.
		for (int i = 0; i < 200 && reqs.size() < 3; i++) {
			Thread.sleep(20);
		}
		assertEquals(3, reqs.size());
		api.cancelHttp();
		// await(3) asserts that cancelHttp dropped the pending answer, since a fourth answer would
		// fail the count.
		await(3);
	}

	@Test
	public void sendSyncSendsTheGivenUrlAndParamsWithData() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// sendSync needs MelleRelManager initialized, because the form body gains a data field
		// holding the Base64 of getDeviceData().
		MelleRelManager.getInstance().init(activity);
		MelleRelDemoHttpApi api = new MelleRelDemoHttpApi();
		JSONObject json = api.sendSync(MelleRelHttpMethod.POST, base + "/json", map("a", "1"));
		assertEquals("ok", json.getString("v"));
		Req r = reqs.get(0);
		assertEquals("/json", r.path);
		String data = Base64.getEncoder().encodeToString(MelleRelManager.getInstance().getDeviceData().getBytes(StandardCharsets.UTF_8));
		assertEquals(map("a", "1", "data", data), r.body);
		// a refused call gives the ERROR_HTTP object
		json = api.sendSync(MelleRelHttpMethod.GET, refusedUrl(), map("a", "1"));
		assertEquals(ErrorCode.ERROR_HTTP, json.getInt("status"));
	}

	@Test
	public void urlListGoesToTheNextUrlWhenRefusedAndCallsBackOnce() throws Exception {
		new MelleRelHttpApi().send(MelleRelHttpMethod.POST, new String[] {refusedUrl(), base + "/json"}, map("a", "1"), cb);
		await(1);
		assertEquals("ok", answers.get(0).getString("v"));
		// A single recorded request shows that the refused first URL never reached the server and
		// the second was sent once, with one callback.
		assertEquals(1, reqs.size());
		assertEquals(map("a", "1"), reqs.get(0).body);
	}
}
