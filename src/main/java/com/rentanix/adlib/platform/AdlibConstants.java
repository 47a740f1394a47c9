/*
 * Gathers the SDK's shared codes: inventory, run and display modes, Handler message codes,
 * timeouts, the request codes that make up the interstitial order lists, and a few mutable
 * settings.
 */
package com.rentanix.adlib.platform;

public final class AdlibConstants {

	public static final String ADLIB_SDK_VERSION = "4.109";

	public static final String TAG_NAME = "ADLIB_SDK";

	public static final int BANNER_INVENTORY = 1;
	public static final int INTERSTITIAL_INVENTORY = 2;
	public static final int NATIVE_INVENTORY = 3;

	public static final int DEMO_MODE = 1;
	public static final int TEST_MODE = 2;
	public static final int LIVE_MODE = 0;

	public static final int FULL_MODE = 0;
	public static final int FULL_PADDING_MODE = 1;
	public static final int NORMAL_MODE = 2;
	public static final int NORMAL_DIALOG_MODE = 3;
	public static final int NORMAL_VIEWGROUP_MODE = 4;

	public static final int MAX_VIDEO_PLAY_CNT = 4;

	/**
	 * Loading results are sent as Handler message what values, with success positive and failure
	 * negative.
	 */
	public static final int IMAGE_LOADING_SUCCESS = 1;
	public static final int IMAGE_LOADING_FAILED = -1;
	public static final int IMAGE_LOADING_CANCELLED = -11;

	/**
	 * These are passed to URLConnection timeouts, so they are milliseconds: 3 s to connect and 30
	 * s to read.
	 */
	public static final int VIDEO_CONNECTION_TIMEOUT = 3000;
	public static final int VIDEO_READ_TIMEOUT = 30000;
	public static final int VIDEO_LOADING_SUCCESS = 2;
	public static final int VIDEO_LOADING_FAILED = -2;

	public static final int HTTP_CONNECTION_TIMEOUT = 1000;
	public static final int HTTP_READ_TIMEOUT = 1000;

	public static final int AD_SDK_LOADING = 0;
	public static final int AD_SDK_ERROR = 100;
	public static final int NO_AD = 200;
	public static final int DATA_ERROR = 400;
	public static final int NETWORK_ERROR = 300;

	/**
	 * Not final: the interstitial classes read these when they build their loaders, so a change
	 * affects only loaders created afterwards.
	 */
	public static int SDK_NATIVE_AD_MODE = FULL_MODE;
	public static int SDK_EXCHANGE_AD_MODE = LIVE_MODE;

	/**
	 * The order-list strings are compared with these after Integer.parseInt, so "11" selects the
	 * native loader and "21" the exchange loader.
	 */
	public static final int REQ_BANNER_NATIVE_AD = 10;
	public static final int REQ_INTERSTITIAL_NATIVE_AD = 11;

	public static final int REQ_BANNER_EXCHANGE_AD = 20;
	public static final int REQ_INTERSTITIAL_EXCHANGE_AD = 21;

	public static final int AD_ALL_TYPE = 3;
	public static final int AD_IMAGE_TYPE = 1;
	public static final int AD_VIDEO_TYPE = 2;

	public static final int EXCHANGE_AD_TYPE = 1;
	public static final int NATIVE_AD_TYPE = 2;

	public static int[] NETWORK_INTERVAL = new int[] { 20, 40, 90, 150 };
	public static String CONFIG_URL = "http://xad.ads.example/ad/config/init";
}
