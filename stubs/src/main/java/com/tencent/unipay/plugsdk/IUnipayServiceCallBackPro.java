// Stand-in for the store's payment SDK, written for this project (the real SDK is not available).
package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

public interface IUnipayServiceCallBackPro {
	void UnipayCallBack(UnipayResponse response) throws RemoteException;

	void UnipayNeedLogin() throws RemoteException;

	// callers extend this
	public static abstract class Stub implements IUnipayServiceCallBackPro {
	}
}
