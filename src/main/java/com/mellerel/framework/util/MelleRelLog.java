/*
 * Forwards debug and error messages to Android's log. String.valueOf makes a null message print as
 * "null".
 */
package com.mellerel.framework.util;

import android.util.Log;

/** Framework log: forwards to android.util.Log. */
public class MelleRelLog {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
