/*
 * Receives the init and version-check results, each with its status first.
 */
package com.mellerel.framework.callbacklistener;

public interface IPlatformInitCallBack {
	void OnCheckVersionCallback(int status, String msg, int updateType);

	void OnInitedCallback(int statusCode, String extInfo);
}
