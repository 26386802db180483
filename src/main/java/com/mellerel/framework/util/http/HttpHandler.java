package com.mellerel.framework.util.http;

/** Handle of a running request; after cancel() only onCancelled() is called. */
public class HttpHandler<T> {
	private volatile boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
