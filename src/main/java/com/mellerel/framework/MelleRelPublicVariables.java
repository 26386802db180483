package com.mellerel.framework;

public class MelleRelPublicVariables {
	public static int httpTimeOut = 15000;
	// the config asset
	public static final String OS_CONFIG = "mellerel_config.json";
	// config keys
	public static final String EXT = "ext";
	public static final String EXT2 = "ext2";
	public static final int SP_URL_TYPE_CHINA = 1;
	// server bases, set at init from the config
	public static String ONESDK_URL_BASE_HTTPS = null;
	public static String ONESDK_URL_BASE_TEST_HTTPS = null;
}
