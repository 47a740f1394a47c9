/*
 * Gives an app screen the two calls it needs for a full-screen interstitial: setAdlibKey records
 * the key and starts the config fetch, and loadFullInterstitialAd starts a query that uses that
 * key.
 */
package com.rentanix.adlib;

import android.app.Activity;

import com.rentanix.adlib.platform.AdPlatform;
import com.rentanix.adlib.platform.interstitial.InterstitialActivityAd;

/**
 * The activity an app's screens extend to show the platform's ads.
 */
public class AdlibActivity extends Activity {

	/**
	 * Stays null until setAdlibKey runs, so that call must come first for the query to carry a
	 * key.
	 */
	private AdlibManagerCore manager = null;

	/**
	 * Keeps the app's key and asks the platform for its config, which holds the interstitial
	 * order.
	 */
	public void setAdlibKey(String adlibKey) {
		manager = new AdlibManagerCore(adlibKey);
		AdPlatform.getInstance().requestConfig(this, adlibKey);
	}

	/**
	 * Tries the interstitial sources in the config's order and shows the first that loads full
	 * screen. When none loads, nothing is shown.
	 */
	public void loadFullInterstitialAd() {
		new InterstitialActivityAd(this, manager, false).query(null, true, false);
	}
}
