/*
 * Drives the login dialog that YZJniInterface.Login shows and checks what reaches the bridge: uid,
 * login data and ticket. The ticket's Base64 JSON carries a login_param with the open id and the
 * QQ flag. Further tests cover the WeChat path, mode 1, logout, account switching and failed
 * sign-ins, counting the results delivered to the listeners.
 */
package com.ralnorix.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mellerel.foryyb.YybMellerelImpl;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.consts.EPlatform;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// login dialog, sign-in, verify at the server, logout and switch account
public class LoginTest extends GameTestBase {
	/**
	 * View ids in the login dialog for the close, QQ and WeChat buttons.
	 */
	private static final int CLOSE = 1, QQ = 2, WX = 3;

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static ImageView button(int id) {
		return (ImageView) dialog().findViewById(id);
	}

	private static void click(int id) throws Exception {
		button(id).performClick();
		idle();
	}

	/**
	 * Opens the dialog and lets it appear, then clicks a button and idles for the server's
	 * verification.
	 */
	private static void loginWith(int id) throws Exception {
		YZJniInterface.Login();
		idle();
		click(id);
	}

	private static Bitmap image(int id) {
		return ((BitmapDrawable) button(id).getDrawable()).getBitmap();
	}

	private Bitmap asset(String name) throws Exception {
		return BitmapFactory.decodeStream(activity.getAssets().open("mloginbtn/" + name));
	}

	/**
	 * Dispatches a single event at (1, 1), which is enough to check a button's pressed and
	 * released images.
	 */
	private static void touch(int id, int action) {
		button(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/**
	 * The ticket is Base64 of a JSON object whose login_param field is itself JSON text, so it is
	 * parsed twice.
	 */
	private static JSONObject loginParam(String ticket) throws Exception {
		JSONObject t = new JSONObject(new String(Base64.getDecoder().decode(ticket), StandardCharsets.UTF_8));
		return new JSONObject(t.getString("login_param"));
	}

	private static String openId() {
		LoginRet r = new LoginRet();
		WGPlatform.WGGetLoginRecord(r);
		return r.open_id;
	}

	/**
	 * isQQ is a private static field of the plug-in: 1 after a QQ sign-in and 0 after WeChat, as
	 * the tests below assert.
	 */
	private static int isQQ() throws Exception {
		Field f = YybMellerelImpl.class.getDeclaredField("isQQ");
		f.setAccessible(true);
		return f.getInt(null);
	}

	/**
	 * Counts exact matches only, so "login: 1" does not match other login results.
	 */
	private static int count(String result) {
		return Collections.frequency(delivered(), result);
	}

	@Test
	public void qqLoginIsVerifiedAtTheServer() throws Exception {
		YZJniInterface.Login();
		idle();
		assertTrue(dialog().isShowing());
		assertTrue(image(CLOSE).sameAs(asset("ico_close.png")));
		assertTrue(image(WX).sameAs(asset("wx_login01.png")));
		assertTrue(image(QQ).sameAs(asset("q_login01.png")));
		assertFalse(image(QQ).sameAs(asset("q_login02.png")));
		touch(QQ, MotionEvent.ACTION_DOWN);
		assertTrue(image(QQ).sameAs(asset("q_login02.png")));
		// the tap's release restores the image and signs in
		touch(QQ, MotionEvent.ACTION_UP);
		assertTrue(image(QQ).sameAs(asset("q_login01.png")));
		idle();
		assertEquals(1, count("login: 1"));
		// The uid is u_ plus the open id of the login record.
		assertEquals("u_" + openId(), YZJniInterface.getUid());
		JSONObject data = new JSONObject(YZJniInterface.getLoginData());
		assertEquals(YZJniInterface.getUid(), data.getString("uid"));
		assertEquals(data.getString("ticket"), YZJniInterface.getOsdkTicket());
		JSONObject param = loginParam(YZJniInterface.getOsdkTicket());
		assertEquals(openId(), param.getString("openId"));
		assertEquals(1, param.getInt("isQQ"));
		assertFalse(dialog().isShowing());
	}

	// WeChat in the game's mode 2, then QQ in mode 1: the ticket itself, isQQ back to 1
	@Test
	public void weChatLoginAndMode1Ticket() throws Exception {
		loginWith(WX);
		assertEquals(0, isQQ());
		assertEquals("u_" + openId(), YZJniInterface.getUid());
		assertEquals(0, loginParam(YZJniInterface.getOsdkTicket()).getInt("isQQ"));
		String wxOpenId = openId();
		// In mode 1 the ticket is the whole result, so loginData and the ticket are equal.
		YZJniInterface.loginMode = 1;
		loginWith(QQ);
		assertEquals(2, count("login: 1"));
		assertFalse(wxOpenId.equals(openId()));
		assertEquals(1, isQQ());
		String ticket = YZJniInterface.getOsdkTicket();
		assertEquals(ticket, YZJniInterface.getLoginData());
		assertEquals(openId(), loginParam(ticket).getString("openId"));
		assertEquals(1, loginParam(ticket).getInt("isQQ"));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void logoutShowsTheLoginDialogAgain() throws Exception {
		loginWith(QQ);
		YZJniInterface.logout();
		idle();
		// Logout hides the dialog and clears the uid and the login record. The dialog reappears
		// only when message 3, posted 500 ms later, makes the JniInterface handler call Login.
		assertEquals(1, count("logout: 1 109"));
		assertEquals("", YZJniInterface.getUid());
		assertEquals(0, WGPlatform.WGGetLoginRecord(new LoginRet()));
		assertFalse(dialog().isShowing());
		// message 3 comes 500 ms later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idle();
		assertTrue(dialog().isShowing());
	}

	@Test
	public void switchAccountShowsTheLoginDialogAgain() throws Exception {
		loginWith(QQ);
		YZJniInterface.switchAccount();
		idle();
		assertEquals(1, count("logout: 1 109"));
		assertEquals("", YZJniInterface.getUid());
		// Unlike a plain logout, switching accounts shows the dialog at once.
		assertTrue(dialog().isShowing());
		click(WX);
		assertEquals(2, count("login: 1"));
		assertEquals(0, isQQ());
		// a later plain logout is handled as one: the dialog only after message 3
		YZJniInterface.logout();
		idle();
		assertFalse(dialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		idle();
		assertTrue(dialog().isShowing());
	}

	@Test
	public void loginErrors() throws Exception {
		// a failed sign-in flag
		WGPlatform.setNextLoginFlag(2002);
		loginWith(QQ);
		assertEquals(1, count("login: -11401"));
		assertEquals("", YZJniInterface.getUid());
		// a sign-in without token and open id (as the stand-in would hand it): the server refuses its ticket
		Field f = WGPlatform.class.getDeclaredField("sObserver");
		f.setAccessible(true);
		LoginRet empty = new LoginRet();
		((WGPlatformObserver) f.get(null)).OnLoginNotify(empty);
		idle();
		assertEquals(2, count("login: -11401"));
		assertEquals("", YZJniInterface.getUid());
		// WeChat not installed: a toast and no login
		WGPlatform.setPlatformInstalled(EPlatform.ePlatform_Weixin, false);
		loginWith(WX);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("微信"));
		assertEquals(0, count("login: 1"));
		assertTrue(dialog().isShowing());
		// close
		click(CLOSE);
		assertFalse(dialog().isShowing());
		assertEquals(0, count("login: 1"));
	}
}
