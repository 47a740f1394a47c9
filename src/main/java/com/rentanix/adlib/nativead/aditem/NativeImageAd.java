/*
 * Native image ad whose main image URL is what AdlibAdInterstitialNative opens as the
 * interstitial.
 */
package com.rentanix.adlib.nativead.aditem;

/**
 * A native ad of type 1: a main image beside the common fields.
 */
public final class NativeImageAd extends NativeAdItem {

	private String mainImg;

	public void setMainImg(String mainImg) {
		this.mainImg = mainImg;
	}

	public String getMainImg() {
		return mainImg;
	}
}
