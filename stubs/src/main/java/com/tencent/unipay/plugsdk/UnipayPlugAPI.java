// Stand-in for the store's payment SDK, written for this project (the real SDK is not available).
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.unipay.request.UnipayGameRequest;

public class UnipayPlugAPI {
	private static final String TAG = "UnipayStandIn";
	private static boolean sPaid = false;
	private static UnipayGameRequest sLastRequest;

	public UnipayPlugAPI(Context context) {
	}

	public void setEnv(String env) {
	}

	public void setLogEnable(boolean enable) {
	}

	public void setOfferId(String offerId) {
	}

	// no pay token -> UnipayNeedLogin; else unpaid unless a test set it paid
	public void LaunchPay(final UnipayGameRequest req, final IUnipayServiceCallBackPro cb) throws RemoteException {
		sLastRequest = req;
		final boolean paid = sPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					if (req == null || req.openKey == null || req.openKey.length() == 0) {
						cb.UnipayNeedLogin();
						return;
					}
					UnipayResponse r = new UnipayResponse();
					if (paid) {
						r.resultCode = 0;
						r.payState = 0;
						r.resultMsg = "paid";
						r.extendInfo = req.saveValue == null ? "" : req.saveValue;
					} else {
						r.resultCode = 2;
						r.payState = 1;
						r.resultMsg = "user did not pay";
					}
					cb.UnipayCallBack(r);
				} catch (RemoteException e) {
					Log.e(TAG, "callback failed: " + e);
				}
			}
		});
	}

	// test hook: later LaunchPay calls answer paid (true) or unpaid (false)
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	// test hook: the last request handed to LaunchPay
	public static UnipayGameRequest lastRequest() {
		return sLastRequest;
	}
}
