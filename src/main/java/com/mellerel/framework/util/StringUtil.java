/*
 * Hashing and Base64 helpers over UTF-8 bytes. A null input gives an empty string instead of an
 * exception in both.
 */
package com.mellerel.framework.util;

import com.mellerel.framework.util.crypt.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
	/** 32 lower-case hex digits of the MD5 of the UTF-8 bytes. */
	public static String MD5(String str) {
		if (str == null) {
			return "";
		}
		try {
			// Hashing the UTF-8 bytes makes a non-ASCII string hash the same on every device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// b & 0xff makes the signed byte non-negative, so %02x always prints two digits:
				// byte -1 prints as ff and 5 as 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			MelleRelLog.e("StringUtil", "MD5: " + e.getMessage());
			// A missing MD5 algorithm gives an empty string, the same as null input.
			return "";
		}
	}

	/** Base64 (no wrap) of the UTF-8 bytes. */
	public static String toBase64fromString(String str) {
		if (str == null) {
			return "";
		}
		return Base64.encode(str.getBytes(StandardCharsets.UTF_8));
	}
}
