/*
 * Process-wide singleton that holds the platform config and helpers shared by the loaders.
 * requestConfig posts the base params and key to CONFIG_URL and, on a result of 0, swaps in the
 * interstitial order and the native and exchange URLs on the main thread; until then the order is
 * empty and both URLs are null. buildBaseParams gives every request the same device fields, md5
 * names cached files, and loadImage2 downloads an image into the cache and records it in
 * NativeAdLoader2's cachedFiles.
 */
package com.rentanix.adlib.platform;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.http.HttpRequestTask;
import com.rentanix.adlib.nativead.NativeAdLoader2;
import com.rentanix.adlib.util.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The platform's shared state: the config fetched from CONFIG_URL (the interstitial order and
 * the native and exchange ad URLs), the request's base params, and the image cache.
 */
public final class AdPlatform {

	/**
	 * Created on the first getInstance and shared by every loader, so a config fetched once is
	 * seen by all of them.
	 */
	private static AdPlatform uniqInstance = null;

	/**
	 * Empty until a config arrives, so interstitial queries made before then see no sources.
	 */
	private ArrayList<String> interstitialOrders = new ArrayList<String>();
	/**
	 * Null until a valid config arrives.
	 */
	private String nativeUrl = null;
	private String exchangeUrl = null;

	public static AdPlatform getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new AdPlatform();
		}
		return uniqInstance;
	}

	/**
	 * Returns a fresh mutable list on each call, so callers can append key, inventory or mode
	 * without affecting other requests; it holds sdk, package name, API level, model and language,
	 * for example lang=en.
	 */
	public final List<NameValuePair> buildBaseParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sdk", AdlibConstants.ADLIB_SDK_VERSION));
		params.add(new BasicNameValuePair("app", context.getPackageName()));
		params.add(new BasicNameValuePair("os", String.valueOf(Build.VERSION.SDK_INT)));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		return params;
	}

	/**
	 * Asks CONFIG_URL for the platform's config with the app's key. The orders and URLs are
	 * replaced once a valid answer arrives.
	 */
	public final void requestConfig(Context context, String adlibKey) {
		try {
			List<NameValuePair> params = buildBaseParams(context);
			params.add(new BasicNameValuePair("key", adlibKey));
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// A failed request is only logged, so the previous config stays in force.
					if (msg.what != 2) {
						LogUtil.getInstance().error(getClass(), "config: " + msg.obj);
						return;
					}
					try {
						JSONObject json = new JSONObject((String) msg.obj);
						// A non-zero result leaves the previous config untouched.
						if (!json.getString("result").equals("0")) {
							return;
						}
						JSONObject data = json.getJSONObject("data");
						// The order is parsed into a new list first and assigned last; a missing
						// interstitial array throws before anything changes, while a missing
						// exchange_url throws after nativeUrl has already been replaced.
						JSONArray orders = data.getJSONArray("interstitial");
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < orders.length(); i++) {
							list.add(orders.getString(i));
						}
						nativeUrl = data.getString("native_url");
						exchangeUrl = data.getString("exchange_url");
						interstitialOrders = list;
					} catch (Exception e) {
						LogUtil.getInstance().logException(getClass(), e);
					}
				}
			};
			new HttpRequestTask(handler).request(AdlibConstants.CONFIG_URL,
					new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
		}
	}

	/**
	 * A new list each call, so a caller that clears its list leaves the platform's order intact.
	 */
	public final ArrayList<String> getInterstitialOrders() {
		return new ArrayList<String>(interstitialOrders);
	}

	public final String getNativeUrl() {
		return nativeUrl;
	}

	public final String getExchangeUrl() {
		return exchangeUrl;
	}

	/**
	 * Hex-encodes the MD5 of the UTF-8 text as 32 lowercase characters, two per byte through %02x,
	 * so a byte of 10 becomes 0a; any exception yields null.
	 */
	public final String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Downloads the image into the cache in the background and records md5(url) in the loader's
	 * cachedFiles. A non-null handler then gets IMAGE_LOADING_SUCCESS or IMAGE_LOADING_FAILED.
	 */
	public final void loadImage2(final String url, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as the failure code, so any exception leaves it to be sent.
				int result = AdlibConstants.IMAGE_LOADING_FAILED;
				try {
					String key = md5(url);
					// Files are named by the md5 of the URL in the cache's image folder, so the
					// same URL always maps to the same file and a new download overwrites it.
					File file = new File(AdlibConfig.getInstance().getBasePath() + "image/" + key);
					// Creates adlib/image on first use; its result is ignored, and if the folder
					// still doesn't exist the FileOutputStream throws.
					file.getParentFile().mkdirs();
					URLConnection con = new URL(url).openConnection();
					// Uses the video timeouts, not the HTTP ones.
					con.setConnectTimeout(AdlibConstants.VIDEO_CONNECTION_TIMEOUT);
					con.setReadTimeout(AdlibConstants.VIDEO_READ_TIMEOUT);
					InputStream in = con.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int size;
					while ((size = in.read(buf)) > 0) {
						out.write(buf, 0, size);
					}
					out.close();
					in.close();
					// Recorded only after the file has been written and closed, under the same md5
					// key used for the file name.
					NativeAdLoader2.getInstance().cachedFiles.put(key, file.getPath());
					result = AdlibConstants.IMAGE_LOADING_SUCCESS;
				} catch (Exception e) {
					LogUtil.getInstance().logException(AdPlatform.class, e);
				}
				// Sent from this worker thread; the message is handled on the handler's own
				// looper.
				if (handler != null) {
					handler.sendEmptyMessage(result);
				}
			}
		}).start();
	}

	public final int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public final int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Divides by the display density and truncates, so 300 px and 301 px at density 2.0 both give
	 * 150.
	 */
	public final int pxToDp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}
}
