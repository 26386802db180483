/*
 * Collects headers, query parameters and body parameters as ordered lists of name/value pairs.
 * HttpUtils.request reads them back to build the headers, url and form body. Duplicate names are
 * kept in the order added, so the same key can be sent twice.
 */
package com.mellerel.framework.util.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Headers, query string and form body of a request, in insertion order. */
public class RequestParams {
	/**
	 * Entries are immutable, so to change a value a caller must add another pair, and then both
	 * are sent.
	 */
	private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, String>> queryParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, String>> bodyParams = new ArrayList<Map.Entry<String, String>>();

	public void addHeader(String name, String value) {
		add(headers, name, value);
	}

	public void addQueryStringParameter(String name, String value) {
		add(queryParams, name, value);
	}

	public void addBodyParameter(String name, String value) {
		add(bodyParams, name, value);
	}

	/**
	 * The getters return the live lists, not copies, so a caller's changes show up in the next
	 * request.
	 */
	public List<Map.Entry<String, String>> getHeaders() {
		return headers;
	}

	public List<Map.Entry<String, String>> getQueryStringParams() {
		return queryParams;
	}

	public List<Map.Entry<String, String>> getBodyParams() {
		return bodyParams;
	}

	private static void add(List<Map.Entry<String, String>> list, String name, String value) {
		if (name != null) {
			// A null name drops the pair silently. A null value becomes an empty string, so
			// addBodyParameter("k", null) sends k=.
			list.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value == null ? "" : value));
		}
	}

	@Override
	public String toString() {
		return "headers=" + headers + " query=" + queryParams + " body=" + bodyParams;
	}
}
