// Stand-in for the store's sign-in SDK, written for this project (the real SDK is not available).
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WGPlatform {
	// flag used when there is no login record
	public static final int FLAG_NO_RECORD = -1;
	private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;

	private static Activity sActivity;
	private static MsdkBaseInfo sInfo;
	private static WGPlatformObserver sObserver;
	private static LoginRet sRecord;
	private static int sPendingPlatform;
	private static String sPendingOpenId;
	private static int sNextLoginFlag;
	private static final Map<EPlatform, Boolean> sInstalled = new EnumMap<EPlatform, Boolean>(EPlatform.class);
	private static final List<String> sCalls = new ArrayList<String>();

	public static void Initialized(Activity activity, MsdkBaseInfo info) {
		sActivity = activity;
		sInfo = info;
	}

	// true when an earlier initialised activity is still alive and is not this one
	public static boolean IsDifferentActivity(Activity activity) {
		Activity old = sActivity;
		return old != null && old != activity && !old.isFinishing() && !old.isDestroyed();
	}

	/**
	 * The permission is ignored here, while the real SDK uses it as the QQ authorization scope
	 * requested at login.
	 */
	public static void WGSetPermission(int permission) {
	}

	public static void WGSetObserver(WGPlatformObserver observer) {
		sObserver = observer;
	}

	/**
	 * The real sign-in SDK opens the QQ or WeChat app for the user to authorize. This stub answers
	 * at once on the main looper, either with a made-up record whose open id is an MD5 hex of app
	 * id and platform or with the failure flag a test queued.
	 */
	public static void WGLogin(EPlatform p) {
		final LoginRet ret;
		if (sNextLoginFlag != 0) {
			ret = new LoginRet();
			ret.flag = sNextLoginFlag;
			ret.desc = "login failed (flag " + sNextLoginFlag + ")";
			ret.platform = p.val();
			sNextLoginFlag = 0;
		} else {
			ret = makeLogin(p.val(), openIdFor(p.val()));
			sRecord = ret;
		}
		notifyLogin(copy(ret));
	}

	/**
	 * The real SDK checks the device for the platform's app; here any platform counts as installed
	 * unless a test set it otherwise.
	 */
	public static boolean WGIsPlatformInstalled(EPlatform p) {
		Boolean b = sInstalled.get(p);
		return b == null || b;
	}

	public static void WGLogout() {
		sRecord = null;
	}

	// fills ret from the login record; returns its platform (0 when there is none)
	public static int WGGetLoginRecord(LoginRet ret) {
		LoginRet r = sRecord;
		if (r == null) {
			ret.flag = FLAG_NO_RECORD;
			ret.desc = "no login record";
			ret.platform = 0;
			return 0;
		}
		fill(ret, r);
		return ret.platform;
	}

	public static void WGLoginWithLocalInfo() {
		LoginRet ret = new LoginRet();
		WGGetLoginRecord(ret);
		notifyLogin(ret);
	}

	public static boolean wakeUpFromHall(Intent intent) {
		return intent != null && intent.getIntExtra("wakeup_platform", 0) == WeGame.QQHALL;
	}

	// a wake-up carried in the intent's extras goes to OnWakeupNotify
	public static void handleCallback(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey("wakeup_flag")) {
			return;
		}
		final WakeupRet ret = new WakeupRet();
		ret.flag = extras.getInt("wakeup_flag");
		ret.platform = extras.getInt("wakeup_platform");
		String openId = extras.getString("wakeup_open_id");
		ret.open_id = openId == null ? "" : openId;
		ret.desc = "wakeup flag " + ret.flag;
		sPendingPlatform = ret.platform;
		sPendingOpenId = ret.open_id;
		post(new Runnable() {
			public void run() {
				if (sObserver != null) {
					sObserver.OnWakeupNotify(ret);
				}
			}
		});
	}

	// true: the pending wake-up account replaces the record; false: keep the local one
	public static boolean WGSwitchUser(boolean useWakeupAccount) {
		sCalls.add("WGSwitchUser(" + useWakeupAccount + ")");
		if (useWakeupAccount && sPendingOpenId != null && sPendingOpenId.length() > 0) {
			sRecord = makeLogin(sPendingPlatform, sPendingOpenId);
			sPendingOpenId = null;
			sPendingPlatform = 0;
			notifyLogin(copy(sRecord));
		}
		return sRecord != null;
	}

	/**
	 * The lifecycle methods only record their names, while the real SDK does its own lifecycle
	 * handling in them.
	 */
	public static void onPause() {
		sCalls.add("onPause");
	}

	public static void onResume() {
		sCalls.add("onResume");
	}

	public static void onStop() {
		sCalls.add("onStop");
	}

	public static void onRestart() {
		sCalls.add("onRestart");
	}

	public static void onDestory(Activity activity) {
		sCalls.add("onDestory");
		if (activity == sActivity) {
			sActivity = null;
		}
	}

	// test hook: the next WGLogin notifies this failure flag (0 = none)
	public static void setNextLoginFlag(int flag) {
		sNextLoginFlag = flag;
	}

	// test hook: pretend a platform's app is (not) installed
	public static void setPlatformInstalled(EPlatform p, boolean installed) {
		sInstalled.put(p, installed);
	}

	// test hook: the recorded calls, in order
	public static List<String> calls() {
		return new ArrayList<String>(sCalls);
	}

	// test hook: clears all state
	public static void reset() {
		sActivity = null;
		sInfo = null;
		sObserver = null;
		sRecord = null;
		sPendingPlatform = 0;
		sPendingOpenId = null;
		sNextLoginFlag = 0;
		sInstalled.clear();
		sCalls.clear();
	}

	private static LoginRet makeLogin(int platform, String openId) {
		LoginRet ret = new LoginRet();
		ret.flag = 0;
		ret.desc = "success";
		ret.platform = platform;
		ret.open_id = openId;
		ret.pf_key = newToken();
		long exp = System.currentTimeMillis() + TOKEN_LIFE_MS;
		if (platform == WeGame.WXPLATID) {
			ret.pf = "wechat_m_stub";
			ret.token.add(new TokenRet(3, newToken(), exp));
		} else {
			ret.pf = "qq_m_stub";
			ret.token.add(new TokenRet(1, newToken(), exp));
			ret.token.add(new TokenRet(2, newToken(), exp));
		}
		return ret;
	}

	// deterministic open id from the platform's app id and the platform
	private static String openIdFor(int platform) {
		String appId = "";
		if (sInfo != null) {
			appId = platform == WeGame.WXPLATID ? sInfo.wxAppId : sInfo.qqAppId;
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((appId + "_" + platform).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "OPENID_" + appId + "_" + platform;
		}
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private static void fill(LoginRet to, LoginRet from) {
		to.flag = from.flag;
		to.desc = from.desc;
		to.platform = from.platform;
		to.open_id = from.open_id;
		to.pf = from.pf;
		to.pf_key = from.pf_key;
		to.token.clear();
		for (TokenRet t : from.token) {
			to.token.add(new TokenRet(t.type, t.value, t.expiration));
		}
	}

	private static LoginRet copy(LoginRet r) {
		LoginRet c = new LoginRet();
		fill(c, r);
		return c;
	}

	private static void notifyLogin(final LoginRet ret) {
		post(new Runnable() {
			public void run() {
				if (sObserver != null) {
					sObserver.OnLoginNotify(ret);
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
