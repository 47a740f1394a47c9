/*
 * Adapts a parsed native ad to the exchange path by using its main image URL as the view key.
 */
package com.rentanix.adlib.platform.interstitial.ads;

import android.content.Context;

import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.nativead.aditem.NativeImageAd;
import com.rentanix.adlib.platform.interstitial.BaseInterstitialAd;

/**
 * A native interstitial: the URL that shows it is the image ad's main image.
 */
public final class AdlibAdInterstitialNative extends AdlibAdInterstitialExchange {

	public AdlibAdInterstitialNative(BaseInterstitialAd owner, Context context, String adlibKey) {
		super(owner, context, adlibKey);
	}

	public void loadAd(NativeAdItem item) {
		// Anything that isn't a NativeImageAd, including null or a video ad, becomes a null key,
		// as does an image ad with no main image; the exchange path treats that as no ad and moves
		// to the next source.
		loadAd(item instanceof NativeImageAd ? ((NativeImageAd) item).getMainImg() : null);
	}
}
