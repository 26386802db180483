/*
 * Before each test, resets the static state left in the bridge, the login and payment classes and
 * the log. It then starts MelleRelServer at the config's url_base_test, creates and resumes
 * MainActivity, and idles until the startup answers arrive. stopGame shuts the server down, and
 * subclasses read what reached the listeners through delivered().
 */
package com.ralnorix.jz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellerel.foryyb.YybMellerelImpl;
import com.mellerel.framework.data.GameData;
import com.mellerel.server.MelleRelServer;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// starts the server where the config points and the game's MainActivity
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected MelleRelServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() throws Exception {
		// static state that a previous test left
		WGPlatform.reset();
		// Static fields survive between tests in one JVM, so each one is set back to a fixed value
		// before a new activity starts.
		UnipayPlugAPI.setPaid(false);
		setStatic(YybMellerelImpl.class, "sImpl", null);
		YZJniInterface.gameData = new GameData();
		YZJniInterface.uid = "";
		YZJniInterface.loginData = "";
		YZJniInterface.osdkTicket = "";
		YZJniInterface.bSwitchUserFlag = false;
		setStatic(YZJniInterface.class, "bLogoutWithLoginFlag", true);
		ShadowLog.clear();
		// Read from the source tree by a path relative to the working directory, so the server
		// listens where the packaged config sends test requests.
		String config = new String(Files.readAllBytes(Paths.get("src/main/assets/mellerel_config.json")), StandardCharsets.UTF_8);
		server = MelleRelServer.start(new JSONObject(config).getJSONObject("data").getString("url_base_test"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void stopGame() {
		server.stop();
	}

	/**
	 * Sets a static field, private or not, by reflection; the null receiver works only for static
	 * fields.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	// runs the main looper until the server's answers (worker threads) have come back
	protected static void idle() throws InterruptedException {
		// Runs a fixed 40 rounds of 25 ms, about one second, without checking any condition, so
		// slower answers are missed.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// what the framework delivered to the game's listeners, in order
	protected static List<String> delivered() {
		List<String> out = new ArrayList<String>();
		// Collects each message logged under the CallBackListenerManager tag, in log order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CallBackListenerManager")) {
			out.add(item.msg);
		}
		return out;
	}
}
