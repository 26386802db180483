// Stand-in for the store's sign-in SDK, written for this project (the real SDK is not available).
package com.tencent.msdk.api;

public class TokenRet {
	// 1 QQ access, 2 QQ pay, 3 WeChat access
	public int type;
	public String value;
	public long expiration;

	public TokenRet() {
	}

	public TokenRet(int type, String value, long expiration) {
		this.type = type;
		this.value = value;
		this.expiration = expiration;
	}
}
