// Stand-in for the game SDK framework's server, written for this project.
// A small HTTP server on loopback (JDK com.sun.net.httpserver) that answers
// GetOrderId (order ids), LoginVerify (login tickets) and Other (coin balance and coin payment).
package com.mellerel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MelleRelServer {
	private final HttpServer server;
	private final ExecutorService pool;
	private final String path;
	// order id -> amount (yuan), orders already paid, open id -> coins
	private final Map<String, Integer> orders = new HashMap<String, Integer>();
	private final Set<String> taken = new HashSet<String>();
	private final Map<String, Integer> coins = new HashMap<String, Integer>();
	private long counter = 0;

	private MelleRelServer(HttpServer server, ExecutorService pool, String path) {
		this.server = server;
		this.pool = pool;
		this.path = path;
	}

	/** Starts a server for a base like "http://127.0.0.1:18090/osdk/" (UncheckedIOException when the port is taken). */
	public static MelleRelServer start(String base) {
		URI uri = URI.create(base);
		String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ExecutorService pool = Executors.newFixedThreadPool(4);
		final MelleRelServer s = new MelleRelServer(http, pool, path);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Test hook: gives coins to an open id. */
	public synchronized void addCoins(String openId, int n) {
		coins.put(openId, coins(openId) + n);
	}

	public synchronized int coins(String openId) {
		Integer c = coins.get(openId);
		return c == null ? 0 : c;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String p = ex.getRequestURI().getPath();
			String name = p.startsWith(path) ? p.substring(path.length()) : "";
			Map<String, String> params = parseForm(readBody(ex.getRequestBody()));
			JSONObject answer;
			if ("GetOrderId".equals(name)) {
				answer = getOrderId(params);
			} else if ("LoginVerify".equals(name)) {
				answer = loginVerify(params);
			} else if ("Other".equals(name)) {
				answer = other(params);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private synchronized JSONObject getOrderId(Map<String, String> params) throws Exception {
		int amount;
		try {
			amount = Integer.parseInt(params.get("amount").trim());
		} catch (Exception e) {
			return refuse("bad amount");
		}
		if (amount <= 0) {
			return refuse("bad amount");
		}
		counter++;
		String orderId = "MR" + System.currentTimeMillis() + "_" + counter;
		orders.put(orderId, amount);
		return ok(new JSONObject().put("order_id", orderId));
	}

	private JSONObject loginVerify(Map<String, String> params) throws Exception {
		String ticket = params.get("ticket");
		String openId;
		String token;
		try {
			JSONObject t = decode(ticket);
			JSONObject login = new JSONObject(t.getString("login_param"));
			openId = login.optString("openId", "");
			token = login.optString("accessToken", "");
		} catch (Exception e) {
			return refuse("bad ticket");
		}
		if (openId.isEmpty() || token.isEmpty()) {
			return refuse("no open id or token");
		}
		return ok(new JSONObject().put("uid", "u_" + openId).put("ticket", ticket));
	}

	private synchronized JSONObject other(Map<String, String> params) throws Exception {
		JSONObject p;
		try {
			p = decode(params.get("params"));
		} catch (Exception e) {
			return refuse("bad params");
		}
		String orderId = p.optString("orderId", "");
		Integer amount = orders.get(orderId);
		if (amount == null) {
			return refuse("unknown order");
		}
		int need = amount * 10;
		String openId = p.optString("openId", "");
		int have = coins(openId);
		if ("1".equals(p.optString("isQuery", ""))) {
			JSONObject r = new JSONObject();
			r.put("status", have >= need ? 1 : 0);
			r.put("msg", have >= need ? "ok" : "not enough coins");
			r.put("data", new JSONObject().put("amount", have));
			return r;
		}
		if (taken.contains(orderId)) {
			return refuse("order already paid");
		}
		if (have < need) {
			return refuse("not enough coins");
		}
		coins.put(openId, have - need);
		taken.add(orderId);
		return ok(new JSONObject());
	}

	private static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("status", 1).put("msg", "ok").put("data", data);
	}

	private static JSONObject refuse(String msg) throws Exception {
		return new JSONObject().put("status", 0).put("msg", msg);
	}

	// Base64 (standard alphabet) of UTF-8 JSON; a '+' may arrive as a space
	private static JSONObject decode(String b64) throws Exception {
		byte[] raw = Base64.getDecoder().decode(b64.trim().replace(' ', '+'));
		return new JSONObject(new String(raw, StandardCharsets.UTF_8));
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(urlDecode(k), urlDecode(v));
		}
		return m;
	}

	// a malformed escape keeps the raw text (the call then gets a refusal)
	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
