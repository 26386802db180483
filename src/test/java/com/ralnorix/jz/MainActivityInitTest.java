/*
 * Checks that starting MainActivity delivers a successful init and then a checkVersion result. It
 * also checks that a second launch finishes with a toast while the first keeps running.
 */
package com.ralnorix.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellerel.framework.ErrorCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// the start inits the framework and its plug-in; the README's start command runs this
public class MainActivityInitTest extends GameTestBase {
	@Test
	public void startInitsThePlugin() {
		System.out.println("init result: " + delivered());
		assertEquals("init: " + ErrorCode.SUCCESS + " ", delivered().get(0));
		assertEquals("checkVersion: 1 102 ", delivered().get(1));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void secondGameActivityFinishes() {
		// Built while the first activity still exists, so the game's duplicate-start check rejects
		// it.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(second.isFinishing());
		assertEquals("游戏重复启动，请退出游戏进程后再次启动游戏！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
