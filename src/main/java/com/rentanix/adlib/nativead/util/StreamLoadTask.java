/*
 * Downloads a URL's content on a background thread and hands the stream to the shared
 * NativeAdLoader2 cache, then reports the outcome on the UI thread. loadStream stores the
 * requested URL in imageUrl, and onPostExecute reads that field later, so the two halves share it.
 * Success is judged by whether the loader now returns a cached path for the URL. A Handler
 * receives VIDEO_LOADING_SUCCESS or VIDEO_LOADING_FAILED, and an MPlayer is given the URL and
 * cached path and told to initialise.
 */
package com.rentanix.adlib.nativead.util;

import android.os.AsyncTask;
import android.os.Handler;

import com.rentanix.adlib.nativead.NativeAdLoader2;
import com.rentanix.adlib.nativead.view.MPlayer;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class StreamLoadTask extends AsyncTask<String, Void, InputStream> {

	private String imageUrl = null;
	private Handler handler = null;
	private MPlayer player = null;

	@Override
	protected final InputStream doInBackground(String... urls) {
		return this.loadStream(urls);
	}

	@Override
	protected final void onPostExecute(InputStream stream) {
		// The stream argument is ignored; the loader's cached path for imageUrl picks the message,
		// so the result reflects the cache rather than this download's return value.
		if (this.handler != null) {
			if(NativeAdLoader2.getInstance().getCachedThumbPath(imageUrl) != null) {
				this.handler.sendEmptyMessage(AdlibConstants.VIDEO_LOADING_SUCCESS);
			} else {
				this.handler.sendEmptyMessage(AdlibConstants.VIDEO_LOADING_FAILED);
			}
		}
		if (this.player != null) {
			if (imageUrl != null) {
				player.videoUrl = imageUrl;
				player.cachedPath = NativeAdLoader2.getInstance().getCachedThumbPath(player.videoUrl);
				player.initPlayer();
			}
		}
	}

	public StreamLoadTask() {
		super();
		this.handler = null;
		this.player = null;
	}

	public StreamLoadTask(Handler handler) {
		super();
		this.handler = handler;
		this.player = null;
	}
	
	/**
	 * handler keeps its null initializer here, so only the player branch runs in onPostExecute.
	 */
	public StreamLoadTask(MPlayer player) {
		super();
		this.player = player;
	}

	private InputStream loadStream(String... urls) {
		// Only the first URL is used; calling with no arguments throws
		// ArrayIndexOutOfBoundsException here, outside the try.
		this.imageUrl = urls[0];
		InputStream stream = null;
		NativeAdLoader2 loader = NativeAdLoader2.getInstance();
		int failCount = loader.getFailCount(this.imageUrl);
		// Once the loader reports 3 or more for this URL, this returns null without connecting,
		// and onPostExecute still checks the cache.
		if (failCount >= 3) return stream;
		try {
			URL url = new URL(this.imageUrl);
			URLConnection urlCon = url.openConnection();
			urlCon.setConnectTimeout(AdlibConstants.VIDEO_CONNECTION_TIMEOUT);
			urlCon.setReadTimeout(AdlibConstants.VIDEO_READ_TIMEOUT);
			stream = urlCon.getInputStream();
			try {
				// The counter goes up once per opened connection, before caching: an absent entry
				// becomes 1, and 2 becomes 3.
				if (loader.failCounts.containsKey(this.imageUrl)) {
					int count = loader.failCounts.get(this.imageUrl).intValue();
					loader.failCounts.put(this.imageUrl, count + 1);
				} else {
					loader.failCounts.put(this.imageUrl, 1);
				}
			} catch (Exception ignored) {
			}
			loader.saveStreamToCache(this.imageUrl, stream);
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			stream = null;
		}

		return stream;
	}
}
