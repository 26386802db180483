/*
 * Receives a named extra function's result, with its parameter echoed back.
 */
package com.mellerel.framework.callbacklistener;

public interface IOtherFunctionCallBack {
	void onFinished(String functionName, String functionParam, int statusCode);
}
