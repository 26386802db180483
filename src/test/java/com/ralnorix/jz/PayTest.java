package com.ralnorix.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mellerel.foryyb.YybMellerelImpl;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.request.UnipayGameRequest;

import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// pay from the engine's call to the game's pay listener
public class PayTest extends GameTestBase {
	private Dialog loginDialog;

	// mode-2 login through the dialog's QQ view, then the game data as the engine sets it
	private String login() throws Exception {
		YZJniInterface.Login();
		idle();
		loginDialog = ShadowDialog.getLatestDialog();
		loginDialog.findViewById(2).performClick();
		idle();
		assertTrue(delivered().contains("login: 1"));
		YZJniInterface.setGameDataAccountId("acc7");
		YZJniInterface.setGameDataServerId("s00112");
		YZJniInterface.setGameDataRoleId("role9");
		LoginRet r = new LoginRet();
		WGPlatform.WGGetLoginRecord(r);
		return r.open_id;
	}

	// the engine's pay call; returns the balance dialog
	private AlertDialog pay(float price, String product) throws Exception {
		ShadowLog.clear();
		YZJniInterface.pay(price, product, "gems", "a bag", "", "x1");
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog alert, int which) throws Exception {
		alert.getButton(which).performClick();
		idle();
	}

	private static String text(AlertDialog alert) {
		return shadowOf(alert).getMessage() + " " + alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText();
	}

	// the request that the framework sent to the server's call
	private static String sent(String call) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MelleRelDemoHttpApi")) {
			if (item.msg.startsWith("url=http://127.0.0.1:18090/osdk/" + call + " ")) {
				return item.msg;
			}
		}
		return null;
	}

	// a form parameter of that request
	private static String param(String request, String key) {
		Matcher m = Pattern.compile("[\\[ ]" + key + "=([^,\\]]*)").matcher(request);
		return m.find() ? m.group(1) : null;
	}

	private static String last() {
		List<String> list = delivered();
		return list.get(list.size() - 1);
	}

	// clicks 充值 and credits the coins once the payment stand-in has the request, before it answers
	private void rechargeCrediting(AlertDialog alert, String openId, int coins) throws Exception {
		UnipayGameRequest before = UnipayPlugAPI.lastRequest();
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		for (int i = 0; i < 400 && UnipayPlugAPI.lastRequest() == before; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertFalse(delivered().toString(), UnipayPlugAPI.lastRequest() == before);
		server.addCoins(openId, coins);
		idle();
	}

	@Test
	public void payBuysWithCoinsThatCoverTheOrder() throws Exception {
		String openId = login();
		server.addCoins(openId, 25);
		AlertDialog alert = pay(1.5f, "p1001");
		// ext2 maps the product; account, server and role come from the game data
		String order = sent("GetOrderId");
		assertEquals("yyb_p1001 1 acc7 s00112 role9", param(order, "product_id") + " " + param(order, "amount")
				+ " " + param(order, "user_id") + " " + param(order, "server_id") + " " + param(order, "role_id"));
		// the order id reaches the game, and the balance query at the test base asks for that order
		String id = delivered().get(0).substring("order: 1 ".length());
		JSONObject query = new JSONObject(new String(Base64.getDecoder().decode(param(sent("Other"), "params")), "UTF-8"));
		assertEquals(id + " 1", query.getString("orderId") + " " + query.getString("isQuery"));
		assertFalse(id.isEmpty());
		assertEquals("剩余游戏币：25 购买", text(alert));
		click(alert, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("pay: 1 购买成功！", last());
		assertEquals(15, server.coins(openId));
	}

	@Test
	public void cancelRechargeAndNoPayToken() throws Exception {
		String openId = login();
		// a product without a mapping keeps its id; no coins: 充值, and 取消 gives up
		AlertDialog alert = pay(2, "p2002");
		assertEquals("p2002", param(sent("GetOrderId"), "product_id"));
		assertEquals("剩余游戏币：0 充值", text(alert));
		click(alert, DialogInterface.BUTTON_POSITIVE);
		assertEquals("pay: -11409 取消购买", last());
		// no pay token: the payment stand-in asks for login; the plug-in logs in again without the dialog
		setStatic(YybMellerelImpl.class, "pay_token", null);
		click(pay(2, "p2002"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("pay: -11409 消费失败！UnipayNeedLogin", last());
		assertFalse(loginDialog.isShowing());
		assertFalse(delivered().contains("login: 1"));
		// unpaid at the payment stand-in: its message, and the local login's token went with the request
		click(pay(2, "p2002"), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(last(), last().startsWith("pay: -11409 ") && last().contains("user did not pay"));
		UnipayGameRequest req = UnipayPlugAPI.lastRequest();
		assertEquals("12 20", req.zoneId + " " + req.saveValue);
		assertFalse(req.openKey.isEmpty());
		// paid, but no coins arrive: the delay message
		UnipayPlugAPI.setPaid(true);
		click(pay(2, "p2002"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("pay: -11409 游戏币到账延时,消费失败!购买未完成!", last());
		// paid and the coins arrive: server pay again takes them
		rechargeCrediting(pay(2, "p2002"), openId, 20);
		assertEquals("pay: 1 购买成功！", last());
		assertEquals(0, server.coins(openId));
	}

	@Test
	public void refusedOrderAndPayBeforeLogin() throws Exception {
		// before login: the login dialog, no order
		YZJniInterface.pay(1, "p1001", "gems", "a bag", "", "x1");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && dialog.findViewById(2) != null);
		assertNull(sent("GetOrderId"));
		dialog.findViewById(2).performClick();
		idle();
		// an order that the server refuses: no balance dialog, the progress bar gone
		pay(0.5f, "p1001");
		assertEquals("pay: -11402 bad amount", last());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
