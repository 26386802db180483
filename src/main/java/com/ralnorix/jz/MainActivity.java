/*
 * Registers the activity with the YZJniInterface bridge and installs login and pay listeners that
 * store the login result in the bridge's static fields. It then starts the bridge in login mode 2.
 * Each activity lifecycle callback is forwarded to MelleRelOpenApi after the superclass call.
 */
package com.ralnorix.jz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.callbacklistener.ILoginCallBack;
import com.mellerel.framework.callbacklistener.IPayCallBack;
import com.mellerel.openapi.MelleRelOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

// the game's start: joins the engine's bridge to the SDK framework
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YZJniInterface.m_CrtActivity = this;
		// The listeners are installed before Init, so any result delivered during or after startup
		// finds them.
		CallBackListenerManager.getInstance().setLoginCallBack(new ILoginCallBack() {
			@Override
			public void onFinished(String result, int statusCode) {
				Log.i("FG", "login callback status = " + statusCode);
				// A failed login returns early and leaves the previously stored loginData, uid and
				// ticket untouched.
				if (statusCode != ErrorCode.SUCCESS) {
					return;
				}
				YZJniInterface.loginData = result;
				// loginData always holds the raw result. In mode 2 the result is JSON with uid and
				// ticket, and in any other mode the result itself is the ticket.
				if (YZJniInterface.loginMode == 2) {
					// the server's verified data
					try {
						JSONObject data = new JSONObject(result);
						YZJniInterface.uid = data.getString("uid");
						YZJniInterface.osdkTicket = data.getString("ticket");
					} catch (JSONException e) {
						// A parse failure leaves uid and ticket at their old values, although
						// loginData was already replaced.
						Log.e("FG", "login data resolve failed.");
					}
				} else {
					YZJniInterface.osdkTicket = result;
				}
			}
		});
		CallBackListenerManager.getInstance().setPayCallBack(new IPayCallBack() {
			@Override
			public void onGetOrderIdSuccess(String msg, int statusCode, String orderId) {
				Log.i("FG", "pay order id = " + orderId);
			}

			@Override
			public void onFinished(String msg, int statusCode) {
				Log.i("FG", "pay callback status = " + statusCode + ", msg = " + msg);
			}
		});
		// the game verifies the login at the framework's server
		YZJniInterface.loginMode = 2;
		YZJniInterface.Init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MelleRelOpenApi.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MelleRelOpenApi.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MelleRelOpenApi.getInstance().onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MelleRelOpenApi.getInstance().onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MelleRelOpenApi.getInstance().onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MelleRelOpenApi.getInstance().onDestroy();
	}
}
