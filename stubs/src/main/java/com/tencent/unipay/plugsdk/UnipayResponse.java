// Stand-in for the store's payment SDK, written for this project (the real SDK is not available).
package com.tencent.unipay.plugsdk;

public class UnipayResponse {
	// 0 = paid
	public int resultCode;
	public int payChannel;
	public int payState;
	public String resultMsg = "";
	public String extendInfo = "";
}
