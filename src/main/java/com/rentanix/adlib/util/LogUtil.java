/*
 * Lazily created singleton in which each level maps to one android.util.Log call; log, logDebug
 * and logException only forward to info, debug and exception.
 */
package com.rentanix.adlib.util;

import android.util.Log;

import com.rentanix.adlib.platform.AdlibConstants;

/**
 * Writes the library's messages to android.util.Log under TAG_NAME, each prefixed with the
 * calling class's simple name.
 */
public final class LogUtil {

	private static LogUtil uniqInstance = null;

	public static LogUtil getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new LogUtil();
		}
		return uniqInstance;
	}

	/**
	 * For example, class ExchangeAdLoader and the message exchange:{} give [ExchangeAdLoader]
	 * exchange:{}.
	 */
	private static String text(Class<?> cls, String msg) {
		return "[" + cls.getSimpleName() + "] " + msg;
	}

	public final void info(Class<?> cls, String msg) {
		Log.i(AdlibConstants.TAG_NAME, text(cls, msg));
	}

	public final void debug(Class<?> cls, String msg) {
		Log.d(AdlibConstants.TAG_NAME, text(cls, msg));
	}

	public final void error(Class<?> cls, String msg) {
		Log.e(AdlibConstants.TAG_NAME, text(cls, msg));
	}

	public final void trace(Class<?> cls, String msg) {
		Log.v(AdlibConstants.TAG_NAME, text(cls, msg));
	}

	public final void log(Class<?> cls, String msg) {
		info(cls, msg);
	}

	public final void logDebug(Class<?> cls, String msg) {
		debug(cls, msg);
	}

	public final void exception(Class<?> cls, Exception e) {
		// The exception is passed as the third argument so Log prints its stack trace after the
		// text, which is the exception's toString, or null for a null exception.
		Log.e(AdlibConstants.TAG_NAME, text(cls, String.valueOf(e)), e);
	}

	public final void logException(Class<?> cls, Exception e) {
		exception(cls, e);
	}
}
