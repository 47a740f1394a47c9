/*
 * Fetches one interstitial ad by trying each source in the platform's order in turn, native or
 * exchange, and reports the result to a Handler instead of showing it. On failure the loader
 * callbacks call tryNextAd to advance currentIndex, and a received ad is passed to an interstitial
 * view constructed with this object. onAdLoaded sends what 1 with the landing value as obj, and
 * notifyLoadFailed sends -1 with ADLIBr. queryWithHandler sets the querying flag, which blocks
 * repeat calls until one of those two clears it.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
public final class InterstitialViewAd extends BaseInterstitialAd {

	private NativeAdLoader nativeAdLoader;
	private ExchangeAdLoader exchangeAdLoader;

	private int currentIndex = 0;
	private ArrayList<String> adList = new ArrayList<String>();
	private boolean querying = false;

	String adlibKey;

	private Handler handler = null;


	Context context;
	private AdlibManagerCore manager;

	/**
	 * manager must be non-null, since loadAdList reads its demoMode at once.
	 */
	public InterstitialViewAd(Context context, AdlibManagerCore manager) {
		this.context = context;
		this.manager = manager;
		this.loadAdList();
	}

	/**
	 * Unlike the activity variant, this creates the loaders even when the list is null or empty,
	 * and it turns debug output off for both.
	 */
	private void loadAdList() {
		this.currentIndex = 0;
		this.adList = new ArrayList<String>();
		if(manager.demoMode) {
			this.adList.add(String.valueOf(AdlibConstants.REQ_INTERSTITIAL_NATIVE_AD));
		} else {
			this.adList = AdPlatform.getInstance().getInterstitialOrders();
		}

		nativeAdLoader = new NativeAdLoader(context);
		nativeAdLoader.debugMode = false;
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
				try {
					LogUtil.getInstance().log(this.getClass(), "NI-onAdsLoaded:" + ni.toString());
					AdlibAdInterstitialNative adView = new AdlibAdInterstitialNative(
							InterstitialViewAd.this, context, adlibKey);
					adView.setAutoShow(false);
					adView.loadAd(ni);
				} catch (Exception e) {
					// A failure while building or loading the view is handled like a source error
					// and moves to the next entry.
					LogUtil.getInstance().logException(this.getClass(), e);
					tryNextAd();
				}

			}
		};

		exchangeAdLoader = new ExchangeAdLoader(context);
		exchangeAdLoader.debugMode = false;
		exchangeAdLoader.mode = AdlibConstants.SDK_EXCHANGE_AD_MODE;
		exchangeAdLoader.listener = new ExchangeAdListener() {

			@Override
			public final void onError(int errorCode) {
				LogUtil.getInstance().log(this.getClass(), "EI-onError:" + errorCode);
				tryNextAd();
			}

			@Override
			public final void onAdsLoaded(String viewKey, String extra) {
				try {
					LogUtil.getInstance().log(this.getClass(), "EI-onAdsLoaded:" + viewKey);
					AdlibAdInterstitialExchange adView = new AdlibAdInterstitialExchange(
							InterstitialViewAd.this, context, adlibKey);
					adView.setAutoShow(false);
					adView.loadAd(viewKey);
				} catch (Exception e) {
					LogUtil.getInstance().logException(this.getClass(), e);
					tryNextAd();
				}
			}
		};
	}

	/**
	 * The only entry point that checks querying: while a query runs, calls are dropped and the
	 * earlier handler is kept.
	 */
	public final void queryWithHandler(Handler msgHandler) {
		if (!this.querying) {
			this.querying = true;
			this.handler = msgHandler;
			this.query();
		}
	}

	/**
	 * Can be called directly without touching querying or the handler; a null key or an empty
	 * order list fails through notifyLoadFailed.
	 */
	@Override
	public final void query() {
		LogUtil.getInstance().logDebug(this.getClass(), "------------query (Interstitial View) -----------");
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
				// set after a possible reload so that recreated loaders also get the key
				nativeAdLoader.adlibKey = this.adlibKey;
				exchangeAdLoader.adlibKey = this.adlibKey;
				this.currentIndex = 0;
				this.loadAdAt(currentIndex);
			}
		}
	}

	private void loadAdAt(int index) {
		try {
			// Entries are numeric strings: "11" picks the native loader and "21" the exchange
			// loader, and a bad string or unknown code fails the whole query.
			int adCode = Integer.parseInt(adList.get(index));
			switch (adCode) {
				case AdlibConstants.REQ_INTERSTITIAL_NATIVE_AD:
					nativeAdLoader.loadAd();
					break;
				case AdlibConstants.REQ_INTERSTITIAL_EXCHANGE_AD:
					exchangeAdLoader.loadAd(AdlibConstants.INTERSTITIAL_INVENTORY);
					break;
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
		// Moves to the next entry only if one remains; after the last entry fails, the query
		// fails.
		if (this.currentIndex < this.adList.size() - 1) {
			this.currentIndex++;
			this.loadAdAt(currentIndex);
		} else {
			this.notifyLoadFailed();
		}
	}

	@Override
	public final void onAdLoaded(String landingUrl) {
		this.querying = false;
		if (this.handler != null) {
			// obj carries landingUrl rather than ADLIBr, so the receiver decides how to show the
			// ad.
			Message msg = Message.obtain(this.handler, 1, landingUrl);
			this.handler.sendMessage(msg);
		}
	}

	private void notifyLoadFailed() {
		this.querying = false;
		if (this.handler != null) {
			this.handler.sendMessage(Message.obtain(this.handler, -1,
					"ADLIBr"));
		}
	}
}
