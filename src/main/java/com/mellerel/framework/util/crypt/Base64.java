package com.mellerel.framework.util.crypt;

public class Base64 {
	/** Standard Base64, no line wrap. */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
