/*
 * SUCCESS is 1, matching the status 1 the server calls treat as success. The negative codes mark
 * framework failures.
 */
package com.mellerel.framework;

public class ErrorCode {
	public static final int SUCCESS = 1;
	public static final int READ_MELLEREL_PLATFORM_CONFIG_FAILED = -10001;
	/**
	 * The one status that makes MelleRelHttpApi try the next url.
	 */
	public static final int ERROR_HTTP = -10002;
	public static final int ERROR_HTTP_JSON = -10003;
	public static final int ERROR_NOT_INIT_HTTP = -10004;
}
