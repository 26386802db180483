package com.mellerel.framework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
	/** The asset's UTF-8 text, or null when it can't be read. */
	public static String readFileToString(Context context, String name) {
		if (context == null || name == null) {
			return null;
		}
		try {
			return readStream(context.getAssets().open(name));
		} catch (Exception e) {
			MelleRelLog.e("FileUtil", "readFileToString " + name + ": " + e.getMessage());
			return null;
		}
	}

	/** A stream's UTF-8 text; the stream is closed. */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
