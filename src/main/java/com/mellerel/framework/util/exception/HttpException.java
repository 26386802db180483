package com.mellerel.framework.util.exception;

/** An HTTP failure: status code of the answer, 0 for I/O errors. */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int statusCode;

	public HttpException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
		this.statusCode = 0;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
