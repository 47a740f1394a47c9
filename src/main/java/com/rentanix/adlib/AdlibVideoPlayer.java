/*
 * Builds a full-screen video ad screen in code: a VideoView filling a FrameLayout, with a
 * call-to-action button pinned to the bottom-end corner. Every input comes from intent extras that
 * are read in onCreate and kept in extras so Back and onDestroy can use them.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.rentanix.adlib.nativead.util.ViewTrackTask;

/**
 * Plays a full video ad from "play_url". Its button, labelled "btnText", opens "clk_url"; Back
 * waits for "force_time" seconds of play, and the seconds viewed go to "v_report_url" on leaving.
 */
public class AdlibVideoPlayer extends Activity {

	private VideoView videoView;
	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		FrameLayout layout = new FrameLayout(this);
		videoView = new VideoView(this);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the video fills the frame and the button
		// only takes the size of its text.
		layout.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
		Button button = new Button(this);
		button.setText(extras.getString("btnText"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("clk_url"))));
			}
		});
		layout.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
		setContentView(layout);
		videoView.setVideoURI(Uri.parse(extras.getString("play_url")));
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		// force_time is in seconds and the position is in milliseconds, so force_time 5 needs 5000
		// ms of play; a missing value reads as 0 and allows Back at once.
		if (videoView.getCurrentPosition() >= extras.getInt("force_time") * 1000) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		String report = extras.getString("v_report_url");
		// Whole seconds by integer division, so 4999 ms reports 4.
		int seconds = videoView.getCurrentPosition() / 1000;
		// Joins with & when the report URL already has a query, else with ?; for example v?id=3
		// becomes v?id=3&time=4.
		new ViewTrackTask().execute(report + (report.contains("?") ? "&" : "?") + "time=" + seconds);
		super.onDestroy();
	}
}
