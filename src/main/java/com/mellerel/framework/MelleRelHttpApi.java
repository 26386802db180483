/*
 * Adds a fallback send over a list of urls on top of the inherited single-url send. Each try
 * passes one url and a wrapping callback to the inherited send. The answer then decides whether to
 * try the next url or hand the answer to the caller.
 */
package com.mellerel.framework;

import com.mellerel.demo.platform.sdk.MelleRelDemoHttpApi;

import java.util.Map;

import org.json.JSONObject;

public class MelleRelHttpApi extends MelleRelDemoHttpApi {
	public enum MelleRelHttpMethod {
		GET, POST;

		/**
		 * Returns the constant's name, "GET" or "POST", as the method string.
		 */
		public String toHttpMethod() {
			return name();
		}
	}

	// tries the urls in turn while the answer is an http failure; calls back once
	public void send(final MelleRelHttpMethod method, final String[] urls, final Map<String, String> params, final IHttpRequestJsonCallBack callBack) {
		// urls must hold at least one entry; an empty array makes urls[0] throw
		// ArrayIndexOutOfBoundsException.
		send(method, urls, 0, params, callBack);
	}

	private void send(final MelleRelHttpMethod method, final String[] urls, final int index, final Map<String, String> params, final IHttpRequestJsonCallBack callBack) {
		send(method, urls[index], params, new IHttpRequestJsonCallBack() {
			@Override
			public void callBack(JSONObject json) {
				// Only status ERROR_HTTP moves on, and only while a url is left. With three urls
				// and failures on the first two, the third is tried and its answer is passed on
				// whatever it is. Any other status, success included, ends the chain at once.
				if (json.optInt("status") == ErrorCode.ERROR_HTTP && index + 1 < urls.length) {
					send(method, urls, index + 1, params, callBack);
				} else if (callBack != null) {
					callBack.callBack(json);
				}
			}
		});
	}
}
