/*
 * Callback pair through which ExchangeAdLoader reports each request.
 */
package com.rentanix.adlib.exad;

/**
 * Told the outcome of an exchange ad request: the URL to show with its extra, or an error code.
 */
public interface ExchangeAdListener {

	void onError(int errorCode);

	void onAdsLoaded(String viewKey, String extra);
}
