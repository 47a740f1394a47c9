/*
 * Activity that fills its window with a WebView loading the ad URL passed in the intent,
 * optionally full screen, and ignores Back until a minimum time has passed.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;
import android.webkit.WebView;

/**
 * Shows an ad's page: the URL in the "viewKey" extra, full screen when "isFull" is set. Back does
 * nothing until "backSec" milliseconds have passed.
 */
public class AdlibDialogActivity extends Activity {

	/**
	 * Uptime at creation, compared with backSec to gate Back; uptime doesn't advance during deep
	 * sleep, so time asleep doesn't count.
	 */
	private long shownAt;
	private int backSec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras.getBoolean("isFull")) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// A missing backSec reads as 0 through the default; with backSec 2000, a press 1500 ms
		// after creation is ignored and one at 2500 ms finishes the screen.
		backSec = extras.getInt("backSec", 0);
		shownAt = SystemClock.uptimeMillis();
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(extras.getString("viewKey"));
	}

	@Override
	public void onBackPressed() {
		if (SystemClock.uptimeMillis() - shownAt >= backSec) {
			super.onBackPressed();
		}
	}
}
