/*
 * Parses JSON text into a map of its top-level keys, in the order org.json's keys() yields them,
 * and writes it back through org.json; nested objects and arrays stay org.json values.
 */
package com.mellerel.framework.util.json;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;

/** A JSON object as a map; nested objects / arrays stay org.json values. */
public class JSONObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	public JSONObject(String json) throws JSONException {
		super();
		org.json.JSONObject obj = new org.json.JSONObject(json);
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			put(key, obj.get(key));
		}
	}

	@Override
	public String toString() {
		return new org.json.JSONObject(this).toString();
	}
}
