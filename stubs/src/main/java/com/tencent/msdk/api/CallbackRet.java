// Stand-in for the store's sign-in SDK, written for this project (the real SDK is not available).
package com.tencent.msdk.api;

public class CallbackRet {
	public int flag;
	public String desc = "";
	public int platform;
}
