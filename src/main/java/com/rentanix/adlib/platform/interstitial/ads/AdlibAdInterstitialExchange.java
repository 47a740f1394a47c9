/*
 * Receives the view key found for an interstitial and acts on it: a missing key sends control to
 * the owner's next source, and any other key either starts AdlibDialogActivity or is reported to
 * the owner.
 */
package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;
import android.content.Intent;

import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.platform.interstitial.BaseInterstitialAd;

/**
 * An exchange interstitial: its view key is the URL that shows the ad. With auto show it opens
 * the ad itself, else it hands the URL to its owner.
 */
public class AdlibAdInterstitialExchange {

	final BaseInterstitialAd owner;
	final Context context;
	final String adlibKey;
	/**
	 * On by default, so unless setAutoShow(false) is called the ad is opened here and the owner's
	 * onAdLoaded is never called.
	 */
	private boolean autoShow = true;

	public AdlibAdInterstitialExchange(BaseInterstitialAd owner, Context context, String adlibKey) {
		this.owner = owner;
		this.context = context;
		this.adlibKey = adlibKey;
	}

	public void setAutoShow(boolean autoShow) {
		this.autoShow = autoShow;
	}

	public void loadAd(String viewKey) {
		// Null and empty keys both mean this source had nothing to show.
		if (viewKey == null || viewKey.length() == 0) {
			owner.tryNextAd();
		} else if (autoShow) {
			// Only type and viewKey are set, so the dialog reads isFull as false and backSec as
			// its default of 0.
			context.startActivity(new Intent(context, AdlibDialogActivity.class)
					.putExtra("type", "interstitial").putExtra("viewKey", viewKey));
		} else {
			owner.onAdLoaded(viewKey);
		}
	}
}
