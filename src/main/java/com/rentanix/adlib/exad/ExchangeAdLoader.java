/*
 * Posts the base device params plus the key, inventory and mode to the exchange URL from the
 * platform config, on HttpRequestTask's background thread. The reply reaches a handler bound to
 * the main looper, which parses the JSON and maps each failure to an AdlibConstants code. The
 * public fields are set by the caller before loadAd; listener and debugMode are read again when
 * the reply arrives.
 */
package com.rentanix.adlib.exad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentanix.adlib.http.HttpRequestTask;
import com.rentanix.adlib.platform.AdPlatform;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.util.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the platform's exchange URL for an ad of an inventory and hands the listener the URL that
 * shows it.
 */
public final class ExchangeAdLoader {

	public int mode = AdlibConstants.LIVE_MODE;
	public boolean debugMode = false;
	public ExchangeAdListener listener = null;
	public String adlibKey = null;

	private final Context context;

	public ExchangeAdLoader(Context context) {
		this.context = context;
	}

	public final void loadAd(int inventory) {
		try {
			List<NameValuePair> params = AdPlatform.getInstance().buildBaseParams(context);
			params.add(new BasicNameValuePair("key", adlibKey));
			params.add(new BasicNameValuePair("inventory", String.valueOf(inventory)));
			params.add(new BasicNameValuePair("mode", String.valueOf(mode)));
			// Bound to the main looper so the listener runs on the UI thread even though the
			// request finishes on a worker thread.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// HttpRequestTask sends 2 with the body or 1 with the error text; anything
					// other than 2 becomes NETWORK_ERROR.
					if (msg.what != 2) {
						listener.onError(AdlibConstants.NETWORK_ERROR);
						return;
					}
					try {
						if (debugMode) {
							LogUtil.getInstance().debug(getClass(), "exchange:" + msg.obj);
						}
						JSONObject json = new JSONObject((String) msg.obj);
						// A result other than the string 0, such as 1, gives NO_AD; a reply with
						// no result key throws and becomes DATA_ERROR below.
						if (!json.getString("result").equals("0")) {
							listener.onError(AdlibConstants.NO_AD);
							return;
						}
						JSONObject data = json.getJSONObject("data");
						// viewKey is required, so its absence throws and gives DATA_ERROR;
						// optString keeps a missing extra from failing.
						listener.onAdsLoaded(data.getString("viewKey"), data.optString("extra"));
					} catch (Exception e) {
						LogUtil.getInstance().logException(getClass(), e);
						listener.onError(AdlibConstants.DATA_ERROR);
					}
				}
			};
			new HttpRequestTask(handler).request(AdPlatform.getInstance().getExchangeUrl(),
					new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			listener.onError(AdlibConstants.AD_SDK_ERROR);
		}
	}
}
