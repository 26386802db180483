/*
 * The contract a channel plug-in fills in. MelleRelPlatformManager instantiates the subclass by
 * name and returns it as this type. Every method is abstract, so a plug-in must implement all of
 * them, even those it does not use. Most event methods receive the GameData the game filled in.
 */
package com.mellerel.framework.platform;

import android.app.Activity;
import android.content.Intent;

import com.mellerel.framework.data.GameData;

// what a channel plug-in gives the framework
public abstract class MelleRelPlatformTemplate {
	public abstract void init(Activity act);

	public abstract void login(GameData gameData);

	public abstract void loginMode2(GameData gameData);

	public abstract void logout(GameData gameData);

	/**
	 * amount is an int, while GameData also carries a float price. Both reach the plug-in, and
	 * nothing here ties them together.
	 */
	public abstract void pay(int amount, String productId, String productName,
			String productDesc, String pointRate, String pointName,
			String orderTitle, String customData, int channelId,
			GameData gameData);

	public abstract boolean hasFloatWindow();

	/**
	 * x and y are handed through as given.
	 */
	public abstract void openFloatWindow(int x, int y, GameData gameData);

	public abstract void closeFloatWindow();

	public abstract void onNewIntent(Intent intent);

	public abstract void onPauseGame(GameData gameData);

	public abstract void onResumeGame(GameData gameData);

	public abstract void onStopGame(GameData gameData);

	public abstract void onStartGame(GameData gameData);

	public abstract void onDestroy();

	public abstract void onGameInitEnd();

	public abstract void onGameCheckVersionBegin();

	public abstract void onGameCheckVersionEnd(boolean issuccess);

	public abstract void onEnterLoginView();

	public abstract void onEnterGame(GameData gameData);

	public abstract void onCreatRole(GameData gameData);

	public abstract void onOpenMainPage(GameData gameData);

	public abstract void onLevelUp(GameData gameData);

	public abstract void onExitGame(GameData gameData);

	/**
	 * name and param are free text for the plug-in. IOtherFunctionCallBack carries the same pair
	 * back.
	 */
	public abstract void callOtherFunction(String functionName, String functionParam);
}
