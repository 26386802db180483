/*
 * Robolectric tests that drive the game's YZJniInterface entry points and the YybMellerelImpl
 * plug-in. They check what reaches the plug-in, the float window, the forum link, the sign-in
 * SDK's lifecycle calls, wake-up handling and the exit and other-function listeners. Most tests
 * act through a static call or a new intent and call idle() before asserting. The helpers log in
 * through a login dialog button, deliver wake-up intents through the activity controller and count
 * messages from delivered(). The activity, the controller and delivered() come from GameTestBase.
 */
package com.ralnorix.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.mellerel.foryyb.YybMellerelImpl;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.callbacklistener.IExitCallBack;
import com.mellerel.framework.callbacklistener.IOtherFunctionCallBack;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.util.StringUtil;
import com.mellerel.openapi.MelleRelOpenApi;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.qqgamemi.QmiSdkApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// game events, float window, forum, wake-up and lifecycle, exit and other functions
public class PluginCallsTest extends GameTestBase {
	// the plug-in, recording the game events that reach it (the role id of the data they bring)
	static class Recorder extends YybMellerelImpl {
		/**
		 * Events in arrival order: each is a tag, plus the role id for events that carry GameData.
		 * Every override still calls super, so the plug-in's own handling runs too.
		 */
		final List<String> seen = new ArrayList<String>();

		public void onGameCheckVersionBegin() { seen.add("checkBegin"); super.onGameCheckVersionBegin(); }
		public void onGameCheckVersionEnd(boolean ok) { seen.add("checkEnd " + ok); super.onGameCheckVersionEnd(ok); }
		public void onEnterLoginView() { seen.add("loginView"); super.onEnterLoginView(); }
		public void onEnterGame(GameData d) { seen.add("enter " + d.getRoleId()); super.onEnterGame(d); }
		public void onCreatRole(GameData d) { seen.add("create " + d.getRoleId()); super.onCreatRole(d); }
		public void onOpenMainPage(GameData d) { seen.add("main " + d.getRoleId()); super.onOpenMainPage(d); }
		public void onLevelUp(GameData d) { seen.add("level " + d.getRoleId()); super.onLevelUp(d); }
		public void onExitGame(GameData d) { seen.add("exit " + d.getRoleId()); super.onExitGame(d); }
	}

	// the login dialog's QQ (2) or WeChat (3) button
	private static void login(int button) throws Exception {
		// The first idle lets the login dialog appear, so getLatestDialog finds it; the second
		// lets the tapped button's work finish before the caller reads the result.
		YZJniInterface.Login();
		idle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	/**
	 * Puts the flag, platform and open id under the extra keys that WGPlatform.handleCallback
	 * reads, hands them to the running activity as a new intent, then idles so the posted wake-up
	 * notification runs.
	 */
	private void wake(int flag, int platform, String openId) throws Exception {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("wakeup_flag", flag);
		intent.putExtra("wakeup_platform", platform);
		intent.putExtra("wakeup_open_id", openId);
		controller.newIntent(intent);
		idle();
	}

	/**
	 * A prefix match, so "logout" counts every logout message whatever codes follow it.
	 */
	private static int count(String prefix) {
		int n = 0;
		for (String s : delivered()) {
			n += s.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void gameEventsReachThePluginWithTheGamesData() throws Exception {
		Recorder rec = new Recorder();
		// Replaces MelleRelOpenApi's private platform field by reflection, so the JNI calls below
		// are routed to the recorder.
		Field f = MelleRelOpenApi.class.getDeclaredField("platform");
		f.setAccessible(true);
		f.set(MelleRelOpenApi.getInstance(), rec);
		// Set before the events, so each event that carries GameData shows r7.
		YZJniInterface.setGameDataRoleId("r7");
		YZJniInterface.onGameCheckVersionBegin();
		YZJniInterface.onGameCheckVersionEnd(true);
		YZJniInterface.onEnterLoginView();
		YZJniInterface.onEnterGame();
		YZJniInterface.onCreatRole();
		YZJniInterface.onOpenMainPage();
		YZJniInterface.onLevelUp();
		YZJniInterface.onExitGame();
		assertEquals(Arrays.asList("checkBegin", "checkEnd true", "loginView", "enter r7", "create r7",
				"main r7", "level r7", "exit r7"), rec.seen);
	}

	@Test
	public void configChannelAndLogoutFlag() throws Exception {
		assertEquals("1|yyb", YZJniInterface.getExt1Config());
		YZJniInterface.setYouZuChannelId("uz9");
		assertEquals("uz9", YZJniInterface.getYouZuChannelId());
		// The flag is true on a fresh run; logout must clear it and leave a last delivered message
		// with codes 1 and 109.
		assertTrue(YZJniInterface.getLogoutWithLoginFlag());
		YZJniInterface.logout();
		idle();
		assertEquals("logout: 1 109", delivered().get(delivered().size() - 1));
		assertFalse(YZJniInterface.getLogoutWithLoginFlag());
	}

	@Test
	public void floatWindowShowsAndHides() throws Exception {
		YZJniInterface.openFloatWindow();
		idle();
		// The float view is looked up by its tag under the activity's content view; after closing
		// it, the lookup must find nothing.
		assertNotNull(activity.findViewById(android.R.id.content).findViewWithTag(QmiSdkApi.TAG_VIEW));
		YZJniInterface.closeFloatWindow();
		idle();
		assertNull(activity.findViewById(android.R.id.content).findViewWithTag(QmiSdkApi.TAG_VIEW));
	}

	// QQ: the QQ app id and 1; WeChat: the WeChat app id and 2
	@Test
	public void forumOpensWithTheAccountsOpencode() throws Exception {
		// The columns are the login button id, the app id expected in the opencode and the
		// platform number.
		String[][] cases = {{"2", "1000001", "1"}, {"3", "wx0000000001", "2"}};
		for (String[] c : cases) {
			login(Integer.parseInt(c[0]));
			LoginRet r = new LoginRet();
			// The login record gives the open id and access token that the plug-in must have put
			// into the opencode.
			WGPlatform.WGGetLoginRecord(r);
			assertTrue(YybMellerelImpl.getInstance().hasForum());
			YybMellerelImpl.getInstance().openForum(YZJniInterface.gameData);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			// The expected opencode is Base64 of the open id, access token, app id and platform
			// joined by commas, for WeChat "<openid>,<token>,wx0000000001,2".
			String code = StringUtil.toBase64fromString(r.open_id + "," + r.getAccessToken() + "," + c[1] + "," + c[2]);
			// the forum's page, then the params sorted by key
			assertTrue(started.getDataString(), started.getDataString().endsWith(
					"/forum.php?mod=forumdisplay&ADTAG=mellerel&fid=40001&opencode=" + code));
		}
	}

	// onRestart only after a stop; the first start (setup) made none
	@Test
	public void lifecycleReachesTheSignIn() throws Exception {
		// The expected list starts with the onResume from setup, then has one entry per step of
		// this chain; destroy shows up as onDestory.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("onResume", "onPause", "onStop", "onRestart", "onResume", "onPause", "onStop",
				"onDestory"), WGPlatform.calls());
	}

	// flag 0 checks the login record: none → logout; one → stays logged in
	@Test
	public void wakeupChecksTheLoginRecord() throws Exception {
		// With no login yet, the flag 0 wake-up finds no record, so exactly one logout with codes
		// 1 and 109 is delivered.
		wake(0, WeGame.QQPLATID, "");
		assertEquals(1, count("logout: 1 109"));
		login(2);
		String uid = YZJniInterface.getUid();
		assertFalse(uid.isEmpty());
		// After a QQ login the same wake-up finds the record, so the logout count stays at one and
		// the uid is unchanged.
		wake(0, WeGame.QQPLATID, "");
		assertEquals(1, count("logout"));
		assertEquals(uid, YZJniInterface.getUid());
	}

	@Test
	public void wakeupAccountChoiceAndOtherFlags() throws Exception {
		// A WeChat login, so the QQ wake-up below with open id OTHER names a different account
		// from the local one.
		login(3);
		// 3003: the account choice; the local account stays
		wake(3003, WeGame.QQPLATID, "OTHER");
		// The positive button keeps the local account: WGSwitchUser(false) is recorded and nothing
		// logs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(WGPlatform.calls().contains("WGSwitchUser(false)"));
		assertEquals(0, count("logout"));
		// the woken account: signed in as it
		wake(3003, WeGame.QQPLATID, "OTHER");
		// The neutral button takes the woken account: WGSwitchUser(true) makes a record for OTHER,
		// and the login verification answers uid "u_" plus the open id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(WGPlatform.calls().contains("WGSwitchUser(true)"));
		assertEquals("u_OTHER", YZJniInterface.getUid());
		// any other flag: logout
		wake(3001, WeGame.QQPLATID, "");
		// This is the test's first logout, and afterwards the uid reads as the empty string.
		assertEquals(1, count("logout: 1 109"));
		assertEquals("", YZJniInterface.getUid());
	}

	@Test
	public void exitAndOtherFunctionReachTheirListeners() {
		final List<String> got = new ArrayList<String>();
		// Both listeners are registered before the calls they observe.
		CallBackListenerManager.getInstance().setExitCallBack(new IExitCallBack() {
			public void onFinished(String msg, int code) {
				got.add("exit " + code);
			}
		});
		CallBackListenerManager.getInstance().setOtherFunctionCallBack(new IOtherFunctionCallBack() {
			public void onFinished(String name, String param, int code) {
				got.add(name + " " + param + " " + code);
			}
		});
		YybMellerelImpl.getInstance().exit(YZJniInterface.gameData);
		YybMellerelImpl.getInstance().callOtherFunction("share", "p1");
		// The assertion runs with no idle, so both callbacks must fire during the calls
		// themselves: exit with code 105, and the other function echoing its name and param with
		// code 1.
		assertEquals(Arrays.asList("exit 105", "share p1 1"), got);
	}
}
