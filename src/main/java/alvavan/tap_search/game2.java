/*
 * A 15-second reaction round: a CountDownTimer drains a seek bar while change() shows one of three
 * scope pictures at random and keeps its index in num. Each button compares its own index with
 * num. A match adds a point, plays the correct sound and shows the fire picture for 50 ms before
 * the next draw. A miss takes a point away, never below zero, and draws again at once. When the
 * round timer finishes, end() plays the score sound, may show a full-screen ad, keeps the best
 * score under "b_score2" and shows a dialog whose button closes the activity.
 */
package alvavan.tap_search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.util.Random;

public class game2 extends AdlibActivity {
	/**
	 * Slot i holds the button for index i, the same index that change() returns and num holds.
	 */
	ImageButton btn[] = null;
	ImageButton btn1, btn2, btn3;
	
	
	/**
	 * Layout ids in the same order as btn, so id[i] is looked up into btn[i].
	 */
	int id[] = null;
	/**
	 * timeUp becomes 1 only when the 15 second timer finishes; busy is 1 while a press is being
	 * handled and blocks further presses.
	 */
	int timeUp, busy, score, num, b_score, adcnt;
	/**
	 * Sound ids from load(): s_co and s_ic belong to sp0 and s_sc to sp1, so each must be played
	 * on the pool that loaded it.
	 */
	int s_co, s_ic, s_sc;
	TextView tv2;
	SeekBar sb;
	ImageView iv1;
	Random mRandom = new Random();
	/**
	 * timer runs the whole round; timer1 is replaced by each new 50 ms fire animation.
	 */
	CountDownTimer timer=null, timer1=null;
	/**
	 * sp0 allows up to three answer sounds at once; sp1 plays only the end-of-round sound.
	 */
	SoundPool sp0 = new SoundPool(3,AudioManager.STREAM_MUSIC,0),
     			 sp1 = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
	AlertDialog.Builder alert;

	protected void initAds() {        // 광고 추가
		AdlibConfig.getInstance().bindPlatform("ADMOB",
                "alvavan.tap_search.SubAdlibAdViewAdmob");
		AdlibConfig.getInstance().bindPlatform("CAULY",
                "alvavan.tap_search.SubAdlibAdViewCauly");
		this.setAdlibKey("YOUR_ADLIB_KEY");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game2);
		initAds();
		// MainActivity.adcnt counts games started; the local copy is what end() checks to decide
		// on an ad.
		MainActivity.adcnt++;
		adcnt = MainActivity.adcnt;
		
		s_co = sp0.load(this, R.raw.correct, 1);            // sound 불러오기
        s_ic = sp0.load(this, R.raw.incorrect, 1);          // 1 는 우선순위 (잘안됨)
        s_sc = sp1.load(this, R.raw.score, 1);
		
		score = 0;
		b_score = 0;
		num = 0;
		tv2 = null;
		busy = 0;
		
		// btn1 to btn3 are still null here, so this only gives the array three slots; the loop
		// below fills each slot from the layout.
		btn = new ImageButton[] { btn1, btn2, btn3 };          //버튼 바인딩
		id = new int[] { R.id.btn1, R.id.btn2, R.id.btn3 };
		
		tv2 = findViewById(R.id.tv2);
		iv1 = findViewById(R.id.iv1);
		alert = new AlertDialog.Builder(this);
		sb = findViewById(R.id.pb); // time bar 설정
		sb.setEnabled(false);
		for(int i=0; i<3; i++){
			btn[i] = findViewById(id[i]);
		}
		tv2.setText(score+"");
		
		// 15000 ms in 10 ms ticks; progress is millisUntilFinished / 10 out of 1500, so 7350 ms
		// left shows 735 and the bar empties as time runs out.
		timer = new CountDownTimer(15000, 10) {        // 타이머 설정
			public void onTick(long millisUntilFinished) {
				timeUp=0;
				sb.setMax(1500);
				sb.setProgress((int) (millisUntilFinished / 10));
			}
			public void onFinish() {
				timer.cancel();
				// timeUp is set before end() so that later presses take the time-up branches and
				// no longer score.
				timeUp=1;
				end();
			}
		}.start();
		
		// The first draw happens before any press can arrive, so num always holds an index from 0
		// to 2.
		num = change();                                // 첫 모양 변화

		btn[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// busy stays 1 through the 50 ms fire animation and is cleared in its onFinish, so
				// presses during it are ignored.
				if(busy == 0){
					busy = 1;
					if(num == 0) {
						// After time is up a matching press still plays the fire animation, then
						// draws again and calls end() without scoring.
						if(timeUp==1){
							timer1 = new CountDownTimer(50, 25) {
								public void onTick(long millisUntilFinished) {
									iv1.setBackgroundResource(R.drawable.scope_fire);                 // 발사 이미지로 바꿈
								}
								public void onFinish() {
									busy=0;
									num = change();
									end();
									timer1.cancel();
								}
							}.start();
						} else{
							// The point is counted at once; busy stays 1 until the animation's
							// onFinish, so quick repeat presses are ignored.
							sp0.play(s_co,1,1,0,0,1f);                             // 정답 (잠시 기다림)
							score++;
							tv2.setText(score+"");
							// 50 ms with 25 ms ticks: onTick puts up the fire picture, and the
							// draw in onFinish replaces it with the next scope.
							timer1 = new CountDownTimer(50, 25) {
								public void onTick(long millisUntilFinished) {
									iv1.setBackgroundResource(R.drawable.scope_fire);
								}
								public void onFinish() {
									busy=0;
									num = change();
									timer1.cancel();
								}
							}.start();
						}
					} else {
						// A miss after time is up plays no sound and leaves the score alone before
						// ending.
						if(timeUp==1){
							busy=0;
							num = change();
							end();
						}else{
							sp0.play(s_ic,1,1,0,0,1f);                        // 오답
							score--;
							// Floor at zero: a miss at 0 gives -1, which is reset to 0.
							if(score<0){
								score=0;
							}
							tv2.setText(score+"");
							// No animation follows a miss, so busy is cleared right away.
							busy=0;
							num = change();
						}
					}
				}
			}
		});
		// Same rules as the first button, checked against index 1.
		btn[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(busy == 0){

					busy = 1;
					if(num == 1) {

						if(timeUp==1){
							timer1 = new CountDownTimer(50, 25) {

								public void onTick(long millisUntilFinished) {
									iv1.setBackgroundResource(R.drawable.scope_fire);                 // 발사 이미지로 바꿈
								}

								public void onFinish() {
									busy=0;
									num = change();
									end();
									timer1.cancel();
								}
							}.start();
						} else{
							sp0.play(s_co,1,1,0,0,1f);
							score++;
							tv2.setText(score+"");
							timer1 = new CountDownTimer(50, 25) {
								public void onTick(long millisUntilFinished) {
									iv1.setBackgroundResource(R.drawable.scope_fire);
								}
								public void onFinish() {
									busy=0;
									num = change();
									timer1.cancel();
								}
							}.start();
						}
					} else {
						if(timeUp==1){
							busy=0;
							num = change();
							end();
						}else{
							sp0.play(s_ic,1,1,0,0,1f);
							score--;
							if(score<0){
								score=0;
							}
							tv2.setText(score+"");
							busy=0;
							num = change();
						}
					}
				}
			}
		});
		// Same rules again, checked against index 2.
		btn[2].setOnClickListener(new View.OnClickListener() {
			@Override                                                                         //변화된 모양과 버튼이 맞는지 관계연산
			public void onClick(View v) {
				if(busy == 0){
					busy = 1;
					if(num == 2) {
						if(timeUp==1){
							timer1 = new CountDownTimer(50, 25) {
								public void onTick(long millisUntilFinished) {
									iv1.setBackgroundResource(R.drawable.scope_fire);
								}
								public void onFinish() {
									busy=0;
									num = change();
									end();
									timer1.cancel();
								}
							}.start();
						} else{
							sp0.play(s_co,1,1,0,0,1f);
							score++;
							tv2.setText(score+"");
							timer1 = new CountDownTimer(50, 25) {
								public void onTick(long millisUntilFinished) {
									iv1.setBackgroundResource(R.drawable.scope_fire);                 // 발사 이미지로 바꿈
								}
								public void onFinish() {
									busy=0;
									num = change();                                 // 다시 설정       
									timer1.cancel();
								}
							}.start();
						}
					} else {
						if(timeUp==1){
							busy=0;
							num = change();
							end();
						}else{
							sp0.play(s_ic,1,1,0,0,1f);
							score--;
							if(score<0){
								score=0;
							}
							tv2.setText(score+"");
							busy=0;
							num = change();
						}
					}
				}
			}
		});
	}
	public int change() {                                                    // 랜덤으로 모양변화
		// nextInt(3) only gives 0, 1 or 2, so the default case never runs; 0 is red, 1 yellow, 2
		// blue.
		int choice = mRandom.nextInt(3);
		switch (choice) {
			case 0:
				iv1.setBackgroundResource(R.drawable.scope_red);
				break;
			case 1:
				iv1.setBackgroundResource(R.drawable.scope_yellow);
				break;
			case 2:
				iv1.setBackgroundResource(R.drawable.scope_blue);
				break;
			default:
				break;
		}
		return choice;
	}
		
		
	
	/**
	 * Back asks for confirmation; Yes stops the round timer, frees both sound pools and closes, No
	 * leaves the round running. Returning true keeps the back key from being handled further,
	 * while other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		switch(keyCode){ 
			case KeyEvent.KEYCODE_BACK: 
				new AlertDialog.Builder(this) 
					.setTitle("Exit the game") 
					.setMessage("Exit the game??") 
					.setPositiveButton("Yes", new DialogInterface.OnClickListener(){ 
						public void onClick(DialogInterface dialog, int which){ 
							timer.cancel();
							sp0.release();
			                sp1.release();
							finish(); 
						} 
					}) 
					.setNegativeButton("No", null) 
					.show(); 
					return true; 
				} 
			return super.onKeyDown(keyCode, event); 
		}
	@Override
	protected void onDestroy() {
		// However the game closes, its round stops and its sound pools are freed.
		timer.cancel();
		sp0.release();
		sp1.release();
		super.onDestroy();
	}
	public void end(){
		sp1.play(s_sc,1,1,0,0,1f);
		
		// Once three games have started, both counters go back to 0 and a full-screen ad is
		// loaded.
		if (adcnt >= 3){
			adcnt = 0;
			MainActivity.adcnt=0;
			loadFullInterstitialAd();
		}
		// Saving before loading means the best score shown already includes this round when it is
		// a new record.
		savescore();
		b_score = loadbestscore();
		
		alert.setTitle("Time Up"); 
		alert.setMessage("Score : " +score+ "          Best Score : " +b_score); 
		
    	alert.setPositiveButton("MainMenu", new DialogInterface.OnClickListener() {   
		    public void onClick(DialogInterface dialog, int whichButton) {   
		    			sp0.release();
		        		sp1.release();
	                	finish();
		    		}   
		 }).show(); 
	}
	
	/**
	 * Reads "b_score2" from the private "a" preferences, 0 when nothing is stored, and also keeps
	 * it in b_score.
	 */
	public int loadbestscore() {
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		b_score = pref.getInt("b_score2", 0);
	    return b_score;
	}
	
	public void savescore() {
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		b_score = pref.getInt("b_score2", 0);

		// Only a strictly higher score is written: with 12 stored, a score of 12 writes nothing;
		// commit() writes before returning.
		if (score > b_score) {
			editor.putInt("b_score2", score);	
			editor.commit();
		}
	}
}
