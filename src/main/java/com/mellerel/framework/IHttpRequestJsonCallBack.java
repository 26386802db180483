/*
 * Receives a request's parsed JSON answer, whose "status" field drives retries.
 */
package com.mellerel.framework;

import org.json.JSONObject;

public interface IHttpRequestJsonCallBack {
	void callBack(JSONObject json);
}
