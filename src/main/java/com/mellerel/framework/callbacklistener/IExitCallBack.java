/*
 * Receives the exit result: the message first, then the status code.
 */
package com.mellerel.framework.callbacklistener;

public interface IExitCallBack {
	void onFinished(String msg, int statusCode);
}
