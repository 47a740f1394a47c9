/*
 * Fetches one interstitial ad by walking an ordered list of source codes, trying the native or
 * exchange loader for each, and opens AdlibDialogActivity once onAdLoaded runs. loadAdList builds
 * the list and both loaders. Their failure callbacks call tryNextAd to advance currentIndex, and a
 * received ad goes to an interstitial view constructed with this object. The querying flag blocks
 * the public query overloads until onAdLoaded or notifyLoadFailed clears it. A caller's Handler
 * gets what 1 on success and -1 on failure, both with the string ADLIBr.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.exad.ExchangeAdListener;
import com.rentanix.adlib.exad.ExchangeAdLoader;
import com.rentanix.adlib.nativead.AdListener;
import com.rentanix.adlib.nativead.NativeAdLoader;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.platform.AdPlatform;
import com.rentanix.adlib.platform.AdlibConstants;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialExchange;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialNative;
import com.rentanix.adlib.util.LogUtil;

import java.util.ArrayList;

@SuppressWarnings("ucd")
public final class InterstitialActivityAd extends BaseInterstitialAd {

	private NativeAdLoader nativeAdLoader;
	private ExchangeAdLoader exchangeAdLoader;

	private int currentIndex = 0;
	private ArrayList<String> adList = new ArrayList<String>();
	/**
	 * True from a query overload until a success or failure notification; while true, both
	 * overloads return without doing anything.
	 */
	private boolean querying = false;

	String adlibKey;
	private boolean debugMode;

	private Handler handler = null;
	private boolean fullScreen = false;
    private boolean skipBackDelay = false;
	private int deviceWidth = 0, deviceHeight = 0;
	/**
	 * Usable size in dp after subtracting the margins picked in the load callbacks; rewritten on
	 * each received ad.
	 */
	private int paddingWidth = 0, paddingHeight = 0;

	Context context;
	private AdlibManagerCore manager = null;

	/**
	 * manager must be non-null, because loadAdList reads its demoMode at once, even though query
	 * later guards against null.
	 */
	public InterstitialActivityAd(Context context,
			AdlibManagerCore manager, boolean debugMode) {
		this.context = context;
		this.manager = manager;
		this.debugMode = debugMode;
		this.loadAdList();
	}

	/**
	 * Demo mode always uses a single native entry; otherwise the platform's interstitial order is
	 * used. With a null or empty list it returns before creating any loader, so query retries it
	 * and fails if the list is still empty.
	 */
	private void loadAdList() {
		this.currentIndex = 0;
		this.adList = new ArrayList<String>();
		if(manager.demoMode) {
			this.adList.add(String.valueOf(AdlibConstants.REQ_INTERSTITIAL_NATIVE_AD));
		} else {
			this.adList = AdPlatform.getInstance().getInterstitialOrders();
		}
		if (adList == null || adList.size() == 0) return;

		LogUtil.getInstance().logDebug(this.getClass(), "adlibAdList:" + adList.size());
		for (int i = 0; i < adList.size(); i++) {
			LogUtil.getInstance().logDebug(this.getClass(), "adlibAdList[" + i + "]:" + adList.get(i));
		}

		nativeAdLoader = new NativeAdLoader(context);
		nativeAdLoader.debugMode = this.debugMode;
		if(manager.demoMode) {
			nativeAdLoader.mode = AdlibConstants.DEMO_MODE;
		} else {
			nativeAdLoader.mode = AdlibConstants.SDK_NATIVE_AD_MODE;
		}
		nativeAdLoader.listener = new AdListener() {

			@Override
			public final void onFailed(int errorCode) {
				LogUtil.getInstance().log(this.getClass(), "NI-onError:" + errorCode);
				tryNextAd();
			}

			@Override
			public final void onReceived(NativeAdItem ni) {
				LogUtil.getInstance().log(this.getClass(), "NI-onAdsLoaded:" + ni.toString());
				try {
					AdlibAdInterstitialNative ntvView = new AdlibAdInterstitialNative(
							InterstitialActivityAd.this, context, adlibKey);
					deviceWidth = AdPlatform.getInstance().getScreenWidth(context);
					deviceHeight = AdPlatform.getInstance().getScreenHeight(context);

					// Margins step with screen size: 1080 px wide gives 80, 800 px gives 50 and
					// 480 px gives 25. Heights use 100, 70 and 40 at the same 1000 and 700 px
					// thresholds.
					int margin;
					if (deviceWidth >= 1000) {
						margin = 80;
					} else if (deviceWidth >= 700) {
						margin = 50;
					} else {
						margin = 25;
					}

					int marginHeight;
					if (deviceHeight >= 1000) {
						marginHeight = 100;
					} else if (deviceHeight >= 700) {
						marginHeight = 70;
					} else {
						marginHeight = 40;
					}
					// The margin is subtracted after converting to dp: if pxToDp returns 400 for
					// the width and the margin is 50, paddingWidth becomes 350.
					paddingWidth = AdPlatform.getInstance()
							.pxToDp(context, deviceWidth) - margin;
					paddingHeight = AdPlatform.getInstance().pxToDp(context,
							deviceHeight) - marginHeight;
					ntvView.setAutoShow(false);
					ntvView.loadAd(ni);
				} catch (Exception e) {
					LogUtil.getInstance().logException(this.getClass(), e);
					// Any exception while building or loading the view counts as a failure of this
					// source and moves to the next list entry.
					tryNextAd();
				}
			}

		};

		exchangeAdLoader = new ExchangeAdLoader(context);
		exchangeAdLoader.mode = AdlibConstants.SDK_EXCHANGE_AD_MODE;
		exchangeAdLoader.debugMode = this.debugMode;
		exchangeAdLoader.listener = new ExchangeAdListener() {

			@Override
			public final void onError(int errorCode) {
				LogUtil.getInstance().log(this.getClass(), "EI-onError:" + errorCode);
				tryNextAd();
			}

			@Override
			public final void onAdsLoaded(String viewKey, String extra) {
				LogUtil.getInstance().log(this.getClass(), "EI-onAdsLoaded:" + viewKey);
				try {
					AdlibAdInterstitialExchange exchView = new AdlibAdInterstitialExchange(
							InterstitialActivityAd.this, context, adlibKey);
					// Same margin and dp padding calculation as in the native callback.
					deviceWidth = AdPlatform.getInstance().getScreenWidth(context);
					deviceHeight = AdPlatform.getInstance().getScreenHeight(context);

					int margin;
					if (deviceWidth >= 1000) {
						margin = 80;
					} else if (deviceWidth >= 700) {
						margin = 50;
					} else {
						margin = 25;
					}

					int marginHeight;
					if (deviceHeight >= 1000) {
						marginHeight = 100;
					} else if (deviceHeight >= 700) {
						marginHeight = 70;
					} else {
						marginHeight = 40;
					}
					paddingWidth = AdPlatform.getInstance()
							.pxToDp(context, deviceWidth) - margin;
					paddingHeight = AdPlatform.getInstance().pxToDp(context,
							deviceHeight) - marginHeight;
					exchView.setAutoShow(false);
					exchView.loadAd(viewKey);
				} catch (Exception e) {
					LogUtil.getInstance().logException(this.getClass(), e);
					tryNextAd();
				}
			}

		};
	}

	/**
	 * Stores the handler and display options, then starts the cascade; the call is ignored while
	 * an earlier query runs, so the first caller's handler is the one used.
	 */
	public final void query(Handler msgHandler, boolean fullScreen, boolean noDelay) {
		if (!this.querying) {
			this.querying = true;
			this.handler = msgHandler;
			this.fullScreen = fullScreen;
			this.skipBackDelay = noDelay;
			this.query();
		}
	}

	/**
	 * Always asks for full screen with no back delay, and keeps whatever handler an earlier call
	 * stored.
	 */
	public final void query(String adlibKey) {
		if (!this.querying) {
			this.querying = true;
			this.fullScreen = true;
			this.skipBackDelay = true;
			this.query();
		}
	}

	@Override
	public final void query() {
		// The key is read again on each query, so a key changed in the manager applies to the next
		// query.
		if (this.manager != null) {
			this.adlibKey = this.manager.getAdlibKey();
		}

		if (this.adlibKey == null) {
			this.notifyLoadFailed();
		} else {
			if (adList == null || adList.size() == 0) this.loadAdList();
			if (adList == null || adList.size() == 0) {
				this.notifyLoadFailed();
			} else {
				// the loaders exist only once the list is non-empty and may have been recreated above
				nativeAdLoader.adlibKey = this.adlibKey;
				exchangeAdLoader.adlibKey = this.adlibKey;
				LogUtil.getInstance().logDebug(this.getClass(), "------------query (Interstitial Activity) -----------");
				// Each query restarts from the first entry of the order.
				this.currentIndex = 0;
				this.loadAdAt(currentIndex);
			}
		}
	}

	private void loadAdAt(int index) {
		try {
			// A non-numeric entry or an index past the end is caught below and ends the query as a
			// failure.
			int adCode = Integer.parseInt(adList.get(index));
			switch (adCode) {
				case AdlibConstants.REQ_INTERSTITIAL_NATIVE_AD:
					nativeAdLoader.loadAd();
					break;
				case AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD:
					exchangeAdLoader.loadAd(AdlibConstants.INTERSTITIAL_INVENTORY);
					break;
				// An unknown code ends the whole query instead of skipping to the next entry.
				default:
					this.notifyLoadFailed();
					break;
			}
		} catch (Exception e) {
			LogUtil.getInstance().logException(this.getClass(), e);
			this.notifyLoadFailed();
		}
	}

	@Override
	public final void tryNextAd() {
		// With three entries, failures at indices 0 and 1 move on to 1 and 2, and a failure at 2
		// reports overall failure.
		if (this.currentIndex < this.adList.size() - 1) {
			this.currentIndex++;
			this.loadAdAt(this.currentIndex);
		} else {
			this.notifyLoadFailed();
		}
	}

	@Override
	public final void onAdLoaded(String landingUrl) {
		// Cleared first, so a new query can start even if opening the activity below fails.
		this.querying = false;
		// Success is sent before the activity starts; if startActivity then throws, the same
		// handler also receives -1 afterwards.
		if (this.handler != null) {
			this.handler.sendMessage(Message.obtain(this.handler, 1,
					"ADLIBr"));
		}

		try {
			Bundle params = new Bundle();
			params.putString("type", "interstitial");
			// The landing value is passed as viewKey, and backSec 2500 is added only when the back
			// delay was not skipped.
			params.putString("viewKey", landingUrl);
			params.putBoolean("isFull", fullScreen);
            if (!skipBackDelay) {
                params.putInt("backSec", 2500);
            }
			Intent intent = new Intent(
					context,
					AdlibDialogActivity.class);
			intent.putExtras(params);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.getInstance().logException(this.getClass(), e);
			if (this.handler != null) {
				this.handler.sendMessage(Message.obtain(handler, -1,
						"ADLIBr"));
			}
		}
	}

	/**
	 * Resets querying so a later query can run; with no handler the failure goes unreported.
	 */
	private void notifyLoadFailed() {
		this.querying = false;
		if (this.handler != null) {
			this.handler.sendMessage(Message.obtain(this.handler, -1,
					"ADLIBr"));
		}
	}
}
