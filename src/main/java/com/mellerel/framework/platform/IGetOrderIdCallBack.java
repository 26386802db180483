/*
 * Receives code 1 with an order id, or the failure status with null.
 */
package com.mellerel.framework.platform;

public interface IGetOrderIdCallBack {
	void callBack(int code, String msg, String orderId);
}
