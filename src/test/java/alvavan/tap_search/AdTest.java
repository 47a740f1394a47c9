/*
 * Robolectric tests of the interstitial flow, run against the AdServer and helpers inherited from
 * AppTest (open, waitFor, dialogText, menu, server). They play game5 to its end with a rigged
 * Random and check which AdlibDialogActivity intent the game starts, if any. Some tests first edit
 * the server's data to remove native ads or sources, or set MainActivity.adcnt so the game played
 * next is the one due for an ad.
 */
package alvavan.tap_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.platform.interstitial.InterstitialViewAd;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdTest extends AppTest {

	/** Plays game5 to its end: the keeper draws the pressed tile at once. */
	private game5 playGame5() throws Exception {
		game5 g = open(R.id.game5);
		// Overriding nextInt to return 0 fixes the draw to index 0, which matches the btn[0] click
		// below.
		g.mRandom = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		g.btn[0].performClick();
		assertTrue(dialogText().startsWith("Time Up"));
		return g;
	}

	private static Intent adStartedBy(Activity game) throws Exception {
		// The ad requests and their replies run on background threads, so this polls until the
		// game has queued a start instead of checking once.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a later peek on the same activity sees
		// nothing.
		assertEquals(AdlibDialogActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void thirdGameInARowEndsWithTheAd() throws Exception {
		// The first two games only run for 15 simulated seconds each, to show that neither of them
		// starts an ad before the third game.
		game4 first = open(R.id.game4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		game9 second = open(R.id.game9);
		second.btn[0].performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(shadowOf(first).peekNextStartedActivity());
		assertNull(shadowOf(second).peekNextStartedActivity());
		game5 third = playGame5();
		Intent ad = adStartedBy(third);
		// The counter is expected to be back at 0 once the ad has been shown.
		assertEquals(0, MainActivity.adcnt);
		// The native source answered first, so the view key is the image ad's main image URL
		// served by the test server.
		assertEquals(server.base + "/assets/main.png", ad.getStringExtra("viewKey"));

		AdlibDialogActivity shown = Robolectric.buildActivity(AdlibDialogActivity.class, ad).setup().get();
		WebView page = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server.base + "/assets/main.png", shadowOf(page).getLastLoadedUrl());
		// The first Back is expected to be ignored, and a Back 2.5 simulated seconds later to
		// finish the screen.
		shown.onBackPressed();
		assertFalse(shown.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		shown.onBackPressed();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void withNoNativeAdTheExchangeAdIsShown() throws Exception {
		// An empty native list makes the native source fail, so the query falls through to the
		// exchange source and its page is shown.
		server.data.put("native", new JSONArray());
		// Preset to 2 so that the game played next counts as the third, as in the test above.
		MainActivity.adcnt = 2;
		Intent ad = adStartedBy(playGame5());
		assertEquals(server.base + "/assets/exchange.html", ad.getStringExtra("viewKey"));
		// The request before last must be the native one, which shows that native was tried before
		// the exchange request that came last.
		assertTrue(server.requests.get(server.requests.size() - 2).startsWith("/ad/native"));
	}

	@Test
	public void withNoSourceLeftTheGameGoesOn() throws Exception {
		// With an empty interstitial order there is no source to try, so no ad starts.
		server.data.put("interstitial", new JSONArray());
		MainActivity.adcnt = 2;
		assertNull(shadowOf(playGame5()).peekNextStartedActivity());

		// Sources exist this time, but the server is stopped after the game opens, so every
		// request fails and the game must still reach its Time Up dialog without an ad.
		server.data.put("interstitial", new JSONArray("['11','21']"));
		MainActivity.adcnt = 2;
		game5 g = open(R.id.game5);
		server.stop();
		g.mRandom = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		g.btn[0].performClick();
		// Waits 1.5 real seconds so the failing requests can finish before the test checks that
		// nothing was started.
		long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertTrue(dialogText().startsWith("Time Up"));
		assertNull(shadowOf(g).peekNextStartedActivity());
	}

	@Test
	public void interstitialViewAdHandsTheAdUrlToItsHandler() throws Exception {
		open(R.id.game3);
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// after handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		// With a key, the handler is expected to get what 1 with the image URL as obj.
		new InterstitialViewAd(menu, new AdlibManagerCore("key")).queryWithHandler(handler);
		waitFor(() -> got.size() == 1);
		assertEquals(1, got.get(0).what);
		assertEquals(server.base + "/assets/main.png", got.get(0).obj);

		// With a null key, the handler is expected to get what -1.
		new InterstitialViewAd(menu, new AdlibManagerCore(null)).queryWithHandler(handler);
		waitFor(() -> got.size() == 2);
		assertEquals(-1, got.get(1).what);
	}
}
