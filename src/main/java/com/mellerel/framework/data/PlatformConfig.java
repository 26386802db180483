package com.mellerel.framework.data;

import org.json.JSONObject;

// the "data" object of the config asset
public class PlatformConfig {
	private static PlatformConfig sInstance = null;
	private JSONObject data = new JSONObject();

	public static synchronized PlatformConfig getInstance() {
		if (sInstance == null) {
			sInstance = new PlatformConfig();
		}
		return sInstance;
	}

	public void load(JSONObject data) {
		this.data = data;
	}

	// a nested object or list comes back as its JSON text
	public String getData(String key, String defaultValue) {
		return data.has(key) ? data.optString(key) : defaultValue;
	}
}
