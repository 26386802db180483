/*
 * Receives two pay events: the order id once issued, then the final result.
 */
package com.mellerel.framework.callbacklistener;

public interface IPayCallBack {
	void onGetOrderIdSuccess(String msg, int statusCode, String orderId);

	void onFinished(String msg, int statusCode);
}
