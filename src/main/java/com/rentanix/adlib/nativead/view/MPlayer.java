/*
 * SurfaceView that plays a video through a MediaPlayer registered in NativeAdLoader2's pool.
 * initPlayer releases any earlier player, builds a new one, prepares it asynchronously and starts
 * it once it is prepared, and onDetachedFromWindow releases it again. videoUrl or cachedPath must
 * be set before initPlayer.
 */
package com.rentanix.adlib.nativead.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceView;

import com.rentanix.adlib.nativead.NativeAdLoader2;
import com.rentanix.adlib.util.LogUtil;

/**
 * Plays a video ad: the cached file when there is one, else the URL. Its MediaPlayer is kept in
 * the loader's pool until this view leaves the window.
 */
public class MPlayer extends SurfaceView {

	public String videoUrl = null;
	public String cachedPath = null;

	private MediaPlayer player = null;

	public MPlayer(Context context) {
		super(context);
	}

	public void initPlayer() {
		// Returns the previous player to the loader before replacing it, so repeated calls keep
		// one player per view; on the first call player is still null.
		NativeAdLoader2.getInstance().releasePlayer(player);
		player = new MediaPlayer();
		try {
			// A cached file path takes precedence over the URL.
			player.setDataSource(cachedPath != null ? cachedPath : videoUrl);
			NativeAdLoader2.getInstance().registerPlayer(player);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Surface surface = getHolder().getSurface();
					// The surface may not exist yet when preparation ends, in which case playback
					// starts without a display attached.
					if (surface != null && surface.isValid()) {
						mp.setDisplay(getHolder());
					}
					mp.start();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			NativeAdLoader2.getInstance().releasePlayer(player);
			player = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		NativeAdLoader2.getInstance().releasePlayer(player);
		player = null;
		super.onDetachedFromWindow();
	}
}
