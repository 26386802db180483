package com.mellerel.framework.callbacklistener;

public interface ILoginCallBack {
	// result: the ticket (mode 1) or the verified data (mode 2)
	void onFinished(String result, int statusCode);
}
