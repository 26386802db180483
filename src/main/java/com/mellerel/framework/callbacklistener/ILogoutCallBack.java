/*
 * Receives the logout result, with its status and logout type.
 */
package com.mellerel.framework.callbacklistener;

public interface ILogoutCallBack {
	void onFinished(String msg, int statusCode, int logoutType);
}
