/*
 * Abstract type that source classes such as AdlibAdInterstitialExchange hold as their owner and
 * call back into.
 */
package com.rentanix.adlib.platform.interstitial;

/**
 * An interstitial query over the platform's ordered ad sources. The source views report back
 * through onAdLoaded, or ask for the next source through tryNextAd.
 */
public abstract class BaseInterstitialAd {

	public abstract void query();

	public abstract void tryNextAd();

	public abstract void onAdLoaded(String landingUrl);
}
