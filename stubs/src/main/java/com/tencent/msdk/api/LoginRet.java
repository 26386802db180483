// Stand-in for the store's sign-in SDK, written for this project (the real SDK is not available).
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet extends CallbackRet {
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public Vector<TokenRet> token = new Vector<TokenRet>();

	// the access token: type 1 (QQ) or type 3 (WeChat)
	public String getAccessToken() {
		for (TokenRet t : token) {
			if (t.type == 1 || t.type == 3) {
				return t.value;
			}
		}
		return "";
	}
}
