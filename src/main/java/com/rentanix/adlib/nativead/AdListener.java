/*
 * Callback pair through which a NativeAdLoader request reports either the parsed native ad or the
 * code of the failure.
 */
package com.rentanix.adlib.nativead;

import com.rentanix.adlib.nativead.aditem.NativeAdItem;

/**
 * Told the outcome of a native ad request: the ad, or one of the AdlibConstants error codes.
 */
public interface AdListener {

	void onReceived(NativeAdItem item);

	void onFailed(int errorCode);
}
