/*
 * AsyncTask that sends a GET to urls[0] off the main thread and ignores the answer. Only the first
 * URL is used, and any failure is only logged.
 */
package com.rentanix.adlib.nativead.util;

import android.os.AsyncTask;

import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a report by requesting its URL in the background.
 */
public final class ViewTrackTask extends AsyncTask<String, Void, Void> {

	@Override
	protected final Void doInBackground(String... urls) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
			con.setConnectTimeout(AdlibConstants.HTTP_CONNECTION_TIMEOUT);
			con.setReadTimeout(AdlibConstants.HTTP_READ_TIMEOUT);
			// Reading the response code makes the request go out and complete; the body is never
			// read.
			con.getResponseCode();
			con.disconnect();
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
		}
		return null;
	}
}
