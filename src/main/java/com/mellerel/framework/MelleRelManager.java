/*
 * Keeps the game's activity and its application context in a lazily created singleton, and builds
 * a JSON text describing the device from them. init() must run before the getters return anything
 * but null.
 */
package com.mellerel.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.mellerel.framework.util.DeviceUtil;
import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONException;
import org.json.JSONObject;

// the game's activity and device data
public class MelleRelManager {
	private static final String TAG = "MelleRelManager";
	private static MelleRelManager sInstance = null;
	private Activity activity = null;
	private Context context = null;

	public static synchronized MelleRelManager getInstance() {
		if (sInstance == null) {
			sInstance = new MelleRelManager();
		}
		return sInstance;
	}

	/**
	 * Until this runs, getDeviceData calls getPackageName on a null context and throws
	 * NullPointerException.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Gives the JSON text of device_id, model, os_version and package. A JSONException is only
	 * logged, so any keys not yet put are missing from the text.
	 */
	public String getDeviceData() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("device_id", DeviceUtil.getDeviceID(context));
			obj.put("model", Build.MODEL);
			obj.put("os_version", Build.VERSION.RELEASE);
			obj.put("package", context.getPackageName());
		} catch (JSONException e) {
			MelleRelLog.e(TAG, "device data: " + e.getMessage());
		}
		return obj.toString();
	}
}
