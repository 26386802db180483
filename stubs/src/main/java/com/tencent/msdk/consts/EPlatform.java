// Stand-in for the store's sign-in SDK, written for this project (the real SDK is not available).
package com.tencent.msdk.consts;

import com.tencent.msdk.WeGame;

public enum EPlatform {
	ePlatform_QQ(WeGame.QQPLATID),
	ePlatform_Weixin(WeGame.WXPLATID);

	private final int id;

	EPlatform(int id) {
		this.id = id;
	}

	// the WeGame platform id
	public int val() {
		return id;
	}
}
