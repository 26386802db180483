package com.ralnorix.jz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mellerel.framework.ErrorCode;

import org.junit.Test;

// job 1: the start inits the framework and its plug-in; the README's start command runs this
public class MainActivityInitTest extends GameTestBase {
	@Test
	public void startInitsThePlugin() {
		System.out.println("init result: " + delivered());
		assertEquals("init: " + ErrorCode.SUCCESS + " ", delivered().get(0));
		assertEquals("checkVersion: 1 102 ", delivered().get(1));
		assertFalse(activity.isFinishing());
	}
}
