/*
 * Gives a device id string, used in MelleRelManager's device data.
 */
package com.mellerel.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {
	private static final String PREFS = "mellerel_device";
	private static final String KEY_ID = "device_id";

	/** ANDROID_ID, or a UUID kept in SharedPreferences when there is none. */
	public static String getDeviceID(Context context) {
		// A null context gives an empty string instead of an exception.
		if (context == null) {
			return "";
		}
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			// A failure is only logged, and the code falls through to the stored id.
			MelleRelLog.e("DeviceUtil", "ANDROID_ID: " + e.getMessage());
		}
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = sp.getString(KEY_ID, null);
		// The first call without ANDROID_ID creates and stores a random UUID, and later calls read
		// it back. The id stays the same until the app's data is cleared.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is stored before it is returned.
			sp.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
