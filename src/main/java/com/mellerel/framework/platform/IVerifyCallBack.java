/*
 * Receives 1 with the data text, or the failure status and message.
 */
package com.mellerel.framework.platform;

public interface IVerifyCallBack {
	void callBack(int ret, String result);
}
