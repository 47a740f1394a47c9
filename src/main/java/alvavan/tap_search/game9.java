/*
 * Runs a 15-second tapping race in which the player alternates between two buttons, and each
 * accepted tap adds one metre. The first tap starts two things: timer1, which drains a disabled
 * seek bar and ends the round, and a Handler loop that recomputes metres per second about every
 * 0.1 s. The shared flag timeUp lets taps and ticks run while it is 0 and stops both once timer1
 * sets it to 1. end() keeps the distance in preferences when it beats the saved best, then shows
 * the result dialog.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.util.Locale;
import java.util.Random;

public class game9 extends AdlibActivity {
	ImageButton btn1, btn2, btn3;
	ImageButton btn[] = null;
	SeekBar sb;
	int id[] = null;
	Random mRandom = new Random();
	TextView tv1, tv3;
	float time, speed;
	/**
	 * timeUp is 0 during play and 1 after the clock runs out; b_metre is the best distance, with 0
	 * meaning none is saved.
	 */
	int num, lastSide, metre, timeUp, b_metre;
	int s_co, s_ic, s_sc;
	ImageView iv1;
	SoundPool sp0 = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	SoundPool sp1 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	CountDownTimer timer = null, timer1 = null;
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
		setContentView(R.layout.game9);
		initAds();
		MainActivity.adcnt++;
		adcnt = MainActivity.adcnt;

		s_co = sp0.load(this, R.raw.correct, 1);
		s_ic = sp0.load(this, R.raw.incorrect, 1);
		s_sc = sp1.load(this, R.raw.score, 1);
		sb = findViewById(R.id.pb);
		// The bar is disabled so the player cannot drag it; only timer1 moves it.
		sb.setEnabled(false);

		time = 0;
		b_metre = 0;
		metre = 0;
		speed = 0;
		num = 0;
		tv1 = null;
		tv3 = null;
		lastSide = 0;
		timeUp = 0;

		btn = new ImageButton[] { btn1, btn2, btn3 };
		id = new int[] { R.id.btn1, R.id.btn2, R.id.btn3 };
		tv1 = findViewById(R.id.tv1);
		tv3 = findViewById(R.id.tv3);
		iv1 = findViewById(R.id.iv1);
		alert = new AlertDialog.Builder(this);
		for (int i = 0; i < 3; i++) {
			btn[i] = findViewById(id[i]);
		}
		tv1.setText("" + metre);
		tv3.setText("" + speed);

		// Taps count only while time remains (timeUp == 0) and when the buttons alternate
		btn[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeUp == 0) {
					// Either button may open the round; after that, a tap counts only if the other
					// button was pressed last.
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
			}

		});
		btn[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeUp == 0) {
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
			}

		});

	}

	public void click() {
		// The first accepted tap starts both the 15-second clock and the speed loop.
		if (metre == 0) {
			timer1();
			handler.sendEmptyMessage(0);
			iv1.setBackgroundResource(R.drawable.runner_2);
			metre++;
			tv1.setText("" + metre);
			timer();
		} else {
			if (timeUp == 0) {
				iv1.setBackgroundResource(R.drawable.runner_2);
				metre++;
				tv1.setText("" + metre);
				timer();
			} else {
				if (timeUp == 1) {
					end();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
					.setTitle("Exit the game")
					.setMessage("Exit the game??")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// timer1 stays null if the player leaves before the first tap,
									// which is why it is checked before cancelling.
									if (timer1 != null) {
										timer1.cancel();
									}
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
		// However the game closes, its round stops and its sound pools are freed.
		if (timer1 != null) {
			timer1.cancel();
		}
		handler.removeMessages(0);
		sp0.release();
		sp1.release();
		super.onDestroy();
	}

	public void end() {
		// This runs from timer1's onFinish after timeUp is already 1, so no further taps or ticks
		// change metre while the dialog is up.
		sp1.play(s_sc, 1, 1, 0, 0, 1);
		if (adcnt >= 3) {
			adcnt = 0;
			MainActivity.adcnt = 0;
			loadFullInterstitialAd();
		}
		savescore();
		// Because savescore() runs first, a new record shows as equal to this round's metre.
		b_metre = loadbestscore();
		alert.setTitle("Time Up");
		alert.setMessage("Metre : " + metre + "          " + "Best Metre : "
				+ b_metre);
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

	// 15-second game clock; the seek bar shows the remaining time
	public void timer1() {
		// Runs for 15000 ms with 10 ms ticks; setMax(1500) puts the bar in 10 ms units, so with
		// 7500 ms left the progress is 750, half full.
		timer1 = new CountDownTimer(15000, 10) {

			@Override
			public void onTick(long millisUntilFinished) {
				sb.setMax(1500);
				sb.setProgress((int) (millisUntilFinished / 10));

			}

			@Override
			public void onFinish() {
				// timeUp is set before end() so the tap listeners and the speed ticks stop from this
				// point on.
				timer1.cancel();
				timeUp = 1;
				end();
			}
		}.start();
	}

	// Shows the running frame briefly, then switches back to the standing frame
	public void timer() {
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

	// Ticks every ~0.1 s, updating the speed until time runs out
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (timeUp == 0) {
				// Here time only feeds the speed and is not shown; the tenths rounding matches
				// game8. For example, 45 metres at 7.5 s gives 6.00 M/S.
				time = (float) (time + 0.1);
				String strtime = String.format(Locale.US, "%.1f", time);
				time = Float.parseFloat(strtime);
				speed = metre / time;
				String strspeed = String.format("%.2f", speed);
				tv3.setText(strspeed + "  M/S");
				handler.sendEmptyMessageDelayed(0, 97);
			} else {
				handler.removeMessages(0);
				return;
			}
		}
	};

	public int loadbestscore() {
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		// Returns 0 when no best distance is stored under b_metre9.
		b_metre = pref.getInt("b_metre9", 0);
		return b_metre;
	}

	public void savescore() {
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		b_metre = pref.getInt("b_metre9", 0);
		// Higher is better: the distance is written when nothing is saved or when it exceeds the
		// record. For example, 92 replaces 88, while a tie leaves the record unchanged.
		if (b_metre == 0) {
			edit.putInt("b_metre9", metre);
			edit.commit();
		} else {
			if (metre > b_metre) {
				edit.putInt("b_metre9", metre);
				edit.commit();
			} else {
				return;
			}
		}
	}
}
