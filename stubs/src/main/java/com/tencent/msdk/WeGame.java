// Stand-in for the store's sign-in SDK, written for this project (the real SDK is not available).
package com.tencent.msdk;

public class WeGame {
	// platform ids carried in results and wake-up intents
	public static final int QQPLATID = 1;
	public static final int WXPLATID = 2;
	public static final int QQHALL = 3;
}
