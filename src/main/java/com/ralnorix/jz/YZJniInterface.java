/*
 * Exposes the platform SDK through static methods that share one GameData, the current uid and a
 * few flags. Login and pay post their SDK calls to the main looper, while the other calls forward
 * gameData on the calling thread. Init must run after m_CrtActivity is set, because its init
 * callback finishes that activity on failure. Its logout callback decides what follows a logout: a
 * fresh Login when switchAccount started it, otherwise messages to JniInterface.mHandler chosen by
 * logout type and loginMode.
 */
package com.ralnorix.jz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.MelleRelPublicVariables;
import com.mellerel.framework.callbacklistener.ILogoutCallBack;
import com.mellerel.framework.callbacklistener.IPlatformInitCallBack;
import com.mellerel.framework.data.GameData;
import com.mellerel.openapi.MelleRelOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class YZJniInterface {
	/**
	 * Passed to the SDK login call and read by the logout callback, where only the value 2 makes
	 * logout types 108 and 109 send message 3.
	 */
	static int loginMode = 0;
	/**
	 * Shared by login, logout, float window and lifecycle calls, and filled in through the
	 * setGameData methods. pay builds its own instance instead.
	 */
	public static GameData gameData = new GameData();
	public static Activity m_CrtActivity = null;
	/**
	 * Set by switchAccount and cleared by the logout callback, which then calls Login again.
	 */
	static boolean bSwitchUserFlag = false;
	/**
	 * Starts true and is cleared in each successful-logout branch that sends message 3. It is read
	 * through getLogoutWithLoginFlag.
	 */
	private static boolean bLogoutWithLoginFlag = true;

	private static String FG_SPSDK_TAG = "YZJniInterface";
	static String uid = "";
	private static String access_token = "";
	static String loginData = "";
	static String osdkTicket="";
	private static String uzChannelId="";
	
	public static void Login(){

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MelleRelOpenApi.getInstance().login(loginMode, gameData, 0);
			}
		});
		
		
	}
	
	/**
	 * Chooses the product id to charge, then posts the order to the SDK on the main looper.
	 */
	public static void pay(
			final float price,final String productId,final String productName,final String productDesc,final String callBackUrl, final String extra
			){
    	String extStr = getExt1Config();
    	Log.i("FG", "extStr = "+extStr);
    	// Only the first |-separated field is used: "3|x" gives "3", and "|x" gives "", which
    	// becomes "0". The field must parse as an integer, or pay throws NumberFormatException
    	// before anything is posted.
    	String extConfigStr = extStr.split("\\|")[0];
    	Log.i("FG", "extConfigStr = "+extConfigStr);
    	if (extConfigStr.isEmpty() || extConfigStr.equals("")) {
			extConfigStr = "0";
		}
    	Integer.parseInt(extConfigStr);
    	
    	boolean opProductFlag = false; /*不启用运营商计费方式*/
		// EXT2 is read as a JSON object mapping game product ids to other ids, so {"p1":"op1"}
		// turns p1 into op1. A missing key, or the default "0", which is not a JSON object, throws
		// JSONException. That exception is logged and productId is kept.
		String FG_SPSDK_OP_PRODUCTS = MelleRelOpenApi.getInstance().getPlatformConfig(MelleRelPublicVariables.EXT2, "0");
		String opProductId = productId; //default same, use switch if necessary;         
		String tmpStr = "";
		
		if ( FG_SPSDK_OP_PRODUCTS != null && !FG_SPSDK_OP_PRODUCTS.equals("")) {
			try {
				JSONObject spO = new JSONObject(FG_SPSDK_OP_PRODUCTS);
				 tmpStr = spO.getString(productId);
				 if (tmpStr != null && !tmpStr.equals("")) {
					 opProductFlag = true;
				}
			} catch (JSONException e) {
				Log.e("FG", "extra2 json resolve failed.");
				e.printStackTrace();
			}
			
		}
		if (opProductFlag) {
			opProductId = tmpStr;
		}
		
		Log.i("FG", "opProductId == "+opProductId);
		
		final String crtProductId = opProductId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A fresh GameData keeps the order fields out of the shared gameData. The client
				// order id is left empty and the exchange rate is fixed at 10.
				GameData gameData = new GameData();
				// 设置价格
				gameData.setPrice(price);
				// 设置商品id
				gameData.setProductId(crtProductId);
				// 设置商品名称
				gameData.setProductName(productName);
				// 设置商品描述
				gameData.setProductDesc(productDesc);
				gameData.setCallBackUrl(callBackUrl);

				gameData.setExtData(extra);
				gameData.setClientOrderId("");
				// 设置充值比例
				gameData.setExchangeRate(10);
				MelleRelOpenApi.getInstance().pay(gameData);
				
			}
		});
		
	}
	
	/**
	 * Registers the init and logout callbacks with the SDK, using the China URL type.
	 */
	public static void Init() {
	
		
		MelleRelOpenApi.getInstance().init(m_CrtActivity,
				MelleRelPublicVariables.SP_URL_TYPE_CHINA,
				new IPlatformInitCallBack() {

					@Override
					public void OnCheckVersionCallback(int status,
							String msg, int updateType) {
						// The version result is received, but no update type triggers any action.
						if (status == ErrorCode.SUCCESS) {
							switch (updateType) {
							case 100:
								break;
							case 101:
								break;
							default:
								break;
							}
						}
					}

					@Override
					public void OnInitedCallback(int statusCode, String extInfo) {
						// Only SUCCESS continues, by telling the SDK that game init has ended. A
						// config-read failure and every other status finish m_CrtActivity.
						switch (statusCode) {
						case ErrorCode.READ_MELLEREL_PLATFORM_CONFIG_FAILED:
							//友族错误，读取服务器配置列表失败
							m_CrtActivity.finish();
							break;
						case ErrorCode.SUCCESS:
							//友族成功
				            MelleRelOpenApi.getInstance().onGameInitEnd();
							break;
						default:
							//错误，请您重启游戏或者联系游戏客服，并且把这个报错信息告诉他们
							m_CrtActivity.finish();
							break;
						}
						Log.e("test", MelleRelOpenApi.getInstance()
								.getDeviceUUID());
					}
				}, new ILogoutCallBack() {
					@Override
					public void onFinished(String msg, int statusCode,int logoutType) {
						Log.i("FG", "logout callback onfinished.");
						switch (statusCode) {
						case ErrorCode.SUCCESS:
							//成功
							Log.i("FG", "logout callback onfinished.success");
							// uid is cleared on every successful logout, whether or not an account
							// switch is in progress.
							uid = "";
							
							if (bSwitchUserFlag) {
								//SDK注销成功之后 弹出登录框
								Log.i("FG", "switch account logout success..");
								bSwitchUserFlag = false;
								Login();
							}else {
								switch (logoutType) {
								case 108:
									//无论闪屏界面是否开关，SDK注销成功之后，直接进入登录界面
									Log.i("FG", "LOGOUT_WITH_OPEN_OR_NOT_OPEN_LOGIN");
									
									if (loginMode == 1) {
									}
									else if (loginMode == 2) {

										bLogoutWithLoginFlag = false;
										Log.i("FG", "logout success LOGOUT_WITH_OPEN_OR_NOT_OPEN_LOGIN");
										JniInterface.mHandler.sendEmptyMessage(3);

									}

									break;
								case 109:
									//闪屏界面关闭的情况下，SDK注销成功之后
									Log.i("FG", "LOGOUT_WITH_NOT_OPEN_LOGIN");
									if (loginMode == 1) {
									}
									else if (loginMode == 2) {
										Log.i("FG", "logout success LOGOUT_WITH_NOT_OPEN_LOGIN");										
										bLogoutWithLoginFlag = false;
										// For this type and type 110, message 3 is delayed by 500
										// ms. Type 108 and the default case send it at once.
										JniInterface.mHandler.sendEmptyMessageDelayed(3, 500);

									}

									break;
								case 110:
									//闪屏界面打开的情况下，SDK注销成功之后
									Log.i("FG", "LOGOUT_WITH_OPEN_LOGIN");

									bLogoutWithLoginFlag = false;
									JniInterface.mHandler.sendEmptyMessageDelayed(3, 500);
									// Type 110 also sends message what=7 with arg1=1 at once,
									// ahead of the delayed message 3.
									Message setLoginMsg = new Message();
									setLoginMsg.arg1 = 1;
									setLoginMsg.what = 7; 
									JniInterface.mHandler.sendMessage(setLoginMsg);
									break;
								default:
									bLogoutWithLoginFlag = false;
									JniInterface.mHandler.sendEmptyMessage(3);
									break;
								}
							}
							
							break;
						default:
							//失败
							Log.i("FG", "LOGOUT_FAILED");
							// Any non-success status sends message 4 and leaves both flags
							// unchanged.
							JniInterface.mHandler.sendEmptyMessage(4);
							break;
						}
					}
				});
	}
	
	
	private static  void logoutFromSdkFloatWindow(){
	}
	
	/**
	 * uid is cleared before the SDK is asked to log out, so getUid returns "" even if the logout
	 * later fails.
	 */
	public static void logout(){
		Log.i("FG", "coming into logout..");
		uid = "";		
		MelleRelOpenApi.getInstance().logout(gameData);
	}
	
	//切换帐号
	public static void switchAccount(){
		// The flag has to be set before logout so that the callback logs in again instead of
		// handling a logout type.
		bSwitchUserFlag = true;
		MelleRelOpenApi.getInstance().logout(gameData);
	}
	//开始检测版本更新信息
	public static void onGameCheckVersionBegin(){
		MelleRelOpenApi.getInstance().onGameCheckVersionBegin();
	}
	//检测版本是否需要更新，是否需要下载补丁的回调
	public static void onGameCheckVersionEnd(boolean isSuccess){
		MelleRelOpenApi.getInstance().onGameCheckVersionEnd(isSuccess);
	}
	//进入登录界面
	public static void onEnterLoginView(){
		MelleRelOpenApi.getInstance().onEnterLoginView();
	}	
	public static void onEnterGame(){
		MelleRelOpenApi.getInstance().onEnterGame(gameData);
	}
	//创建角色
	public static void onCreatRole(){
		MelleRelOpenApi.getInstance().onCreatRole(gameData);
	}
	
	//打开主页
	public static void onOpenMainPage(){
		MelleRelOpenApi.getInstance().onOpenMainPage(gameData);
	}
	
	//升级
	public static void onLevelUp(){
		MelleRelOpenApi.getInstance().onLevelUp(gameData);
	}
	
	public static void onExitGame() {
		MelleRelOpenApi.getInstance().onExitGame(gameData);
	}
	
	public static String getUid(){
		Log.i("FG", "getUid == "+uid);
		return uid;
	}
	
	public static String getExt1Config(){
		// Asks for the EXT platform config, passing "0" as the default.
		return MelleRelOpenApi.getInstance().getPlatformConfig(MelleRelPublicVariables.EXT, "0");
	}
	
	public static String getLoginData(){
		return loginData;
	}
	
	public static String getOsdkTicket(){
		return osdkTicket;
	}
	
	public static void setGameDataAccountId(String _accountId) {
		gameData.setAccountId(_accountId);
		Log.i("FG", "accountId = "+_accountId);
	}
	
	public static String getGameDataAccountId(){
		return gameData.getAccountId();
	}
	
	public static void setGameDataServerId(String _serverId) {
		gameData.setServerId(_serverId);
		Log.i("FG", "serverId = "+_serverId);
	}
	
	public static void setGameDataServerName(String _serverName) {
		gameData.setServerName(_serverName);
	}

	public static void setGameDataRoleId(String _roleId) {
		gameData.setRoleId(_roleId);
	}
	
	public static void setGameDataRoleName(String _roleName) {
		gameData.setRoleName(_roleName);
	}
	
	public static void setGameDataRoleLevel(String _roleLevel) {
		gameData.setRoleLevel(_roleLevel);
	}
	
	public static void openFloatWindow() {
		if (MelleRelOpenApi.getInstance().hasFloatWindow()) {
			// Opens at position 10,10, and only when the SDK reports that it has a float window.
			MelleRelOpenApi.getInstance().openFloatWindow(10, 10, gameData);

		}
	
	}
	
	public static void closeFloatWindow() {
		Log.i("FG", "closeFloatWindow");
		if (MelleRelOpenApi.getInstance().hasFloatWindow()) {
			MelleRelOpenApi.getInstance().closeFloatWindow();
		}
	}
	
	public static void setYouZuChannelId(String uz) {
		uzChannelId = uz;
	}
	public static String getYouZuChannelId() {
		Log.i("FG", "getYouZuChannelId = "+uzChannelId);
		return uzChannelId;
	}
	
	public static void quitApp() {
		// Reports exit with gameData and finishes m_CrtActivity, then System.exit(0) ends the
		// process.
		MelleRelOpenApi.getInstance().onExitGame(gameData);
		m_CrtActivity.finish();
		System.exit(0);
	}
	
	public static boolean getLogoutWithLoginFlag(){
		return bLogoutWithLoginFlag;
	}
	
}
