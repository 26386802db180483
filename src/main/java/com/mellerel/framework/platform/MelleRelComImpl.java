/*
 * Sends the framework's own server calls, order-id creation and login verification, and builds the
 * login ticket. Both calls start from baseParams() and add their fields. They then go through
 * MelleRelHttpApi over every base url for the call name, so an HTTP failure on one base falls
 * through to the next. Both read the answer the same way: status 1 with a "data" object is
 * success, and anything else is reported with the server's status and message. The ticket reads
 * PlatformConfig, SdkConfig and MelleRelPlatformManager, so these must be loaded and the plug-in
 * created first.
 */
package com.mellerel.framework.platform;

import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.util.MelleRelLog;
import com.mellerel.framework.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// the framework's own calls to its server
public class MelleRelComImpl {
	private static final String TAG = "MelleRelComImpl";

	private static Map<String, String> baseParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Every request carries osdk_conf_id from the config. Without that key it is sent as an
		// empty string.
		params.put("osdk_conf_id", PlatformConfig.getInstance().getData("osdk_conf_id", ""));
		return params;
	}

	private static String failure(JSONObject json) {
		// Prefers "msg". When "msg" is absent, "desc" is used, and with neither the result is an
		// empty string.
		return json.optString("msg", json.optString("desc"));
	}

	public static void getOrderId(int amount, String userId, String sdkId, String serverId,
			int channelId, String deviceId, String productId, String productName, String roleId,
			String time, String customData, final IGetOrderIdCallBack callBack) {
		Map<String, String> params = baseParams();
		// Numbers go in as text: amount 600 is sent as "600", and channelId the same way.
		params.put("amount", "" + amount);
		params.put("user_id", userId);
		params.put("sdk_id", sdkId);
		params.put("server_id", serverId);
		params.put("channel_id", "" + channelId);
		params.put("device_id", deviceId);
		params.put("product_id", productId);
		params.put("product_name", productName);
		params.put("role_id", roleId);
		params.put("time", time);
		params.put("custom_data", customData);
		new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST,
				MelleRelUrlManager.getInstance().getUrls("GetOrderId"), params, new IHttpRequestJsonCallBack() {
					@Override
					public void callBack(JSONObject json) {
						int status = json.optInt("status");
						JSONObject data = json.optJSONObject("data");
						// With status 1 but no "data" object the failure branch runs, and the
						// callback gets code 1 with a null order id.
						if (status == 1 && data != null) {
							callBack.callBack(1, json.optString("msg"), data.optString("order_id"));
						} else {
							MelleRelLog.e(TAG, "getOrderId failed: " + json);
							// A missing status reads as 0 through optInt.
							callBack.callBack(status, failure(json), null);
						}
					}
				});
	}

	// the login ticket: the config id, the plug-in's sdk id and the login param
	public static String generateTokenEx(String loginParam) {
		// Builds the JSON text of the three fields, then UTF-8 encodes it and Base64-encodes it
		// without line wraps.
		JSONObject obj = new JSONObject();
		try {
			obj.put("osdk_conf_id", PlatformConfig.getInstance().getData("osdk_conf_id", ""));
			// The plug-in's class name is the lookup key. A name missing from SdkConfig throws
			// NullPointerException, which the JSONException catch does not stop.
			obj.put("sdk_id", SdkConfig.getInstance().getSdkIdByName(
					MelleRelPlatformManager.getInstance().getPlatformName()));
			obj.put("login_param", loginParam);
		} catch (JSONException e) {
			MelleRelLog.e(TAG, "generateTokenEx: " + e.getMessage());
		}
		return StringUtil.toBase64fromString(obj.toString());
	}

	/**
	 * ext and ticket are passed through unchanged.
	 */
	public static void loginVerify(String ext, String ticket, final IVerifyCallBack callBack) {
		Map<String, String> params = baseParams();
		params.put("ext", ext);
		params.put("ticket", ticket);
		new MelleRelHttpApi().send(MelleRelHttpApi.MelleRelHttpMethod.POST,
				MelleRelUrlManager.getInstance().getUrls("LoginVerify"), params, new IHttpRequestJsonCallBack() {
					@Override
					public void callBack(JSONObject json) {
						int status = json.optInt("status");
						JSONObject data = json.optJSONObject("data");
						if (status == 1 && data != null) {
							// On success the listener gets the whole "data" object as JSON text.
							callBack.callBack(1, data.toString());
						} else {
							MelleRelLog.e(TAG, "loginVerify failed: " + json);
							callBack.callBack(status, failure(json));
						}
					}
				});
	}
}
