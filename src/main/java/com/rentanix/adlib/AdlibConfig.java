/*
 * Process-wide settings singleton holding a table from ad platform names to class names and the
 * folder under which the image cache is written.
 */
package com.rentanix.adlib;

import java.util.Hashtable;

/**
 * The library's settings: the ad platforms an app binds to class names, and the cache folder.
 */
public final class AdlibConfig {

	/**
	 * Created lazily on the first getInstance and shared from then on.
	 */
	private static AdlibConfig uniqInstance = null;

	/**
	 * A Hashtable, so binding a name again replaces its earlier class name, and null names or
	 * class names are rejected.
	 */
	private final Hashtable<String, String> platforms = new Hashtable<String, String>();

	public static AdlibConfig getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new AdlibConfig();
		}
		return uniqInstance;
	}

	public final void bindPlatform(String name, String className) {
		platforms.put(name, className);
	}

	/**
	 * Android points java.io.tmpdir at the app's cache folder, so the ad cache lives there.
	 */
	public final String getBasePath() {
		return System.getProperty("java.io.tmpdir") + "/adlib/";
	}
}
