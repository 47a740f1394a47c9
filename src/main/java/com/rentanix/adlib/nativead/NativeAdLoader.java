/*
 * Packs the native URL, key, image type, a count of 1, the interstitial inventory, the demo flag
 * and the listener into one JSONObject and hands it to the shared NativeAdLoader2, which makes the
 * request. Only a failure while building or handing over those params is reported from here, as
 * AD_SDK_ERROR.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;

import com.rentanix.adlib.platform.AdPlatform;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

/**
 * Asks the platform's native ad URL for one interstitial image ad through NativeAdLoader2.
 */
public final class NativeAdLoader {

	public boolean debugMode = false;
	public int mode = AdlibConstants.LIVE_MODE;
	public AdListener listener = null;
	public String adlibKey = null;

	private final Context context;

	public NativeAdLoader(Context context) {
		this.context = context;
	}

	public final void loadAd() {
		NativeAdLoader2 loader = NativeAdLoader2.getInstance();
		// The shared loader's context is overwritten by every caller, so it holds the context of
		// the most recent loadAd.
		loader.context = context;
		try {
			JSONObject params = new JSONObject();
			params.put("url", AdPlatform.getInstance().getNativeUrl());
			params.put("mediaKey", adlibKey);
			params.put("type", AdlibConstants.AD_IMAGE_TYPE);
			params.put("count", 1);
			params.put("prod", AdlibConstants.INTERSTITIAL_INVENTORY);
			// Demo is requested only when mode equals DEMO_MODE; the default LIVE_MODE sends
			// false.
			params.put("isDemo", mode == AdlibConstants.DEMO_MODE);
			// JSONObject.put stores the listener object itself, not its text, so the receiver can
			// take it back out with get.
			params.put("adListener", listener);
			if (debugMode) {
				LogUtil.getInstance().debug(getClass(), "native request:" + params);
			}
			loader.requestAd(params);
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			listener.onFailed(AdlibConstants.AD_SDK_ERROR);
		}
	}
}
