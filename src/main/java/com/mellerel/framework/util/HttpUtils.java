/*
 * An HTTP client over HttpURLConnection whose requests yield a JSON object. send() runs request()
 * on a new daemon thread and posts the outcome to the main looper. There the callback gets one of
 * onCancelled, onFailure or onSuccess. sendSync() runs the same request() on the caller's thread.
 * request() builds the url and form body from RequestParams. Status 400 and above, and any I/O or
 * runtime error, become an HttpException. parse() turns the body into a JSON object or null.
 */
package com.mellerel.framework.util;

import android.os.Handler;
import android.os.Looper;

import com.mellerel.framework.util.exception.HttpException;
import com.mellerel.framework.util.http.HttpHandler;
import com.mellerel.framework.util.http.RequestParams;
import com.mellerel.framework.util.http.callback.RequestCallBack;
import com.mellerel.framework.util.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/** Plain HttpURLConnection client: GET (query string) or POST (form body), JSON answers. */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private final int mTimeout;

	public HttpUtils(int timeoutMs) {
		// A zero or negative timeout becomes 0, which HttpURLConnection takes as no timeout. For
		// example, -5 becomes 0.
		mTimeout = timeoutMs > 0 ? timeoutMs : 0;
	}

	/** Runs the request on a worker thread; the callback is called once, on the main looper. */
	public HttpHandler<JSONObject> send(final String method, final String url, final RequestParams params, final RequestCallBack<JSONObject> callBack) {
		final HttpHandler<JSONObject> handler = new HttpHandler<JSONObject>();
		// Bound to the main looper whatever thread calls send, so the callback always runs on the
		// main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				HttpException error = null;
				// A cancel() before the worker starts skips the network call. The post below still
				// runs, so the callback learns of the cancel.
				if (!handler.isCancelled()) {
					try {
						// A non-JSON answer leaves result null with no error, so the callback gets
						// onSuccess(null).
						result = request(method, url, params);
					} catch (HttpException e) {
						error = e;
					}
				}
				final JSONObject fResult = result;
				final HttpException fError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// cancelled is checked here, so a cancel() while in flight wins
						if (callBack == null) {
							return;
						}
						if (handler.isCancelled()) {
							callBack.onCancelled();
						} else if (fError != null) {
							callBack.onFailure(fError, fError.getMessage());
						} else {
							callBack.onSuccess(fResult);
						}
					}
				});
			}
		}, "MelleRelHttp");
		// A daemon thread, so an in-flight request does not keep the JVM from exiting.
		worker.setDaemon(true);
		worker.start();
		// The handle only sets a flag. A connection already open runs to its end.
		return handler;
	}

	/** Same request on the calling thread: the parsed answer, or null when it is not JSON. */
	public <T> T sendSync(String method, String url, RequestParams params, Class<T> type) throws HttpException {
		JSONObject obj = request(method, url, params);
		// type.cast throws ClassCastException if the parsed object is not an instance of type.
		return obj == null ? null : type.cast(obj);
	}

	private JSONObject request(String method, String url, RequestParams params) throws HttpException {
		if (params == null) {
			params = new RequestParams();
		}
		// A null method means GET, and the method is upper-cased, so "post" works. Any method
		// other than POST sends no body.
		String m = method == null ? "GET" : method.toUpperCase(Locale.US);
		boolean hasBody = "POST".equals(m);
		String query = encode(params.getQueryStringParams());
		String body = encode(params.getBodyParams());
		// Example: GET with query a=1 and body b=2 requests a=1&b=2.
		if (!hasBody && body.length() > 0) {
			// no body for GET: the body params join the query string
			query = query.length() == 0 ? body : query + "&" + body;
		}
		String fullUrl = url;
		if (query.length() > 0) {
			// Joins with "?", or with "&" when the url already has one. Url X?k=v with query a=1
			// gives X?k=v&a=1.
			fullUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mTimeout);
			conn.setRequestMethod(m);
			conn.setUseCaches(false);
			// Headers are set before the Content-Type check below, so a caller's own Content-Type
			// is kept.
			for (Map.Entry<String, String> h : params.getHeaders()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (hasBody) {
				byte[] data = body.getBytes(StandardCharsets.UTF_8);
				if (conn.getRequestProperty("Content-Type") == null) {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				conn.setDoOutput(true);
				// The length is counted in UTF-8 bytes, not characters, and is fixed up front so
				// the body is streamed without chunking.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Any status below 400, not just 200, has its body read and parsed.
			if (code >= 400) {
				MelleRelLog.e(TAG, m + " " + url + " -> HTTP " + code);
				// HttpException is a checked Exception but neither an IOException nor a
				// RuntimeException, so the catch below lets it through with its code intact.
				throw new HttpException(code, "HTTP " + code + " " + conn.getResponseMessage());
			}
			// readStream closes the input stream itself.
			return parse(FileUtil.readStream(conn.getInputStream()));
		} catch (IOException | RuntimeException e) {
			MelleRelLog.e(TAG, m + " " + url + " -> " + e);
			// I/O and runtime errors become an HttpException with status code 0. String.valueOf
			// turns a null message into "null".
			throw new HttpException(String.valueOf(e.getMessage()), e);
		} finally {
			if (conn != null) {
				// Runs on every path, success or exception.
				conn.disconnect();
			}
		}
	}

	private static JSONObject parse(String text) {
		// Only text that starts with "{" after trimming is parsed. An empty body, a JSON array or
		// HTML gives null without an error log.
		if (!text.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(text.trim());
		} catch (JSONException e) {
			MelleRelLog.e(TAG, "not JSON: " + e.getMessage());
			return null;
		}
	}

	/**
	 * URL-encodes each key and value as UTF-8 and joins the pairs with "&" in list order. {("a
	 * b","1"),("c","&")} gives a+b=1&c=%26, and an empty list gives an empty string. RequestParams
	 * never stores a null value, so URLEncoder gets no null from it.
	 */
	private static String encode(List<Map.Entry<String, String>> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> p : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
		return sb.toString();
	}
}
