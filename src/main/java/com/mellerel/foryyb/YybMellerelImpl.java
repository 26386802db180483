/*
 * Adapts the MelleRel platform template to the MSDK login library and the Unipay payment library.
 * init registers an MSDK observer, and login shows a dialog whose buttons start QQ or Weixin
 * login. MsdkCallback then stores the returned openid, pf and tokens in static fields and reports
 * the result through CallBackListenerManager. pay needs both init and login: it gets an order id,
 * asks the server for the player's game-coin balance, and then either spends coins on the server
 * or launches Unipay to buy more, retrying the spend after Unipay succeeds. Callbacks write shared
 * static and instance fields, so login must complete before pay.
 */
package com.mellerel.foryyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.ErrorCode;
import com.mellerel.framework.IHttpRequestJsonCallBack;
import com.mellerel.framework.MelleRelHttpApi;
import com.mellerel.framework.MelleRelManager;
import com.mellerel.framework.MelleRelPublicVariables;
import com.mellerel.framework.MelleRelUrlManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.PlatformConfig;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.platform.IGetOrderIdCallBack;
import com.mellerel.framework.platform.IVerifyCallBack;
import com.mellerel.framework.platform.MelleRelComImpl;
import com.mellerel.framework.platform.MelleRelPlatformManager;
import com.mellerel.framework.platform.MelleRelPlatformTemplate;
import com.mellerel.framework.util.DeviceUtil;
import com.mellerel.framework.util.FileUtil;
import com.mellerel.framework.util.ProgressBarUtil;
import com.mellerel.framework.util.StringUtil;
import com.mellerel.framework.util.MelleRelLog;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.CallbackRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.qqgamemi.QmiSdkApi;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is reached through getInstance; most MSDK and Unipay callbacks are inner objects
 * that read and write this instance's fields and the static session fields below.
 */
public class YybMellerelImpl extends MelleRelPlatformTemplate {
	//管理器
	private static CallBackListenerManager _callBackListenerManager = null;
	/**
	 * Refreshed on every getInstance call; every config lookup goes through getMapByName(jarname),
	 * so the SDK entries must be keyed by the jarname string.
	 */
	private static SdkConfig _sdkConfig = null;
	
	/**
	 * Key under which this adapter's appid, appkey, wxappid, msdkkey, debugenable, adtag and fid
	 * entries are looked up in SdkConfig.
	 */
	public static String jarname = "com.mellerel.foryyb.YybMellerelImpl";
	private static String TAG = "YybMellerelImpl";
	
	/**
	 * Recreated on each PayOther call and used later inside the UI-thread runnable that launches
	 * payment.
	 */
	static UnipayPlugAPI unipayAPI = null;//应用宝内购接口
	/**
	 * Session values copied from the last successful OnLoginNotify; the pay and forum builders
	 * read them and substitute an empty string where null is allowed.
	 */
	static String openid = null;
	static String pay_token = null; 	
	static String pfkey = null; 	
	static String maccess_token = null;
	static String pf = null; 
	/**
	 * isSandbox is 1 when debugenable is "true" at login, otherwise 0.
	 */
	static int channel_id, isSandbox;
	/**
	 * 1 means the session came from QQ; OnLoginNotify sets it to 0 when a type-3 token (Weixin) is
	 * present, which switches Unipay session fields and the forum appid.
	 */
	static int isQQ = 1;
	/**
	 * Amount of the payment in progress, kept static so assemblePayPlatformParam and the Unipay
	 * request can read it after localPay returns.
	 */
	static int mamount;

	private static YybMellerelImpl sImpl = null;
	private Activity act_;
	/**
	 * Single server endpoint chosen in localPay; when it is non-null, inQuiry and PayOther prefer
	 * it over urls.
	 */
	private String url = null; // 请求游戏币地址
	private String[] urls = null;// 请求游戏币地址组合

	/**
	 * Creates the adapter on first call only, but reassigns both static managers on every call so
	 * they are set before any callback uses them.
	 */
	public static YybMellerelImpl getInstance() {
		if (sImpl == null) {
			sImpl = new YybMellerelImpl();
		}
		_callBackListenerManager = CallBackListenerManager.getInstance();
		_sdkConfig = SdkConfig.getInstance();
		return sImpl;
	}

	/**
	 * Set by onStopGame so onStartGame forwards onRestart to MSDK only after a real stop.
	 */
	private boolean isonRestart = false;//是否是从Stop状态返回
	private boolean isinit = false;//是否初始化
	private boolean islogin = false;//是否登陆
	/**
	 * 1 for login, 2 for loginMode2; OnLoginNotify uses it to decide how to report a successful
	 * login, and 0 makes it report failure.
	 */
	private int loginMode = 0;
	/**
	 * Value localInit passes to LocalInitCallBack.OnFinished on success; any other value is
	 * treated as an init failure.
	 */
	private final int INIT_FLAG = 0;
    /**
     * Both branches pass the intent to WGPlatform.handleCallback, so login or wakeup results
     * carried by a new intent reach MsdkCallback; only the log line depends on wakeUpFromHall.
     */
    public void onNewIntent(Intent intent) {
    	MelleRelLog.e(TAG, "onNewIntent");
    	if (WGPlatform.wakeUpFromHall(intent)) {
    		MelleRelLog.e(TAG,  "LoginPlatform is Hall");
    		MelleRelLog.e(TAG,  intent.toString());
			WGPlatform.handleCallback(intent);
		} else {
			MelleRelLog.e(TAG,  "LoginPlatform is not Hall");
			MelleRelLog.e(TAG,  intent.toString());
    		WGPlatform.handleCallback(intent);
		}
    }

	/**
	 * Keeps the activity for all later dialogs and SDK calls. On success it reports init success
	 * and then a version-check result. When localInit finishes the duplicate activity instead, the
	 * callback is not invoked, so no init result is reported.
	 */
	public void init(final Activity act) {
		act_ = act;		
		localInit(new LocalInitCallBack() {			
			@Override
			public void OnFinished(int falg) {
				if (falg == INIT_FLAG) {
				_callBackListenerManager.callPlatformInitResult("", ErrorCode.SUCCESS);
					checkVersion();
			} else {
				_callBackListenerManager.callPlatformInitResult("", -11406);
				}
			}
		});
		MelleRelLog.e(TAG, "call loginSdkManager init");
	}
	/**
	 * mess and code are shared scratch fields that PayOther and the Unipay callback overwrite
	 * before each failure report.
	 */
	private String mess = null;
	private int code = -1;
	/**
	 * Calls the callback synchronously and only on success, after MSDK is initialized and the
	 * observer is set.
	 */
	private void localInit(LocalInitCallBack callBack) {//sdk初始化
		MelleRelLog.e(TAG, "init");
		if (WGPlatform.IsDifferentActivity(act_))//重复启动的游戏Activity
		{
			MelleRelLog.e(TAG, "Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			Toast.makeText(act_, "游戏重复启动，请退出游戏进程后再次启动游戏！", Toast.LENGTH_LONG).show();
			// Finishing here skips all MSDK setup, isinit stays false, and no result is sent to
			// the callback.
			act_.finish();	
		} else {
			//初始化应用宝SDK
			String qqAppId = (String) _sdkConfig.getMapByName(jarname).get("appid");
			String qqAppKey = (String) _sdkConfig.getMapByName(jarname).get("appkey");
			String wxAppId = (String) _sdkConfig.getMapByName(jarname).get("wxappid");
			String msdkKey = (String) _sdkConfig.getMapByName(jarname).get("msdkkey");
			
			MelleRelLog.e(TAG, "qqAppKey loaded");
			
			MsdkBaseInfo baseInfo = new MsdkBaseInfo();
			baseInfo.qqAppId = qqAppId;
			baseInfo.qqAppKey = qqAppKey;
			baseInfo.wxAppId = wxAppId;
			baseInfo.msdkKey = msdkKey;
	        // 支付使用
			baseInfo.offerId = qqAppId;
			WGPlatform.Initialized(act_, baseInfo);
			WGPlatform.WGSetPermission(16777215);			
			// -------------- 设置监听 ---------------------
			WGPlatform.WGSetObserver(new MsdkCallback());
			// -------------- 拉起游戏认证 -----------------
			if(WGPlatform.wakeUpFromHall(act_.getIntent())){
				MelleRelLog.e(TAG,  "LoginPlatform is Hall");
				MelleRelLog.e(TAG,  act_.getIntent().toString());
    			WGPlatform.handleCallback(act_.getIntent());
    		 } else {
    			 MelleRelLog.e(TAG,  "LoginPlatform is not Hall");
    			 MelleRelLog.e(TAG,  act_.getIntent().toString());
    			WGPlatform.handleCallback(act_.getIntent());
    		 }
			// pay checks this flag; it is set only on this success path.
			isinit = true;
			callBack.OnFinished(INIT_FLAG);
		}	
	}
	/**
	 * Returns null when the asset cannot be opened, and can also return null if BitmapFactory
	 * cannot decode the stream; callers pass the result straight to setImageBitmap or compress.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {  
	        Bitmap image = null;  
	        AssetManager am = act_.getResources().getAssets();  
	        try {  
	        	    InputStream is = am.open(fileName);
	                image = BitmapFactory.decodeStream(is);  
	                is.close();  
	        } catch (IOException e) {  
	        	MelleRelLog.e(TAG,  "Exception = "+e.getLocalizedMessage());
	            e.printStackTrace();  
	        }  
	        return image;   
	}  

	/**
	 * No real check is made: a fixed success result with type 102 is posted to the UI thread.
	 */
	public void checkVersion() {
		MelleRelLog.e(TAG,  "checkVersion");
		act_.runOnUiThread(new Runnable() {
			public void run() {
				_callBackListenerManager.callCheckVersionResult("", ErrorCode.SUCCESS, 102);
			}
		});
	}

	public boolean hasFastLogin() {
		MelleRelLog.e(TAG, "hasFastLogin");
		return false;
	}

	/**
	 * Builds the login parameter JSON that OnLoginNotify passes to generateTokenEx. For example, a
	 * null token, isQQ 1, isSandbox 0 and openId "abc" give accessToken "", openId "abc", isQQ 1
	 * and isSandbox 0.
	 */
	public static final String assembleLoginPlatformParam(String lpsust, int isQQ, int isSandbox, String openId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("accessToken", lpsust == null ? "" : lpsust);
			obj.put("openId", openId == null ? "" : openId);
			obj.put("isQQ", isQQ);
			obj.put("isSandbox", isSandbox);
		} catch (JSONException e) {
			MelleRelLog.e(TAG,  "Exception = "+e.getLocalizedMessage());
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * The gameData argument is not read; only loginMode distinguishes this from loginMode2, and it
	 * takes effect when OnLoginNotify reports.
	 */
	public void login(GameData gameData) {
		loginMode = 1;
		localLogin(gameData, null);
	}
	public interface LocalLoginCallBack {
		void onFinished(String result, int code);
	}
	/**
	 * Mode 2 makes OnLoginNotify send the token to MelleRelComImpl.loginVerify before reporting,
	 * instead of reporting it directly.
	 */
	public void loginMode2(GameData gameData) {
		loginMode = 2;
		localLogin(gameData, null);
	}

	private Boolean isqucklogin = true;
	private Dialog myDialog = null;
	/**
	 * Creates the login dialog once, using the "super_load_dialog" style resolved by name, and
	 * reuses it; OnLoginNotify dismisses this same instance.
	 */
	private Dialog getmyDialog() {
		if(myDialog == null){
			myDialog = new Dialog(act_, act_.getResources().getIdentifier("super_load_dialog", "style",act_.getPackageName()));
		}
		return myDialog;
	}
	/**
	 * Shows the QQ and Weixin login dialog; the login result arrives later through
	 * MsdkCallback.OnLoginNotify. The callback parameter is not used.
	 */
	private void localLogin(GameData gameData,final LocalLoginCallBack callback) {//登陆接口
		// Reset to true so that a login started here reports its result; UnipayNeedLogin sets it
		// to false for a silent token refresh.
		isqucklogin = true;
		MelleRelLog.e(TAG, "login");
		final Dialog mDialog = getmyDialog();
		// When the dialog is already visible, nothing new is built, so repeated login calls do not
		// stack dialogs.
		if (mDialog.isShowing()) {
			MelleRelLog.e(TAG, "mDialog.isShowing");
		} else {
			/*显示登陆框代码开始*/
				RelativeLayout rlayout = new RelativeLayout(act_);
				LinearLayout mLinearlayout2 = new LinearLayout(act_);
				mLinearlayout2.setOrientation(LinearLayout.VERTICAL);

				RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout2.setMargins(0, 0, 0, 0);
				layout2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

				RelativeLayout.LayoutParams layout3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// BELOW 1 refers to the close button's id, which places the QQ button under it;
				// the ids are assigned below, before the layout is measured.
				layout3.addRule(RelativeLayout.BELOW,1);
				layout3.setMargins(30,20,30,0);
				layout3.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

				RelativeLayout.LayoutParams layout4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// BELOW 2 places the Weixin button under the QQ button, whose id is 2.
				layout4.addRule(RelativeLayout.BELOW,2);
				layout4.setMargins(30,40,30,0);
				layout4.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

				final ImageView mQQButton = new ImageView(act_);
				{
				// The ids 1, 2 and 3 must stay in step with the BELOW rules above, or the buttons
				// will overlap.
				mQQButton.setId(2);
				}
				final ImageView mclose = new ImageView(act_);
				{
				mclose.setId(1);
				}
				final ImageView mWXButton = new ImageView(act_);
				{
				mWXButton.setId(3);
				}
				// 显示登陆框代码结束
				Bitmap mcloseButtonbmp01 = getImageFromAssetsFile("mloginbtn/ico_close.png");
				mclose.setImageBitmap(mcloseButtonbmp01);
				final Bitmap mQQButtonbmp01 = getImageFromAssetsFile("mloginbtn/q_login01.png");
				final Bitmap mQQButtonbmp02 = getImageFromAssetsFile("mloginbtn/q_login02.png");
				mQQButton.setImageBitmap(mQQButtonbmp01);
				final Bitmap mWXButtonbmp01 = getImageFromAssetsFile("mloginbtn/wx_login01.png");
				final Bitmap mWXButtonbmp02 = getImageFromAssetsFile("mloginbtn/wx_login02.png");
				mWXButton.setImageBitmap(mWXButtonbmp01);


				rlayout.addView(mclose, layout2);
				rlayout.addView(mQQButton, layout3);
				rlayout.addView(mWXButton, layout4);
				// Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP. Returning false
				// leaves the event unconsumed, so the click listener still fires.
				mQQButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mQQButton.setImageBitmap(mQQButtonbmp02);

						}

						else if (event.getAction() == MotionEvent.ACTION_UP) {

							mQQButton.setImageBitmap(mQQButtonbmp01);

						}
						return false;
					}
				});
				mWXButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mWXButton.setImageBitmap(mWXButtonbmp02);
						}

						else if (event.getAction() == MotionEvent.ACTION_UP) {

							mWXButton.setImageBitmap(mWXButtonbmp01);
						}
						return false;
					}
				});
				// 显示登陆Dialog函数
				WindowManager manager = (WindowManager) act_
						.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				manager.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// The button area is two thirds of the screen width and 324 px tall; on a 1080 px
				// wide screen this gives 1080 - 360 = 720 px.
				mLinearlayout2.addView(rlayout, width - width / 3, 324);
				mDialog.setContentView(mLinearlayout2);
				mDialog.show();
				mclose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Closing only hides the dialog and sends no login result, so the caller
						// gets no callback for a cancelled login.
						mDialog.dismiss();
					}
				});
				// 设置QQ登陆按钮
				mQQButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Starts QQ login; on success OnLoginNotify dismisses the dialog and
						// stores the session.
						WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
						MelleRelLog.e(TAG, "mQQButtonLogin");
					}
				});
				// 设置微信登录
				mWXButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Weixin login runs only when the app is installed; otherwise a toast is
						// shown and no login result is reported.
						if (WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin))
						{
							MelleRelLog.e(TAG, "微信已安装--");
							WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
						}
						else
						{
							Toast.makeText(act_, "您当前没有安装最新版本微信，请先下载并安装，登录更快更安全", Toast.LENGTH_LONG).show();
						}
						MelleRelLog.e(TAG, "mWXButtonLogin");
					}
				});
		}
	}

	public void fastLogin(GameData gameData) {
		MelleRelLog.e(TAG, "fastLogin");
	}

	public void fastLoginMode2(GameData gameData) {
		MelleRelLog.e(TAG, "fastLoginMode2");
	}

	/**
	 * Also called with null from the wakeup and account-switch paths, which is possible because
	 * gameData is not read; it always reports logout type 109 and clears islogin.
	 */
	public void logout(GameData gameData) {
		MelleRelLog.e(TAG,  "logout");	
		WGPlatform.WGLogout();
		_callBackListenerManager.callLogoutResult("", ErrorCode.SUCCESS,
				109);
		islogin = false;
	}

	/**
	 * Builds the order parameters shared by the balance query and the spend request. orderAmount
	 * is the static mamount as text, so amount 6 gives "6". isSandbox comes from debugenable
	 * rather than from the isSandbox field.
	 */
	public static JSONObject assemblePayPlatformParam(String paysdkid, String orderid, String zoneId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("paymentSdkId", paysdkid == null ? "" : paysdkid);
			obj.put("orderId", orderid == null ? "" : orderid);
			obj.put("orderAmount", "" + mamount);
			obj.put("zoneId", zoneId == null ? "" : zoneId);
			obj.put("openId", openid == null ? "" : openid);
			obj.put("isQQ", isQQ);
			obj.put("isSandbox", _sdkConfig.getMapByName(jarname).get(
					"debugenable").equals("true") ? 1 : 0);
		} catch (JSONException e) {
			MelleRelLog.e(TAG, "JSONException = "+e.getLocalizedMessage());
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * gameData of the current payment; the order-id and Unipay callbacks read its server id after
	 * localPay has returned.
	 */
	GameData mgGameData;
	/**
	 * Proceeds to payment only when both init and login are done. Otherwise it opens the login
	 * dialog and reports failure -11409, so the game must call pay again after login succeeds.
	 */
	public void pay(int amount, String productId, String productName,
			String productDesc, String pointRate, String pointName,
			String orderTitle, String customData, final int channelId,
			final GameData gameData) {
		MelleRelLog.e(TAG, "pay begin");
		if (!isinit) {
			// Init may not have run on this instance yet, so the activity is taken from the
			// platform manager before localInit uses it.
			act_ = MelleRelPlatformManager.getInstance().getActivity();
			localInit(new LocalInitCallBack() {				
				@Override
				public void OnFinished(int falg) {
					switch (falg) {
					case INIT_FLAG:
						localLogin(gameData, null);
						_callBackListenerManager.callPayResult("消费失败！未登录", -11409);
						break;
					default:
						_callBackListenerManager.callPayResult("pay in init error", -11404);
						break;
					}
				}
			});
		} else if (!islogin) {
			localLogin(gameData, null);
			_callBackListenerManager.callPayResult("消费失败！未登录", -11409);
		} else if (isinit&&islogin) {
			localPay(amount, productId, productName, productDesc, pointRate, pointName, orderTitle, customData, channelId, gameData);
		}
	}
	/**
	 * Kept as text and parsed in PayOther to turn the amount into the number of coins to buy.
	 */
	String pointRate;

	/**
	 * Saves the payment inputs in fields for later callbacks, shows a progress bar and requests an
	 * order id with a timestamp in seconds. On success it picks the endpoint and starts the
	 * balance query; on failure it hides the bar and reports -11402.
	 */
	private void localPay(int amount, String productId, String productName,
			String productDesc, String pointRate, String pointName,
			String orderTitle, String customData, int channelId,
			GameData gameData) {
		mamount = amount;
		this.pointRate = pointRate;
		channel_id = channelId;	
		String userId = gameData.getAccountId();
		String serverId = gameData.getServerId();
		String roleId = gameData.getRoleId();
		long Time = System.currentTimeMillis() / 1000;
		String deviceId = DeviceUtil.getDeviceID(act_);	
		mgGameData = gameData;
		String paymentSdkId = _sdkConfig.getSdkIdByName(jarname);		
		ProgressBarUtil.showProgressBar(MelleRelManager.getInstance().getActivity());
		MelleRelComImpl.getOrderId(amount, userId, paymentSdkId, serverId,
				channelId, deviceId, productId, productName, roleId, Time + "",
				customData, new IGetOrderIdCallBack() {
					@Override
					public void callBack(int code, String msg,String orderId) {
						// Code 1 means an order id was issued; the game hears about it through
						// callGetOrderIdSuccessResult before the balance query starts.
						if (code == 1) {
							_callBackListenerManager.callGetOrderIdSuccessResult(msg, ErrorCode.SUCCESS, orderId);
							// debugenable "true" selects the test base URL; either branch also
							// loads the fallback urls list from MelleRelUrlManager.
							if (_sdkConfig.getMapByName(jarname).get("debugenable").equals("true")) //测试环境
							{	try {
								url = MelleRelPublicVariables.ONESDK_URL_BASE_TEST_HTTPS +"Other";
								if (url == null) {
									url = MelleRelUrlManager.getInstance().getOtherUrl();
								}
								} catch (Throwable e) {
									url = MelleRelUrlManager.getInstance().getOtherUrl();
									MelleRelLog.e(TAG, "Exception， url= "
											+ e.getMessage());
								}
								try {
									urls = MelleRelUrlManager.getInstance().getOtherUrls();
								} catch (Throwable e) {
									MelleRelLog.e(TAG, "Exception urls= "
											+ e.getMessage());
								}
							} else {
								try {
									url = MelleRelPublicVariables.ONESDK_URL_BASE_HTTPS +"Other";
									if (url == null) {
										url = MelleRelUrlManager.getInstance()
												.getOtherUrl();
									}
								} catch (Throwable e) {
									url = MelleRelUrlManager.getInstance()
											.getOtherUrl();
									MelleRelLog.e(TAG, "Exception， url= "
											+ e.getMessage());
								}
								try {
									urls = MelleRelUrlManager.getInstance()
											.getOtherUrls();
								} catch (Throwable e) {
									MelleRelLog.e(TAG, "Exception urls= "
											+ e.getMessage());
								}
							}
							// Stored in a field because the Unipay success callback rebuilds the
							// spend parameters with this same order id.
							orderid = orderId;
							String paymentSdkId = _sdkConfig.getSdkIdByName(jarname);
							String serverId = mgGameData.getServerId();
							// The server id is first passed through getyybServerId, which may
							// strip a prefix depending on game_id.
							JSONObject Params = assemblePayPlatformParam(paymentSdkId, orderid, getyybServerId(serverId));
							String currency = inQuiry(Params.toString());
							MelleRelLog.e(TAG, "pay currency"+ currency);
						}else {
							ProgressBarUtil.hideProgressBar(MelleRelManager.getInstance().getActivity());
							_callBackListenerManager.callPayResult(msg, -11402);
						}
					}
				});
	}
	
    String anQuiryData = "";
	/**
	 * Sends the order parameters with isQuery set to "1", Base64 encoded under "params" with
	 * osdk_conf_id. The reply's data.amount is shown as the remaining coins, and the dialog lets
	 * the player cancel (-11409) or go on to PayOther. The return value is whatever anQuiryData
	 * holds when send returns.
	 */
	private String inQuiry(final String loginParam){
		String data = StringUtil.toBase64fromString(assembleinQuiryPlatformParam(loginParam).toString());
		Map<String, String> Data= assemblePayPlatformData(PlatformConfig.getInstance().getData(
				"osdk_conf_id", ""), data);
		if (url != null) {
			MelleRelLog.e(TAG, "@@@@@@@url="+url);
			MelleRelHttpApi _melleRelHttpCilent = new MelleRelHttpApi();
			_melleRelHttpCilent.send(MelleRelHttpApi.MelleRelHttpMethod.POST, url, Data, new IHttpRequestJsonCallBack() {
						@Override
						public void callBack(final JSONObject json) {
							MelleRelLog.e(TAG, "JSONObject @@@result=" + json.toString());
							act_.runOnUiThread(new Runnable() {
								public void run(){
									try {
										String buttonmsg = "充值";
										// Status 1 relabels the action button to 购买 (buy); any
										// other status keeps 充值 (top up). Either way the button
										// calls PayOther, which decides from the server reply.
										int status = json.getInt("status");
										anQuiryData = json.getJSONObject("data").getString("amount");
										if(status == 1){
											buttonmsg = "购买";
										}
										AlertDialog.Builder builder = new AlertDialog.Builder(act_);
							            builder.setInverseBackgroundForced(true);
							            builder.setTitle("充值提示");
							            builder.setMessage("剩余游戏币："+anQuiryData);
							            // The positive slot carries the cancel action here; it
							            // reports -11409 to the game.
							            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {
							                	_callBackListenerManager.callPayResult("取消购买", -11409);
							                    return;
							                }
							            });
							            builder.setNeutralButton(buttonmsg, new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {
							                	PayOther(loginParam,false);	
							                }
							            });
							            // Not cancelable, so the player must press one of the two
							            // buttons and the game always gets a result or a PayOther
							            // attempt.
							            builder.setCancelable(false);
							            builder.show();
							            ProgressBarUtil.hideProgressBar(MelleRelManager.getInstance().getActivity());
									} catch (Exception e) {
										ProgressBarUtil.hideProgressBar(MelleRelManager.getInstance().getActivity());
										_callBackListenerManager.callPayResult("查询失败", -11411);
										e.printStackTrace();
									}
								}
							});
						}
						});
		}
		else if(urls != null){
			MelleRelLog.e(TAG, "@@@@@@@urls="+urls.toString());
			MelleRelHttpApi _melleRelHttpCilent = new MelleRelHttpApi();
			_melleRelHttpCilent.send(MelleRelHttpApi.MelleRelHttpMethod.POST, urls, Data, new IHttpRequestJsonCallBack() {
						@Override
						public void callBack(final JSONObject json) {
							MelleRelLog.e(TAG, "JSONObject @@@result=" + json.toString());

							act_.runOnUiThread(new Runnable() {
								public void run(){
									try {
										String buttonmsg = "充值";
										int status = json.getInt("status");
										anQuiryData = json.getJSONObject("data").getString("amount");
										if(status == 1){
											buttonmsg = "购买";
										}
										AlertDialog.Builder builder = new AlertDialog.Builder(act_);
							            builder.setInverseBackgroundForced(true);
							            builder.setTitle("充值提示");
							            builder.setMessage("剩余游戏币："+anQuiryData);
							            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {
							                	_callBackListenerManager.callPayResult("取消购买", -11409);
							                    return;
							                }
							            });
							            builder.setNeutralButton(buttonmsg, new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {
							                	PayOther(loginParam,false);	
							                }
							            });
							            builder.setCancelable(false);
							            builder.show();
							            ProgressBarUtil.hideProgressBar(MelleRelManager.getInstance().getActivity());
								
									} catch (Exception e) {
										ProgressBarUtil.hideProgressBar(MelleRelManager.getInstance().getActivity());
										_callBackListenerManager.callPayResult("查询失败", -11411);
										e.printStackTrace();
									}
								}
							});
						}
						});
		}else{
			// With no endpoint at all, the payment fails immediately with -11411.
			ProgressBarUtil.hideProgressBar(MelleRelManager.getInstance().getActivity());
			_callBackListenerManager.callPayResult("url和urls都为空！", -11411);
		}
		return anQuiryData;
	}
	
	/**
	 * Adds the session tokens plus isQuery "1" to the order JSON; the flag is the only difference
	 * from assembleYybPayPlatformParam. If Param is not valid JSON, the exception is printed and
	 * null is returned.
	 */
	public static JSONObject assembleinQuiryPlatformParam(String Param) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(Param);
			obj.put("openKey",maccess_token == null ? "" : maccess_token);
			obj.put("payToken", pay_token == null ? "" : pay_token);
			obj.put("pf", pf == null ? "" : pf);
			obj.put("pfKey", pfkey == null ? "": pfkey);
			obj.put("isQuery", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MelleRelLog.e(TAG, "pay http run");
		return obj;
	}
	/**
	 * Same as assembleinQuiryPlatformParam but without isQuery, so the server treats the request
	 * as a spend rather than a balance query.
	 */
	public static JSONObject assembleYybPayPlatformParam(String Param) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(Param);
			obj.put("openKey",maccess_token == null ? "" : maccess_token);
			obj.put("payToken", pay_token == null ? "" : pay_token);
			obj.put("pf", pf == null ? "" : pf);
			obj.put("pfKey", pfkey == null ? "": pfkey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MelleRelLog.e(TAG, "pay http run");
		return obj;
	}
	/**
	 * Asks the server to spend coins for the order. Status 1 reports success. Otherwise, when
	 * ispayover is true (Unipay already succeeded), it reports a delayed-credit failure. When
	 * ispayover is false, it launches Unipay on the UI thread to buy the coins first.
	 */
	private void PayOther(String loginParam,Boolean ispayover) {
		String data = StringUtil.toBase64fromString(assembleYybPayPlatformParam(loginParam).toString());
		Map<String, String> Data = assemblePayPlatformData(PlatformConfig.getInstance().getData( // 生成平台参数
						"osdk_conf_id", ""), data);
		unipayAPI = new UnipayPlugAPI(act_);
		if (url != null) {
			MelleRelLog.e(TAG, "@@@@@@@url="+url);
			MelleRelHttpApi _melleRelHttpCilent = new MelleRelHttpApi();
			_melleRelHttpCilent.send(MelleRelHttpApi.MelleRelHttpMethod.POST, url, Data, new IHttpRequestJsonCallBack() {
						@Override
						public void callBack(final JSONObject json) {
							MelleRelLog.e(TAG, "result=" + json.toString());
							// Stays -1 when the reply has no integer status, which is then handled
							// like a refused spend.
							int status = -1;
							try {
								status = json.getInt("status");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (status == 1) {
								CallBackListenerManager.getInstance().callPayResult("购买成功！", ErrorCode.SUCCESS);
								Toast.makeText(act_,"购买成功！", Toast.LENGTH_LONG).show();
							} else {
								if(ispayover){
									mess = "游戏币到账延时,消费失败!购买未完成!";
									code = -11409;
									CallBackListenerManager.getInstance().callPayResult(mess, code);
									Toast.makeText(act_,"游戏币到账延时,消费失败!购买未完成!请您稍后再次点击购买!", Toast.LENGTH_LONG).show();
								}
								else{act_.runOnUiThread(new Runnable() {
									public void run() {
										String sessionId, sessionType;
										// QQ sessions use openid with kp_actoken, and Weixin
										// sessions use hy_gameid with wc_actoken, matching the
										// token that OnLoginNotify stored in pay_token.
										if (isQQ == 1) {
											sessionId = "openid";
											sessionType = "kp_actoken";
										} else {
											sessionId = "hy_gameid";
											sessionType = "wc_actoken";
										}
										if(_sdkConfig.getMapByName(jarname).get("debugenable").equals("true"))
										{
											unipayAPI.setEnv("test");
										}
										else{
											unipayAPI.setEnv("release");
										}
										unipayAPI.setLogEnable(true);
										String serverId;
										
										serverId = mgGameData.getServerId();
									    // Unipay receives the same converted zone id that the
									    // server requests used.
									    serverId = getyybServerId(serverId);	  
										MelleRelLog.e("result", "Bitmap 充值游戏币openid ="+openid+"\npf = "+pf+"\nappid = "+(String) _sdkConfig.getMapByName(jarname).get("appid"));
									    try {	
									    	UnipayGameRequest request = new UnipayGameRequest();
									    	request.offerId = (String) _sdkConfig.getMapByName(jarname).get("appid");
									    	request.openId = openid;
									    	request.openKey = pay_token;
									    	request.sessionId = sessionId;
									    	request.sessionType = sessionType;
									    	request.zoneId = serverId;
									    	request.pf = pf;
									    	request.pfKey = pfkey;
									    	request.acctType = "common";
									    	request.resId = act_.getResources().getIdentifier("yuanbao", "drawable", act_.getPackageName());
									    	request.isCanChange = false;
									    	// Coins to buy = amount × pointRate; for example,
									    	// amount 6 and pointRate "10" give "60". A non-numeric
									    	// pointRate throws here and is reported through the
									    	// catch as -11409.
									    	request.saveValue = "" + (mamount * Integer.parseInt(pointRate));//道具数量	    	
									    	Log.i("TencentPay", "userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType====" + openid + ",***," + sessionId + "," + sessionType + "," + serverId + "," + pf + ",***,common");
									    	// The result comes back through unipayStubCallBack,
									    	// which retries the spend on success.
									    	unipayAPI.LaunchPay(request, unipayStubCallBack);
									    }catch (Exception e) {
											Toast.makeText(act_, "充值出错！RemoteException远程错误！", Toast.LENGTH_LONG).show();
											mess = "充值游戏币错误！RemoteException";
											code = -11409;
											CallBackListenerManager.getInstance().callPayResult(mess + e.getMessage(), code);
											MelleRelLog.e(TAG, "Exception = "+e.getLocalizedMessage());
											e.printStackTrace();
									    }
									}
								});}
							}}
					});
		}
		else if(urls != null){
			MelleRelLog.e(TAG, "@@@@@@@urls="+urls.toString());		
			MelleRelHttpApi _melleRelHttpCilent = new MelleRelHttpApi();
			_melleRelHttpCilent.send(MelleRelHttpApi.MelleRelHttpMethod.POST, urls, Data, new IHttpRequestJsonCallBack() {
						@Override
						public void callBack(final JSONObject json) {
							MelleRelLog.e(TAG, "result=" + json.toString());
							int status = -1;
							try {
								status = json.getInt("status");
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (status == 1) {
								CallBackListenerManager.getInstance().callPayResult("购买成功！", ErrorCode.SUCCESS);
								Toast.makeText(act_,"购买成功！", Toast.LENGTH_LONG).show();
							} else {
								if(ispayover){
									mess = "游戏币到账延时,消费失败!购买未完成!";
									code = -11409;
									CallBackListenerManager.getInstance().callPayResult(mess, code);
									Toast.makeText(act_,"游戏币到账延时,消费失败!购买未完成!请您稍后再次点击购买!", Toast.LENGTH_LONG).show();
								}
								else{
									act_.runOnUiThread(new Runnable() {
									public void run() {
										String sessionId, sessionType;
										if (isQQ == 1) {
											sessionId = "openid";
											sessionType = "kp_actoken";
										} else {
											sessionId = "hy_gameid";
											sessionType = "wc_actoken";
										}
										if(_sdkConfig.getMapByName(jarname).get("debugenable").equals("true"))
										{
											unipayAPI.setEnv("test");
										}
										else{
											unipayAPI.setEnv("release");
										}
										String serverId = mgGameData.getServerId();
										serverId = getyybServerId(serverId);
										unipayAPI.setOfferId((String) _sdkConfig.getMapByName(jarname).get("appid"));
										Bitmap bmp = getImageFromAssetsFile("yuanbao.png");
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										// The bitmap is encoded as PNG at quality 100 into a byte
										// array; compress needs a non-null bitmap, so the asset
										// must exist.
										bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
								        appResData = baos.toByteArray();
								        MelleRelLog.e("result", "Bitmap 充值游戏币openid ="+openid+"\npf = "+pf+"\nappid = "+(String) _sdkConfig.getMapByName(jarname).get("appid"));
									    try {					    		
									    	UnipayGameRequest request = new UnipayGameRequest();
									    	request.offerId = (String) _sdkConfig.getMapByName(jarname).get("appid");
									    	request.openId = openid;
									    	request.openKey = pay_token;
									    	request.sessionId = sessionId;
									    	request.sessionType = sessionType;
									    	request.zoneId = serverId;
									    	request.pf = pf;
									    	request.pfKey = pfkey;
									    	request.acctType = "common";
									    	request.resId = act_.getResources().getIdentifier("yuanbao", "drawable", act_.getPackageName());
									    	request.isCanChange = false;
									    	request.saveValue = "" + (mamount * Integer.parseInt(pointRate));//道具数量	    	
									    	Log.i("TencentPay", "userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType====" + openid + ",***," + sessionId + "," + sessionType + "," + serverId + "," + pf + ",***,common");
									    	unipayAPI.LaunchPay(request, unipayStubCallBack);
									    }catch (Exception e) {
											Toast.makeText(act_, "充值出错！RemoteException远程错误！", Toast.LENGTH_LONG).show();
											mess = "充值游戏币错误！RemoteException";
											code = -11409;
											CallBackListenerManager.getInstance().callPayResult(mess + e.getMessage(), code);
											MelleRelLog.e(TAG, "Exception = "+e.getLocalizedMessage());
											e.printStackTrace();
									    }
									}
								});
								}

								
							}
						}
					});
		}else{
			// With neither endpoint set, nothing is sent and the payment fails with -11411.
			Toast.makeText(act_,"游戏币到账延时,消费失败!购买未完成!请您稍后再次点击购买!", Toast.LENGTH_LONG).show();
			_callBackListenerManager.callPayResult("url和urls都为空！", -11411);
		}
	}
	
	private byte[] appResData = null;
	/**
	 * Receives MSDK notifications registered in localInit: login results, shares, wakeups from
	 * another app, relation queries and crash-report extras.
	 */
	class MsdkCallback implements WGPlatformObserver {
		@Override
		public void OnLoginNotify(LoginRet ret) {
			MelleRelLog.e(TAG, "MsdkCallback  LoginRet:  ret.flag =  "+ret.flag+" , ret.desc = "+ret.desc);
			MelleRelLog.e(TAG, "called");		
			MelleRelLog.e(TAG, "ret.flag" + ret.flag);
			switch (ret.flag) {
			case 0: // 登陆成功
				getmyDialog().dismiss();
				// Starts as QQ; it becomes 0 only when a type-3 token appears in the loop below.
				isQQ = 1;
				openid = ret.open_id;
				pf = ret.pf;
				pfkey = ret.pf_key;
				maccess_token = ret.getAccessToken();
				String value;
				long expiration;
				String wxAccessToken = "";
				long wxAccessTokenExpire = 0;
				// Type 2 supplies the QQ pay token. Type 3 is the Weixin access token, used both
				// as openKey and as pay token. Type 5 is read into locals only.
				for (TokenRet tr : ret.token) {
					switch (tr.type) {
					case 2: // 手Q支付token
						MelleRelLog.e(TAG, "手Q设置paytoken成功");
						pay_token = tr.value;
						expiration = tr.expiration;
						break;
					case 3: // 微信access token
						isQQ = 0;
						maccess_token = tr.value;
						pay_token = tr.value;
						wxAccessToken = tr.value;
						wxAccessTokenExpire = tr.expiration;
						break;
					case 5:
						value = tr.value;					
						expiration = tr.expiration;
						break;
					default:
						break;
					}
				}
				MelleRelLog.e(TAG, "openid = "+openid+" , pf = "+pf+" ,  wxAccessTokenExpire = "+wxAccessTokenExpire);
				isSandbox = _sdkConfig.getMapByName(jarname).get("debugenable").equals("true") ? 1 : 0;			
				// The login parameters are wrapped by generateTokenEx, and this token is what the
				// game receives or what loginVerify checks.
				logoParam = MelleRelComImpl.generateTokenEx(assembleLoginPlatformParam(maccess_token, isQQ, isSandbox, openid));
				// Set before the reporting step, so pay accepts the session even when no login
				// result is sent.
				islogin = true;
				// False only after UnipayNeedLogin, so a silent re-login refreshes the tokens
				// without sending another login result to the game.
				if(isqucklogin) {
				switch (loginMode) {
				case 1:
					_callBackListenerManager.callLoginResult(logoParam, ErrorCode.SUCCESS);
					break;
				case 2:
					// Server verification; ret 1 reports the server's result as success, and
					// anything else reports it as -11401.
					MelleRelComImpl.loginVerify("", logoParam, new IVerifyCallBack() {							
						@Override
						public void callBack(int ret, String result) {
							MelleRelLog.e("", "json result :status=" + ret+ ", result=" + result);
							if (ret != 1) {
								CallBackListenerManager.getInstance().callLoginResult(result, -11401);
							} else {
								CallBackListenerManager.getInstance().callLoginResult(result, ErrorCode.SUCCESS);
							}
						}
					});		
					break;
				// loginMode 0 means no login call has run on this instance, so the login is
				// reported as failed.
				default:
					CallBackListenerManager.getInstance().callLoginResult(ret.desc, -11401);
					break;
				}}
				break;
			case 2000:
			case 2002:
				CallBackListenerManager.getInstance().callLoginResult(ret.desc, -11401);
				break;
			case 2001:
				CallBackListenerManager.getInstance().callLoginResult(ret.desc, -11401);
				break;
			case 2004:
				CallBackListenerManager.getInstance().callLoginResult(ret.desc, -11401);
				break;
			default:
				CallBackListenerManager.getInstance().callLoginResult(ret.desc, -11401);
				break;
			}
		}
	
		/**
		 * Logs the description only for the listed flags; no result is passed on to the game.
		 */
		public void OnShareNotify(ShareRet ret) {
			MelleRelLog.e(TAG, "called");
			switch (ret.flag) {
			case 1001:
			case 2000:
			case 2001:
			case 2002:
				MelleRelLog.e(TAG, ret.desc);
				break;
			default:
				break;
			}
		}
	
		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			MelleRelLog.e(TAG, "OnWakeupNotify called");
			logCallbackRet(ret);
			// 0、3002、3004 按拉起成功处理，3003 为异账号，其余登出
			if (ret.flag != 0
					&& 3002 != ret.flag && 3004 != ret.flag && ret.flag != 3003){
				MelleRelLog.e(TAG, "login with url");
				YybMellerelImpl.this.logout(null);
			} else if (ret.flag == 3003) {
				MelleRelLog.e(TAG, "diff account");
				showDiffLogin();
			} else {
				MelleRelLog.e(TAG, "login success flag:" + ret.flag);
				// The stored login record is read on the UI thread. The session is kept only for
				// QQ, QQ hall or Weixin records with flag 0, and every other case logs out.
				act_.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
							
						LoginRet ret = new LoginRet();
						WGPlatform.WGGetLoginRecord(ret);
						MelleRelLog.e(TAG, "flag: " + ret.flag);
						MelleRelLog.e(TAG, "platform: " + ret.platform);

						if (ret.platform == WeGame.QQPLATID
								|| ret.platform == WeGame.QQHALL) {
							if (ret.flag != 0) {
								YybMellerelImpl.this.logout(null);
							}
						} else if (ret.platform == WeGame.WXPLATID) {
							if(ret.flag != 0) {
								 YybMellerelImpl.this.logout(null);
							}
						} else {
							YybMellerelImpl.this.logout(null);
						}
					
								
					}
				});

				
			}
		}
	
		/**
		 * Lets the player choose between accounts. WGSwitchUser(false) keeps the local account and
		 * true switches to the launched one; if the switch returns false, the adapter logs out.
		 */
		private void showDiffLogin() {
			AlertDialog.Builder builder = new AlertDialog.Builder(act_);
			builder.setTitle("异账号提示");
			builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
			builder.setPositiveButton("本地账号",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (!WGPlatform.WGSwitchUser(false)) {
								YybMellerelImpl.this.logout(null);
							}
						}
					});
			builder.setNeutralButton("拉起账号",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// 拉起账号
							if (!WGPlatform.WGSwitchUser(true)) {
								YybMellerelImpl.this.logout(null);
							}
						}
					});
			builder.show();
		}
	
		private void logCallbackRet(CallbackRet cr) {
			MelleRelLog.e(TAG, cr.toString() + ":flag:" + cr.flag);
			MelleRelLog.e(TAG, cr.toString() + "desc:" + cr.desc);
			MelleRelLog.e(TAG, cr.toString() + "platform:" + cr.platform);
		}
		
		@Override
		public void OnRelationNotify(RelationRet relationRet) {
			MelleRelLog.e(TAG, "OnRelationNotify"+relationRet);
		}
	
		@Override
		public String OnCrashExtMessageNotify() {
			MelleRelLog.e(TAG, "OnCrashExtMessageNotify called");
			// 返回崩溃时附带上报的额外信息
			Date nowTime = new Date();
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return "new Upload extra crashing message for rqd1.7.8 on " + time.format(nowTime);
		}
		
	}


	/**
	 * Receives Unipay purchase results from LaunchPay; a successful top-up leads back into
	 * PayOther to spend the new coins.
	 */
	IUnipayServiceCallBackPro.Stub unipayStubCallBack = new IUnipayServiceCallBackPro.Stub(){

		@Override
		public void UnipayNeedLogin() throws RemoteException {
			MelleRelLog.e("result", "UnipayNeedLogin");			
			MelleRelLog.e(TAG, "UnipayNeedLogin！登录状态失效！"); 	
			// The payment is reported as failed first, and then a silent login with the stored
			// credentials refreshes the tokens for the next attempt.
			CallBackListenerManager.getInstance().callPayResult("消费失败！UnipayNeedLogin", -11409);
			isqucklogin = false;  //不进行快速登陆			
			WGPlatform.WGLoginWithLocalInfo();
		}
	
		@Override
		public void UnipayCallBack(UnipayResponse response)
				throws RemoteException {
			MelleRelLog.e(TAG,"UnipayCallBack \n\nresultCode = " + response.resultCode + "\n"
									+ "payChannel = " + response.payChannel + "\n"
									+ "payState = " + response.payState + "\n"
									+ "saveType = " + response.extendInfo);
			mess = " , resultCode = " + response.resultCode + " , resultMsg = " + response.resultMsg + " ,extendInfo = " + response.extendInfo;
			// resultCode 0 means the coins were bought; the spend is retried with ispayover true,
			// so a second refusal ends in a delayed-credit failure instead of another top-up.
			if(response.resultCode == 0) {			
				String paymentSdkId = _sdkConfig.getSdkIdByName(jarname);
				String serverId = mgGameData.getServerId();
				JSONObject Params = assemblePayPlatformParam(paymentSdkId, orderid, getyybServerId(serverId));
				PayOther(Params.toString(),true);
			}else{
				// Any other result code is reported as -11409 with the code, message and
				// extendInfo joined into mess.
				code = -11409;
				CallBackListenerManager.getInstance().callPayResult(mess, code);
			}
	
		}	
	};
	
	/**
	 * Order id of the current payment, set when getOrderId succeeds and reused by the Unipay
	 * success callback.
	 */
	String orderid;

	/**
	 * Reads game_id from the data object in the OS_CONFIG file. For the two listed ids the server
	 * id is returned unchanged; otherwise the first four characters are dropped, so "100123"
	 * becomes "23". A missing or unreadable config leaves game_id empty, which also strips the
	 * prefix, and the server id must then have at least four characters.
	 */
	private String getyybServerId(String serverid) {
		MelleRelLog.e(TAG, "serverid = "+serverid);
		String result = FileUtil.readFileToString(
				MelleRelManager.getInstance().getContext(),
				MelleRelPublicVariables.OS_CONFIG);
		String game_id = "";
		try {
			JSONObject jo = new JSONObject(result).getJSONObject("data");
			game_id = jo.getString("game_id");
		} catch (Exception e) {

		}
		MelleRelLog.e(TAG, "game_id = "+game_id+","+(game_id.equals("196377215")||game_id.equals("196377326")));
		if (game_id.equals("196377215") || game_id.equals("196377326")) {// 这两个游戏的区服ID不截取前缀
			MelleRelLog.e(TAG, "serverid = "+serverid);
		} else {
			MelleRelLog.e(TAG, "serverid substring= "+serverid.substring(4, serverid.length()));
			serverid = serverid.substring(4, serverid.length());
		}
		return serverid;
	}


	/**
	 * Builds the POST body for both server requests: the config id and the Base64 payload, under
	 * fixed keys.
	 */
	public static Map<String, String> assemblePayPlatformData(String osdk_conf_id, String params) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("osdk_conf_id", osdk_conf_id);
			map.put("params", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public boolean hasForum() {
		MelleRelLog.e(TAG, "hasForum");
		return true;
	}
	String logoParam = null;
	/**
	 * Opens the forum page in an external viewer. opencode is the Base64 of
	 * "openid,token,appid,type", where type is 1 for QQ and 2 otherwise, and appid comes from
	 * appid or wxappid to match. The query string is built by sortParamMap.
	 */
	public void openForum(GameData gameData) {
		String appid = "";
		if(isQQ == 1){
			appid = (String) _sdkConfig.getMapByName(jarname).get("appid");			
		}
		else if(isQQ == 0){
			appid = (String) _sdkConfig.getMapByName(jarname).get("wxappid");	
		}
		String data = StringUtil.toBase64fromString(openid+","+maccess_token+","+appid+","+(isQQ == 1?isQQ:2));
		String ADTAG = (String) _sdkConfig.getMapByName(jarname).get("adtag");
		String fid = (String) _sdkConfig.getMapByName(jarname).get("fid");
		Map<String, String> Data = null;
		Data = ForumassemblePayPlatformData(fid,ADTAG,data);		
		String Forumurl = "https://bbs.g.qq.com/forum.php?mod=forumdisplay&"+sortParamMap(Data);
		MelleRelLog.e(TAG, "Forumurl built");  		
		Intent intent = new Intent();  
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(Forumurl);   
        intent.setData(content_url);  
        act_.startActivity(intent);
		MelleRelLog.e(TAG, "mwebview loadUrl ======= ");
	}
	/**
	 * Sorts entries by key with String.compareTo, which is case-sensitive with uppercase first,
	 * and joins them as key=value pairs separated by &. For example, {fid=7, ADTAG=a} gives
	 * "ADTAG=a&fid=7"; an empty map gives "". Values are inserted as-is.
	 */
	public static final String sortParamMap(Map<String, String> paramMap) { 
        List<Map.Entry<String, String>> infoIds = 
            new ArrayList<Map.Entry<String, String>>(paramMap.entrySet()); 

        // 排序
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() { 
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) { 
                return o1.getKey().compareTo(o2.getKey()); 
            } 
        });

        // 拼接参数
        String paramStr =  ""; 
        for (int i = 0; i < infoIds.size(); i++) { 
            if(paramStr.isEmpty()){              
            	paramStr += String.format("%s=%s", infoIds.get(i).getKey(),infoIds.get(i).getValue());
            }else{
            	paramStr += String.format("&%s=%s", infoIds.get(i).getKey(),infoIds.get(i).getValue());
            }            
        }
        return paramStr;  
    }
	/**
	 * A null argument becomes "0", so the forum query always has all three keys.
	 */
	public static Map<String, String> ForumassemblePayPlatformData(String fid,String ADTAG,String opencode) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("fid", fid == null ? "0" : fid);
			map.put("ADTAG", ADTAG == null ? "0" : ADTAG);
			map.put("opencode", opencode == null ? "0" : opencode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public boolean hasPlatformCenter() {
		MelleRelLog.e(TAG, "hasPlatformCenter");
		return false;
	}

	public void enterPlatformCenter(GameData gameData) {
		MelleRelLog.e(TAG, "enterPlatformCenter");
	}

	public boolean hasCustomerService() {
		MelleRelLog.e(TAG, "hasCustomerService");
		return false;
	}

	public void enterCustomerService(GameData gameData) {
		MelleRelLog.e(TAG, "enterCustomerService");
	}

	public boolean hasFloatWindow() {
		MelleRelLog.e(TAG, "hasFloatWindow");
		return true;
	}

	public void openFloatWindow(int x, int y, GameData gameData) {
		MelleRelLog.e(TAG, "openFloatWindow");
		// The float window is always shown and hidden on the current act_; the position and
		// gameData arguments are not used.
		QmiSdkApi.showQMi(act_, "Android");
	}

	public void closeFloatWindow() {
		MelleRelLog.e(TAG, "closeFloatWindow");
		QmiSdkApi.hideQMi(act_);
	}

	/**
	 * No dialog is shown; exit type 105 is reported so the game handles quitting itself.
	 */
	public void exit(GameData gameData) {
		MelleRelLog.e(TAG, "exit");
		_callBackListenerManager.callExitGameResult("", 105);
	}

	public void onDestroy() {
		WGPlatform.onDestory(act_);
		MelleRelLog.e(TAG, "onDestroy");
	}

	/**
	 * Replaces the activity used by every later dialog, toast and SDK call in this adapter.
	 */
	public void setActivity(Activity activity) {
		MelleRelLog.e(TAG, "setActivity");
		act_ = activity;
	}

	public void onEnterGame(GameData gameData) {
		MelleRelLog.e(TAG, "onEnterGame");
	}

	public void onCreatRole(GameData gameData) {
		MelleRelLog.e(TAG, "onCreatRole");
	}

	private long pauseTime = System.currentTimeMillis() / 10000;
	public void onPauseGame(GameData gameData) {
		MelleRelLog.e(TAG, "onPauseGame");
		WGPlatform.onPause();
		// Pause time is stored in seconds on each pause.
		pauseTime = System.currentTimeMillis() / 1000;
	}

	public void onResumeGame(GameData gameData) {
		MelleRelLog.e(TAG, "onResumeGame");
		WGPlatform.onResume();
	}

	public void onLevelUp(GameData gameData) {
		MelleRelLog.e(TAG, "onLevelUp");
	}

	public void onExitGame(GameData gameData) {
		MelleRelLog.e(TAG, "onExitGame");
	}

	public Boolean isGuest() {
		return false;
	}

	public void upGradeGuest() {

	}

	public interface LocalInitCallBack {
		void OnFinished(int falg);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,  GameData gameData) {
	}

	public void attachBaseContext(Context context) {
	}

	public void applicationOnCreate(Context context) {
	}

	/**
	 * Logout type reported to the framework; logout itself reports 109.
	 */
	public int getLogoutType() {
		return 114;
	}

	public void onStopGame(GameData gameData) {
		WGPlatform.onStop();
		isonRestart = true;
	}

	/**
	 * Forwards onRestart only if onStopGame ran since the last start, then clears the flag so a
	 * second start without a stop does nothing.
	 */
	public void onStartGame(GameData gameData) {
		if(isonRestart){
			MelleRelLog.e(TAG, "onStartGame in!!!!!!!!!!!!!!!");
			WGPlatform.onRestart();
			MelleRelLog.e(TAG, "onStartGame over!!!!!!!!!!!!!!!");
			isonRestart = false;
		}
	}

	public void onGameInitEnd() {

	}

	public void onGameCheckVersionBegin() {

	}

	public void onGameCheckVersionEnd(boolean issuccess) {

	}

	public void onEnterLoginView() {

	}

	public void onSaveInstanceState(Bundle outState) {

	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onOpenMainPage(GameData gameData) {
		
	}

	@Override
	public void callOtherFunction(String functionName, String functionParam) {
		// Reports success and echoes the function name and parameter back unchanged, without
		// running anything.
		CallBackListenerManager.getInstance().callOtherFunctionResult(functionName, functionParam, ErrorCode.SUCCESS);
	}


}
