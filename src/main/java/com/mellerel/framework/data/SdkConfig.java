/*
 * Turns the config's per-plug-in parameter objects into maps of text values, kept in a lazily
 * created singleton. load() replaces the whole content, and the getters read it back.
 * MelleRelComImpl takes the current plug-in's "id" entry from here when it builds the login
 * ticket.
 */
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

// the plug-ins' params from the config's "sdk" object, by plug-in name
public class SdkConfig {
	private static SdkConfig sInstance = null;
	private final Map<String, Map<String, Object>> sdks = new HashMap<String, Map<String, Object>>();

	public static synchronized SdkConfig getInstance() {
		if (sInstance == null) {
			sInstance = new SdkConfig();
		}
		return sInstance;
	}

	public void load(JSONObject sdk) {
		// Clearing first means a plug-in missing from the new config is gone, not left over.
		sdks.clear();
		Iterator<String> names = sdk.keys();
		while (names.hasNext()) {
			String name = names.next();
			// optJSONObject gives null for an entry that is not an object, and params.keys() then
			// throws NullPointerException. Every entry must be an object.
			JSONObject params = sdk.optJSONObject(name);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString stores each value as text: the number 10 becomes "10", and a nested
				// object becomes its JSON text.
				map.put(key, params.optString(key));
			}
			sdks.put(name, map);
		}
	}

	public Map<String, Object> getMapByName(String name) {
		return sdks.get(name);
	}

	public String getSdkIdByName(String name) {
		// For an unknown name, sdks.get returns null, and this throws NullPointerException.
		return (String) sdks.get(name).get("id");
	}
}
