/*
 * Holds the server base urls and appends a call name to each, giving the list that MelleRelHttpApi
 * tries in order.
 */
package com.mellerel.framework;

// the framework server's bases from the config
public class MelleRelUrlManager {
	private static MelleRelUrlManager sInstance = null;
	/**
	 * Starts empty, so before setBases every url list is empty.
	 */
	private String[] bases = new String[0];

	public static synchronized MelleRelUrlManager getInstance() {
		if (sInstance == null) {
			sInstance = new MelleRelUrlManager();
		}
		return sInstance;
	}

	public void setBases(String[] bases) {
		this.bases = bases;
	}

	// every base with the call's name
	public String[] getUrls(String name) {
		// The name is appended as is, with no slash added. With bases {A, B}, getUrls("Other")
		// gives {AOther, BOther}.
		String[] urls = new String[bases.length];
		for (int i = 0; i < bases.length; i++) {
			urls[i] = bases[i] + name;
		}
		return urls;
	}

	public String getOtherUrl() {
		// Takes the first entry, so with no bases set this throws ArrayIndexOutOfBoundsException.
		return getOtherUrls()[0];
	}

	public String[] getOtherUrls() {
		return getUrls("Other");
	}
}
