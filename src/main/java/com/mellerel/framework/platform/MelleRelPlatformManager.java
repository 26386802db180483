/*
 * Creates the channel plug-in from a class name, keeps it together with the activity and that
 * name, and hands them out. createPlatform must run before the getters return non-null. It must
 * also run before MelleRelComImpl.generateTokenEx, which looks up the sdk id by this same name.
 */
package com.mellerel.framework.platform;

import android.app.Activity;

import com.mellerel.framework.util.MelleRelLog;

// creates and keeps the plug-in that the config names
public class MelleRelPlatformManager {
	private static final String TAG = "MelleRelPlatformManager";
	private static MelleRelPlatformManager sInstance = null;
	private Activity activity = null;
	private String platformName = null;
	private MelleRelPlatformTemplate platform = null;

	public static synchronized MelleRelPlatformManager getInstance() {
		if (sInstance == null) {
			sInstance = new MelleRelPlatformManager();
		}
		return sInstance;
	}

	// the plug-in class's static getInstance()
	public MelleRelPlatformTemplate createPlatform(Activity activity, String name) throws Exception {
		this.activity = activity;
		platformName = name;
		// The named class must exist and have a public static no-argument getInstance returning a
		// MelleRelPlatformTemplate. Otherwise a reflection exception or a ClassCastException
		// reaches the caller. Activity and name are stored first, so a failed create leaves them
		// updated while the old platform stays.
		platform = (MelleRelPlatformTemplate) Class.forName(name).getMethod("getInstance").invoke(null);
		MelleRelLog.d(TAG, "platform " + name);
		return platform;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getPlatformName() {
		return platformName;
	}

	public MelleRelPlatformTemplate getPlatform() {
		return platform;
	}
}
