/*
 * Routes the game's SDK calls to one plug-in object chosen from the packaged config. init must run
 * first: it registers the listeners, loads the config's data object into the platform and sdk
 * settings and the URL bases, then creates the plug-in named in the sdk object and initializes it.
 * Login, logout and the game-event calls record the latest GameData. pay uses that record to fill
 * blanks, and the lifecycle forwards pass it on. Every call except the lifecycle forwards
 * dereferences the plug-in directly, so those calls need a successful init.
 */
package com.mellerel.openapi;

import android.app.Activity;
import android.content.Intent;

import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelPublicVariables;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.callbacklistener.ILogoutCallBack;
import com.mellerel.framework.callbacklistener.IPlatformInitCallBack;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.platform.MelleRelPlatformManager;
import com.mellerel.framework.platform.MelleRelPlatformTemplate;
import com.mellerel.framework.util.DeviceUtil;
import com.mellerel.framework.util.FileUtil;
import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONArray;
import org.json.JSONObject;

// the game's entry to the framework: every call goes to the plug-in that the config names
public class MelleRelOpenApi {
	private static final String TAG = "MelleRelOpenApi";
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	private static MelleRelOpenApi sInstance = null;
	private MelleRelPlatformTemplate platform = null;
	// the last GameData that the game handed in
	private GameData gameData = new GameData();

	public static synchronized MelleRelOpenApi getInstance() {
		if (sInstance == null) {
			sInstance = new MelleRelOpenApi();
		}
		return sInstance;
	}

	/**
	 * Listeners are stored before anything can fail, so both failure branches below can report
	 * through callPlatformInitResult. On either failure the method returns with platform still
	 * null.
	 */
	public void init(Activity activity, int urlType, IPlatformInitCallBack initCallBack, ILogoutCallBack logoutCallBack) {
		CallBackListenerManager listeners = CallBackListenerManager.getInstance();
		listeners.setInitCallBack(initCallBack);
		listeners.setLogoutCallBack(logoutCallBack);
		MelleRelManager.getInstance().init(activity);
		String name;
		try {
			JSONObject data = new JSONObject(FileUtil.readFileToString(activity, MelleRelPublicVariables.OS_CONFIG)).getJSONObject("data");
			PlatformConfig.getInstance().load(data);
			JSONObject sdk = data.getJSONObject("sdk");
			SdkConfig.getInstance().load(sdk);
			// Every entry of url_bases goes to the URL manager, and the first also becomes the
			// HTTPS base. An empty array makes bases[0] throw, which the catch reports as a config
			// failure.
			JSONArray list = data.getJSONArray("url_bases");
			String[] bases = new String[list.length()];
			for (int i = 0; i < bases.length; i++) {
				bases[i] = list.getString(i);
			}
			MelleRelUrlManager.getInstance().setBases(bases);
			MelleRelPublicVariables.ONESDK_URL_BASE_HTTPS = bases[0];
			MelleRelPublicVariables.ONESDK_URL_BASE_TEST_HTTPS = data.getString("url_base_test");
			// The plug-in name is the first key that sdk.keys() yields, and any further keys are
			// ignored. An empty sdk object makes next() throw NoSuchElementException, which is
			// reported like any other config failure.
			name = sdk.keys().next();
		} catch (Exception e) {
			MelleRelLog.e(TAG, "config unreadable: " + e);
			listeners.callPlatformInitResult("read config failed", ErrorCode.READ_MELLEREL_PLATFORM_CONFIG_FAILED);
			return;
		}
		try {
			platform = MelleRelPlatformManager.getInstance().createPlatform(activity, name);
		} catch (Exception e) {
			MelleRelLog.e(TAG, "no platform " + name + ": " + e);
			listeners.callPlatformInitResult("no platform " + name, ErrorCode.READ_MELLEREL_PLATFORM_CONFIG_FAILED);
			return;
		}
		platform.init(activity);
	}

	/**
	 * Mode 2 selects the plug-in's loginMode2, and any other value selects plain login.
	 */
	public void login(int loginMode, GameData gameData, int type) {
		this.gameData = gameData;
		if (loginMode == 2) {
			platform.loginMode2(gameData);
		} else {
			platform.login(gameData);
		}
	}

	// account, server and role come from the game's GameData where the pay data has none
	public void pay(GameData payData) {
		// Each blank group is filled from the last recorded GameData. For example, an empty server
		// id takes both the server id and the server name, and an empty role id takes the role id,
		// name and level together.
		if (payData.getAccountId().isEmpty()) {
			payData.setAccountId(gameData.getAccountId());
		}
		if (payData.getServerId().isEmpty()) {
			payData.setServerId(gameData.getServerId());
			payData.setServerName(gameData.getServerName());
		}
		if (payData.getRoleId().isEmpty()) {
			payData.setRoleId(gameData.getRoleId());
			payData.setRoleName(gameData.getRoleName());
			payData.setRoleLevel(gameData.getRoleLevel());
		}
		// channel_id defaults to "0"; a non-numeric value makes parseInt throw
		// NumberFormatException before the plug-in is called.
		int channelId = Integer.parseInt(getPlatformConfig("channel_id", "0"));
		// The price is cast to int, which drops the fraction, so 1.5 is sent as 1. The product
		// name fills two of the arguments, and the exchange rate is passed as its decimal string.
		platform.pay((int) payData.getPrice(), payData.getProductId(), payData.getProductName(),
				payData.getProductDesc(), "" + payData.getExchangeRate(), "", payData.getProductName(),
				payData.getExtData(), channelId, payData);
	}

	public void logout(GameData gameData) {
		this.gameData = gameData;
		platform.logout(gameData);
	}

	public String getPlatformConfig(String key, String defaultValue) {
		return PlatformConfig.getInstance().getData(key, defaultValue);
	}

	public String getDeviceUUID() {
		return DeviceUtil.getDeviceID(MelleRelManager.getInstance().getContext());
	}

	public void onGameInitEnd() {
		platform.onGameInitEnd();
	}

	public void onGameCheckVersionBegin() {
		platform.onGameCheckVersionBegin();
	}

	public void onGameCheckVersionEnd(boolean isSuccess) {
		platform.onGameCheckVersionEnd(isSuccess);
	}

	public void onEnterLoginView() {
		platform.onEnterLoginView();
	}

	public void onEnterGame(GameData gameData) {
		// Each game event replaces the recorded GameData, so the next pay fills its blanks with
		// this account, server and role.
		this.gameData = gameData;
		platform.onEnterGame(gameData);
	}

	public void onCreatRole(GameData gameData) {
		this.gameData = gameData;
		platform.onCreatRole(gameData);
	}

	public void onOpenMainPage(GameData gameData) {
		this.gameData = gameData;
		platform.onOpenMainPage(gameData);
	}

	public void onLevelUp(GameData gameData) {
		this.gameData = gameData;
		platform.onLevelUp(gameData);
	}

	public void onExitGame(GameData gameData) {
		this.gameData = gameData;
		platform.onExitGame(gameData);
	}

	public boolean hasFloatWindow() {
		return platform.hasFloatWindow();
	}

	public void openFloatWindow(int x, int y, GameData gameData) {
		platform.openFloatWindow(x, y, gameData);
	}

	public void closeFloatWindow() {
		platform.closeFloatWindow();
	}

	// the activity's lifecycle, forwarded to the plug-in once there is one
	public void onNewIntent(Intent intent) {
		// These callbacks can arrive before init has created the plug-in or after init failed,
		// hence the null check here and below.
		if (platform != null) {
			platform.onNewIntent(intent);
		}
	}

	public void onPause() {
		if (platform != null) {
			// Passes the recorded GameData, which stays the empty default until login or a game
			// event replaces it.
			platform.onPauseGame(gameData);
		}
	}

	public void onResume() {
		if (platform != null) {
			platform.onResumeGame(gameData);
		}
	}

	public void onStop() {
		if (platform != null) {
			platform.onStopGame(gameData);
		}
	}

	public void onStart() {
		if (platform != null) {
			platform.onStartGame(gameData);
		}
	}

	public void onDestroy() {
		if (platform != null) {
			platform.onDestroy();
		}
	}
}
