/*
 * Keeps one listener for each kind of result in a lazily created singleton and forwards each
 * result to that listener. The game registers listeners through the setters. A later call replaces
 * an earlier one, and passing null removes it. Each call method builds a log line and asks has()
 * whether a listener is set, and only then invokes it. A result that arrives before its listener
 * is registered is logged as an error and dropped, not queued. The init listener takes both init
 * and version-check results, and the pay listener takes both order-id and pay results.
 */
package com.mellerel.framework;

import com.mellerel.framework.callbacklistener.IExitCallBack;
import com.mellerel.framework.callbacklistener.ILoginCallBack;
import com.mellerel.framework.callbacklistener.ILogoutCallBack;
import com.mellerel.framework.callbacklistener.IOtherFunctionCallBack;
import com.mellerel.framework.callbacklistener.IPayCallBack;
import com.mellerel.framework.callbacklistener.IPlatformInitCallBack;
import com.mellerel.framework.util.MelleRelLog;

// holds the game's listeners and hands them the plug-in's results
public class CallBackListenerManager {
	private static final String TAG = "CallBackListenerManager";
	private static CallBackListenerManager sInstance = null;

	private IPlatformInitCallBack initCallBack = null;
	private ILogoutCallBack logoutCallBack = null;
	private ILoginCallBack loginCallBack = null;
	private IPayCallBack payCallBack = null;
	private IExitCallBack exitCallBack = null;
	private IOtherFunctionCallBack otherFunctionCallBack = null;

	/**
	 * Created on first call. The method is synchronized so that two threads calling at once get
	 * the same instance.
	 */
	public static synchronized CallBackListenerManager getInstance() {
		if (sInstance == null) {
			sInstance = new CallBackListenerManager();
		}
		return sInstance;
	}

	public void setInitCallBack(IPlatformInitCallBack callBack) {
		initCallBack = callBack;
	}

	public void setLogoutCallBack(ILogoutCallBack callBack) {
		logoutCallBack = callBack;
	}

	public void setLoginCallBack(ILoginCallBack callBack) {
		loginCallBack = callBack;
	}

	public void setPayCallBack(IPayCallBack callBack) {
		payCallBack = callBack;
	}

	public void setExitCallBack(IExitCallBack callBack) {
		exitCallBack = callBack;
	}

	public void setOtherFunctionCallBack(IOtherFunctionCallBack callBack) {
		otherFunctionCallBack = callBack;
	}

	// logs each result, and whether a listener gets it
	private boolean has(Object listener, String result) {
		// A null listener makes the caller skip the call, so a missing listener causes no
		// NullPointerException, and the result is not kept for later.
		if (listener == null) {
			MelleRelLog.e(TAG, "no listener for " + result);
		} else {
			MelleRelLog.d(TAG, result);
		}
		return listener != null;
	}

	/**
	 * The arguments swap places for the listener: code comes first, then msg.
	 */
	public void callPlatformInitResult(String msg, int code) {
		if (has(initCallBack, "init: " + code + " " + msg)) {
			initCallBack.OnInitedCallback(code, msg);
		}
	}

	/**
	 * Goes to the same init listener as callPlatformInitResult. status and msg swap places, and
	 * updateType passes through unchanged.
	 */
	public void callCheckVersionResult(String msg, int status, int updateType) {
		if (has(initCallBack, "checkVersion: " + status + " " + updateType + " " + msg)) {
			initCallBack.OnCheckVersionCallback(status, msg, updateType);
		}
	}

	/**
	 * msg goes to the listener but is left out of the log line.
	 */
	public void callLogoutResult(String msg, int status, int logoutType) {
		if (has(logoutCallBack, "logout: " + status + " " + logoutType)) {
			logoutCallBack.onFinished(msg, status, logoutType);
		}
	}

	/**
	 * Only the code is logged, not the result string.
	 */
	public void callLoginResult(String result, int code) {
		if (has(loginCallBack, "login: " + code)) {
			loginCallBack.onFinished(result, code);
		}
	}

	public void callPayResult(String msg, int code) {
		if (has(payCallBack, "pay: " + code + " " + msg)) {
			payCallBack.onFinished(msg, code);
		}
	}

	/**
	 * Goes to the same pay listener as callPayResult, but to its onGetOrderIdSuccess method. The
	 * log carries the order id but not msg.
	 */
	public void callGetOrderIdSuccessResult(String msg, int code, String orderId) {
		if (has(payCallBack, "order: " + code + " " + orderId)) {
			payCallBack.onGetOrderIdSuccess(msg, code, orderId);
		}
	}

	public void callExitGameResult(String msg, int code) {
		if (has(exitCallBack, "exit: " + code)) {
			exitCallBack.onFinished(msg, code);
		}
	}

	/**
	 * functionParam goes to the listener but is not logged.
	 */
	public void callOtherFunctionResult(String functionName, String functionParam, int code) {
		if (has(otherFunctionCallBack, "other function: " + functionName + " " + code)) {
			otherFunctionCallBack.onFinished(functionName, functionParam, code);
		}
	}
}
