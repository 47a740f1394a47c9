/*
 * Value holder passed to interstitial queries: a fixed app key plus a mutable demo flag that
 * starts off.
 */
package com.rentanix.adlib;

/**
 * Holds an app's key for the ad platform and whether it runs in demo mode.
 */
public class AdlibManagerCore {

	public boolean demoMode = false;

	private final String adlibKey;

	public AdlibManagerCore(String adlibKey) {
		this.adlibKey = adlibKey;
	}

	public String getAdlibKey() {
		return adlibKey;
	}
}
