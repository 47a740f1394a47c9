/*
 * Runs a 100-metre sprint in which the player taps two buttons in strict alternation, and each
 * accepted tap adds one metre. The first tap starts a Handler loop that adds 0.1 s to the clock
 * and recomputes metres per second, and the loop stops once metre reaches 100. click() advances
 * the count and shows the running frame, timer() restores the standing frame 50 ms later, and
 * end() saves the time if it is a new best before showing the result dialog.
 */
package alvavan.tap_search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.util.Locale;
import java.util.Random;

public class game8 extends AdlibActivity {
	ImageButton btn1, btn2, btn3;
	ImageButton btn[] = null;
	int id[] = null;
	Random mRandom = new Random();
	TextView tv1, tv2, tv3;
	/**
	 * time holds elapsed seconds kept on tenths; b_time is the best time from preferences, where 0
	 * means none is saved.
	 */
	float time, b_time, speed;
	/**
	 * lastSide is 0 before any tap, 1 after the left button and 2 after the right.
	 */
	int num, lastSide, metre;
	int s_co, s_ic, s_sc;
	ImageView iv1;
	SoundPool sp0 = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	SoundPool sp1 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	CountDownTimer timer = null;
	AlertDialog.Builder alert;
	int adcnt;

	protected void initAds() {
		AdlibConfig.getInstance().bindPlatform("ADMOB",
				"alvavan.tap_search.SubAdlibAdViewAdmob");
		AdlibConfig.getInstance().bindPlatform("CAULY",
				"alvavan.tap_search.SubAdlibAdViewCauly");
		this.setAdlibKey("YOUR_ADLIB_KEY");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game8);
		initAds();
		// Each game start bumps the shared counter, so end() shows a full-screen ad in the third
		// game started since the last reset.
		MainActivity.adcnt++;
		adcnt = MainActivity.adcnt;

		s_co = sp0.load(this, R.raw.correct, 1);
		s_ic = sp0.load(this, R.raw.incorrect, 1);
		s_sc = sp1.load(this, R.raw.score, 1);

		time = 0;
		b_time = 0;
		metre = 0;
		speed = 0;
		num = 0;
		tv1 = null;
		tv2 = null;
		lastSide = 0;
		btn = new ImageButton[] { btn1, btn2, btn3 };
		id = new int[] { R.id.btn1, R.id.btn2, R.id.btn3 };
		tv1 = findViewById(R.id.tv1);
		tv2 = findViewById(R.id.tv2);
		tv3 = findViewById(R.id.tv3);
		iv1 = findViewById(R.id.iv1);
		alert = new AlertDialog.Builder(this);
		for (int i = 0; i < 3; i++) {
			btn[i] = findViewById(id[i]);
		}
		tv1.setText("" + metre);
		tv2.setText("" + time);
		tv3.setText("" + speed);

		// The left and right buttons must be tapped alternately; lastSide remembers the last one
		btn[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts the first tap of the race or a tap that follows the right button; a
				// second left tap in a row matches neither branch and is ignored.
				if (lastSide == 0) {
					click();
					lastSide = 1;
					timer();
					btn[0].setVisibility(View.INVISIBLE);
					btn[2].setVisibility(View.VISIBLE);
				} else if (lastSide == 2) {
					click();
					lastSide = 1;
					timer();
					btn[0].setVisibility(View.INVISIBLE);
					btn[2].setVisibility(View.VISIBLE);
				}
			}

		});
		btn[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the left button: it is accepted first or after a left tap, then the
				// turn passes back to the left button.
				if (lastSide == 0) {
					click();
					lastSide = 2;
					timer();
					btn[2].setVisibility(View.INVISIBLE);
					btn[0].setVisibility(View.VISIBLE);
				} else if (lastSide == 1) {
					click();
					lastSide = 2;
					timer();
					btn[2].setVisibility(View.INVISIBLE);
					btn[0].setVisibility(View.VISIBLE);
				}

			}

		});

	}

	public void click() {
		// On the first tap the clock message is only queued, so it is handled after metre becomes
		// 1; the first tick then shows 10.00 M/S at 0.1 s.
		if (metre == 0) {
			handler.sendEmptyMessage(0);
			iv1.setBackgroundResource(R.drawable.runner_2);
			metre++;
			tv1.setText("" + metre);
			timer();
		} else {
			// Counting stops at 100, which also halts the handler; the result dialog opens on the
			// tap made after the hundredth metre.
			if (metre < 100) {
				iv1.setBackgroundResource(R.drawable.runner_2);
				metre++;
				tv1.setText("" + metre);
				timer();
			} else {
				metre = 100;
				end();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so the activity stays open unless "Yes" is
			// chosen.
			new AlertDialog.Builder(this)
					.setTitle("Exit the game")
					.setMessage("Exit the game??")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sp0.release();
									sp1.release();
									handler.removeMessages(0);
									finish();
								}

							}).setNegativeButton("No", null).show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// However the game closes, its clock stops and its sound pools are freed.
		handler.removeMessages(0);
		sp0.release();
		sp1.release();
		super.onDestroy();
	}

	public void end() {
		// Plays the score sound at full volume on both channels, once, at normal rate.
		sp1.play(s_sc, 1, 1, 0, 0, 1);
		if (adcnt >= 3) {
			adcnt = 0;
			MainActivity.adcnt = 0;
			loadFullInterstitialAd();
		}
		// savescore() runs before loadbestscore(), so a new record is already shown as the best
		// time.
		savescore();
		b_time = loadbestscore();
		alert.setTitle("Time Up");
		alert.setMessage("Time : " + time + "          " + "Best Time : "
				+ b_time);
		alert.setPositiveButton("MainMenu", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sp0.release();
				sp1.release();
				handler.removeMessages(0);
				finish();
			}
		}).show();
	}

	// Shows the running frame briefly, then switches back to the standing frame
	public void timer() {
		// Each tap starts a fresh 50 ms countdown whose ticks do nothing; only onFinish matters.
		timer = new CountDownTimer(50, 25) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				iv1.setBackgroundResource(R.drawable.runner_1);
				timer.cancel();

			}
		}.start();
	}

	// Ticks every ~0.1 s, updating elapsed time and speed until 100 metres are reached
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (metre < 100) {
				// Rounding through a Locale.US one-decimal string keeps time on exact tenths
				// despite float drift, and it parses on any device locale. For example, metre 30
				// at 5.0 s gives 6.00 M/S.
				time = (float) (time + 0.1);
				String strtime = String.format(Locale.US, "%.1f", time);
				tv2.setText(strtime);
				time = Float.parseFloat(strtime);
				speed = metre / time;
				String strspeed = String.format("%.2f", speed);
				tv3.setText(strspeed + "  M/S");
				// The loop lives only by reposting itself; 97 ms plus handling time approximates a
				// 0.1 s tick.
				handler.sendEmptyMessageDelayed(0, 97);
			} else {
				handler.removeMessages(0);
				return;
			}
		}
	};

	public float loadbestscore() {
		// Returns 0 when no best time is stored under b_time8.
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		b_time = pref.getFloat("b_time8", 0);
		return b_time;
	}

	public void savescore() {
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		b_time = pref.getFloat("b_time8", 0);
		// Lower is better: the time is written when nothing is saved or when it beats the record.
		// For example, 14.2 replaces 15.0 but 16.1 leaves it.
		if (b_time == 0) {
			edit.putFloat("b_time8", time);
			edit.commit();
		} else {
			if (time < b_time) {
				edit.putFloat("b_time8", time);
				edit.commit();
			} else {
				return;
			}
		}
	}
}
