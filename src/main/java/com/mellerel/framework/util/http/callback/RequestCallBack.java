package com.mellerel.framework.util.http.callback;

import com.mellerel.framework.util.exception.HttpException;

/** Answers of HttpUtils.send, delivered on the main looper. */
public abstract class RequestCallBack<T> {
	public abstract void onSuccess(T result);

	public abstract void onFailure(HttpException error, String msg);

	public void onCancelled() {
	}
}
