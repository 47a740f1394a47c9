/*
 * Exercises the shared native ad loader against AppTest's local server. requestAd takes a
 * JSONObject of parameters that includes the listener, and every answer, whether an ad item or an
 * int error code, is appended to answers, so tests wait for a count of answers while loading runs
 * on background threads. Server data is edited between requests to shape the next answer. The
 * video player activity, StreamLoadTask's caching, the four-player pool, and the holding back of
 * repeated requests are covered too.
 */
package com.rentanix.adlib.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibVideoPlayer;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.nativead.aditem.NativeImageAd;
import com.rentanix.adlib.nativead.aditem.NativeVideoAd;
import com.rentanix.adlib.nativead.util.StreamLoadTask;
import com.rentanix.adlib.nativead.view.MPlayer;
import com.rentanix.adlib.platform.AdPlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import alvavan.tap_search.AppTest;

public class NativeAdLoader2Test extends AppTest {

	/** Each answer in turn: the ad, or the error code. */
	private final List<Object> answers = new ArrayList<Object>();
	private final AdListener listener = new AdListener() {
		@Override
		public void onReceived(NativeAdItem item) {
			answers.add(item);
		}

		@Override
		public void onFailed(int errorCode) {
			answers.add(errorCode);
		}
	};

	private NativeAdLoader2 loader() {
		NativeAdLoader2 loader = NativeAdLoader2.getInstance();
		// Set on every call so the loader works with the menu's context; activities it starts are
		// then read back with shadowOf(menu).getNextStartedActivity.
		loader.context = menu;
		return loader;
	}

	private JSONObject params(String url, int type, int prod) throws Exception {
		// The server answers result "1" when the key is missing or empty, so "key" makes it send
		// data; count 1 asks for one ad.
		return new JSONObject().put("url", url).put("mediaKey", "key").put("type", type).put("count", 1)
				.put("prod", prod).put("adListener", listener);
	}

	private JSONObject params(int type, int prod) throws Exception {
		return params(server.base + "/ad/native", type, prod);
	}

	private void waitForAnswers(int count) throws Exception {
		waitFor(() -> answers.size() == count);
	}

	@Test
	public void imageAdForProd3IsToldOnlyOnceItsImagesAreLoaded() throws Exception {
		final String icon = server.base + "/assets/icon.png", main = server.base + "/assets/main.png";
		final List<Boolean> cachedWhenTold = new ArrayList<Boolean>();
		// Records, at the moment the ad is told, whether both images are already cached, then
		// passes the ad on to the shared listener.
		loader().requestAd(params(1, 3).put("adListener", new AdListener() {
			@Override
			public void onReceived(NativeAdItem item) {
				cachedWhenTold.add(loader().hasCached(icon) && loader().hasCached(main));
				listener.onReceived(item);
			}

			@Override
			public void onFailed(int errorCode) {
				listener.onFailed(errorCode);
			}
		}));
		waitForAnswers(1);
		assertEquals("[true]", cachedWhenTold.toString());
		NativeImageAd ad = (NativeImageAd) answers.get(0);
		assertEquals(main, ad.getMainImg());
		assertEquals(server.base + "/assets/landing.html", ad.getClkUrl());
		assertTrue(ad.toString().contains("title=Native image ad"));

		// an image that can't be loaded fails the ad, which is then never told
		server.data.getJSONArray("native").getJSONObject(0).getJSONObject("contents").put("main", "/assets/none.png");
		// With main now a path the server answers with 404, the second answer is the code 200
		// instead of an ad, even though two ads were asked for.
		loader().requestAd(params(1, 3).put("count", 2));
		waitForAnswers(2);
		assertEquals(200, answers.get(1));
	}

	@Test
	public void videoAdWaitsForItsThumbnailInTheCache() throws Exception {
		String thumb = server.base + "/assets/thumb.mp4";
		loader().requestAd(params(2, 2));
		waitForAnswers(1);
		// The first video request is answered with 200 rather than the ad while the thumbnail
		// downloads. The wait then lasts until the cached file has the asset's full length, not
		// merely until the file exists.
		assertEquals(200, answers.get(0));
		long length = new File("stubs/adserver/assets/thumb.mp4").length();
		waitFor(() -> NativeAdLoader2.getCachedThumbPath(thumb) != null
				&& new File(NativeAdLoader2.getCachedThumbPath(thumb)).length() == length);
		assertTrue(NativeAdLoader2.getCachedThumbPath(thumb).startsWith(AdlibConfig.getInstance().getBasePath() + "video/thumb/"));

		// With the thumbnail cached, the same request now yields the video ad.
		loader().requestAd(params(2, 2));
		waitForAnswers(2);
		assertEquals(server.base + "/assets/video.mp4", ((NativeVideoAd) answers.get(1)).getVideoMain());
	}

	@Test
	public void fullVideoOpensThePlayerAndReportsItsStart() throws Exception {
		// With isFullVideo set, the player activity is started from the menu, carrying the ad's
		// URLs made absolute by the server. The show report must arrive with no query or body,
		// which the server logs as "/report/show/2?".
		loader().requestAd(params(2, 2).put("isFullVideo", true));
		waitForAnswers(1);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(AdlibVideoPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(server.base + "/assets/video.mp4", intent.getStringExtra("play_url"));
		assertEquals(server.base + "/report/time/2", intent.getStringExtra("v_report_url"));
		assertEquals(5, intent.getIntExtra("force_time", 0));
		assertEquals("Watch more", intent.getStringExtra("btnText"));
		waitFor(() -> server.requests.contains("/report/show/2?"));
	}

	@Test
	public void videoPlayerPlaysOpensTheClickUrlAndReportsTheViewedTime() throws Exception {
		Intent intent = new Intent(menu, AdlibVideoPlayer.class).putExtra("play_url", server.base + "/assets/video.mp4")
				.putExtra("clk_url", server.base + "/assets/landing.html").putExtra("v_report_url", server.base + "/report/time/2")
				.putExtra("force_time", 5).putExtra("btnText", "Watch more").putExtra("inventory", 3);
		ActivityController<AdlibVideoPlayer> controller = Robolectric.buildActivity(AdlibVideoPlayer.class, intent).setup();
		AdlibVideoPlayer player = controller.get();
		// The content's first child holds the VideoView at index 0 and the button at index 1; the
		// casts below depend on that order.
		ViewGroup layout = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		VideoView video = (VideoView) layout.getChildAt(0);
		assertEquals(server.base + "/assets/video.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
		Button button = (Button) layout.getChildAt(1);
		assertEquals("Watch more", button.getText().toString());
		button.performClick();
		assertEquals(server.base + "/assets/landing.html", shadowOf(player).getNextStartedActivity().getDataString());
		player.onBackPressed();
		// Back leaves the player open at this point; no clock has been advanced.
		assertFalse(player.isFinishing());
		controller.pause().stop().destroy();
		// Destroying the player sends the viewed time, zero here since no clock passed, as the
		// query "time=0".
		waitFor(() -> server.requests.contains("/report/time/2?time=0"));
	}

	@Test
	public void streamLoadTaskCachesTheVideoAndStartsTheGivenPlayer() throws Exception {
		String url = server.base + "/assets/thumb.mp4";
		// The cache path the task must use is the base path, then "video/thumb/", then the md5 of
		// the URL, then ".data".
		String path = AdlibConfig.getInstance().getBasePath() + "video/thumb/" + AdPlatform.getInstance().md5(url) + ".data";
		// Registers a 1000 ms media length for that path, so the shadow player can be prepared and
		// started from the cached file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MPlayer view = new MPlayer(menu);
		new StreamLoadTask(view).execute(url);
		waitFor(() -> view.cachedPath != null);
		assertEquals(url, view.videoUrl);
		assertEquals(path, view.cachedPath);
		assertEquals(1, loader().mediaPlayers.size());
		MediaPlayer mp = loader().mediaPlayers.peek();
		// Runs the start posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		assertEquals(DataSource.toDataSource(path), shadowOf(mp).getDataSource());
	}

	@Test
	public void playerPoolKeepsFourAndReleasesTheOldest() {
		NativeAdLoader2 loader = loader();
		MediaPlayer[] players = new MediaPlayer[5];
		for (int i = 0; i < players.length; i++) {
			players[i] = new MediaPlayer();
			loader.registerPlayer(players[i]);
		}
		assertEquals(4, loader.mediaPlayers.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).getState());
		assertEquals(players[1], loader.mediaPlayers.peek());
		loader.releasePlayer(players[1]);
		assertEquals(3, loader.mediaPlayers.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[1]).getState());
	}

	@Test
	public void errorsAreCodedAndRepeatsHeldBack() throws Exception {
		int closed;
		// Takes a free port and closes it again, so a connection there is refused; that failure is
		// answered with 300.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		JSONObject unreachable = params("http://127.0.0.1:" + closed + "/ad/native", 1, 2);
		loader().requestAd(unreachable);
		waitForAnswers(1);
		// The repeat is answered with 300 during the call itself, as the assertion runs without
		// waiting.
		loader().requestAd(unreachable);
		assertEquals("[300, 300]", answers.toString());

		// An HTML page where JSON is expected is answered with 400.
		loader().requestAd(params(server.base + "/assets/landing.html", 1, 2));
		waitForAnswers(3);
		assertEquals(400, answers.get(2));

		JSONObject noProd = params(1, 2);
		noProd.remove("prod");
		// Without prod, the answer 100 arrives during the call itself.
		loader().requestAd(noProd);
		assertEquals(100, answers.get(3));

		// An empty ad list with interval 30 is answered with 200. The repeat is told 200 at once
		// without reaching the server, from a state kept with expirySec 30, the interval the
		// server sent.
		server.data.put("native", new JSONArray()).put("interval", 30);
		loader().requestAd(params(1, 2));
		waitForAnswers(5);
		int calls = server.requests.size();
		loader().requestAd(params(1, 2));
		assertEquals("[200, 200]", answers.subList(4, 6).toString());
		assertEquals(calls, server.requests.size());
		assertEquals(30, loader().requestStates.values().stream().filter(s -> s.code == 200).findFirst().get().expirySec);

		// With an empty mediaKey the server answers result "1". The first such request still
		// reaches the server, so its state is kept apart from the 200 stored for "key"; only the
		// repeat is held back.
		loader().requestAd(params(1, 2).put("mediaKey", ""));
		waitForAnswers(7);
		loader().requestAd(params(1, 2).put("mediaKey", ""));
		assertEquals("[200, 200]", answers.subList(6, 8).toString());
		assertEquals(calls + 1, server.requests.size());
	}
}
