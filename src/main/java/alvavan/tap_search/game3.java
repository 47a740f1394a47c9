/*
 * Rock-paper-scissors against a random draw with three chances: each press draws a picture with
 * change(), and click() compares its index with the pressed button's index. An equal index gives
 * two points, one winning pair per button gives one point, and any other pair costs a chance;
 * losing the last chance calls end(). After each press busy is set and timer() brings back the
 * question picture after 500 ms before clearing busy. end() plays the score sound, may show a
 * full-screen ad, keeps the best score under "b_score3" and offers a dialog that closes the
 * activity.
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
import android.widget.TextView;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.util.Random;

public class game3 extends AdlibActivity {
	ImageButton btn[] = null;
	ImageButton btn1, btn2, btn3;
	
	
	/**
	 * Layout ids in button order, so btn[i] is the button that passes i as pressed to click().
	 */
	int id[] = null;
	/**
	 * busy is 1 while a drawn picture is on show and blocks presses until timer() clears it.
	 */
	int busy, score, num, b_score, chance, adcnt;
	int s_co, s_ic, s_sc;
	TextView tv1, tv2;
	ImageView iv1;
	Random mRandom = new Random();            // 난수
	/**
	 * Replaced by each call to timer().
	 */
	CountDownTimer timer=null;                 // 타이머 설정
	SoundPool sp0 = new SoundPool(3,AudioManager.STREAM_MUSIC,0),            // 사운드풀 써서 효과음처리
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
		
		setContentView(R.layout.game3);
		initAds();
		MainActivity.adcnt++;
		adcnt = MainActivity.adcnt;
		
		s_co = sp0.load(this, R.raw.correct, 1);                        // sound 불러오기                                                                                                                         
        s_ic = sp0.load(this, R.raw.incorrect, 1);                      // 1 는 우선순위 (잘안됨)
        s_sc = sp1.load(this, R.raw.score, 1);
		
		score = 0;
		b_score = 0;
		// Three chances; tv1 shows how many remain.
		chance = 3;
		num = 0;
		tv1 = null;
		tv2 = null;
		busy=0;
		
		btn = new ImageButton[] { btn1, btn2, btn3 };
		id = new int[] {R.id.btn1, R.id.btn2, R.id.btn3 };
		
		tv1 = findViewById(R.id.tv1);
		tv2 = findViewById(R.id.tv2);
		iv1 = findViewById(R.id.iv1);
		alert = new AlertDialog.Builder(this);
		
		for(int i=0; i<3; i++){
			btn[i] = findViewById(id[i]);
		}
		tv1.setText(chance+"");                            // 남은 기회
		tv2.setText(score+"");
		// click() runs in full before busy is set, and busy then blocks presses until the 500 ms
		// timer clears it.
		btn[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(busy==0){
					num = change();
					click(num, 0);
					busy =1;
					timer();
				}
			}
		});
		btn[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(busy==0){
					num = change();
					click(num, 1);
					busy =1;
					timer();
				}
			}
		});
		btn[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(busy==0){
					num = change();
					click(num, 2);
					busy=1;
					timer();
				}
			}
		});
	}
	
	/**
	 * shown is the drawn index (0 scissors, 1 paper, 2 rock). Pressed 1 with shown 0 gives one
	 * point; pressed 2 with shown 0 falls to the last branch and costs a chance.
	 */
	public void click(int shown, int pressed) {                                // 버튼 클릭
		if (shown == pressed) {                                                // 랜덤으로 나온 모양이랑 버튼이랑 같으면
			// chance only reaches 0 in the last-chance branch below, which ends the game itself;
			// any later press that gets here calls end() again instead of scoring.
			if (chance ==0) {
				end();
			} else {
				sp0.play(s_co,1,1,0,0,1f);                    // 정답
				score+=2;
				tv2.setText(score+"");
			}
		} else if (pressed == 0 && shown == 2) {
			if (chance ==0) {
				end();
			} else {
				score += 1;
				tv2.setText(score+"");
			}
		} else if (pressed == 1 && shown == 0) {
			if (chance ==0) {
				end();
			} else {
				score += 1;
				tv2.setText(score+"");
			}
		} else if (pressed == 2 && shown == 1) {
			if (chance ==0) {
				end();
			} else {
				score += 1;
				tv2.setText(score+"");
			}
		} else {
			if (chance == 0) {
				end();
				
			} else if (chance == 1) {
				sp0.play(s_ic,1,1,0,0,1f);
				chance--;
				tv1.setText("End");
				
				end();
			} else {
				sp0.play(s_ic,1,1,0,0,1f);                 // 오답
				chance -= 1;
				tv1.setText(chance+"");
			}
		}
	}

	public int change() {                                  // 랜덤으로 모양 변화
		// nextInt(3) only gives 0 to 2, so the default case never runs.
		int choice = mRandom.nextInt(3);
		switch (choice) {
			case 0:
				iv1.setBackgroundResource(R.drawable.scissors);
				break;
			case 1:
				iv1.setBackgroundResource(R.drawable.paper);
				break;
			case 2:
				iv1.setBackgroundResource(R.drawable.rock);
				break;
			default:
				break;
		}
		return choice;
	}
		
		
	
	/**
	 * Back asks for confirmation; Yes frees both sound pools and closes, while other keys go to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
		switch(keyCode){ 
			case KeyEvent.KEYCODE_BACK: 
				new AlertDialog.Builder(this) 
					.setTitle("Exit the game") 
					.setMessage("Exit the game??") 
					.setPositiveButton("Yes", new DialogInterface.OnClickListener(){ 
						public void onClick(DialogInterface dialog, int which){ 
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
		// However the game closes, its sound pools are freed.
		sp0.release();
		sp1.release();
		super.onDestroy();
	}
	public void end(){
		sp1.play(s_sc,1,1,0,0,1f);
		
		// At three games started, both counters reset and a full-screen ad is loaded.
		if (adcnt >= 3){
			adcnt = 0;
			MainActivity.adcnt=0;
			loadFullInterstitialAd();
		}
		// Saving first makes the shown best score include a new record.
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
	 * The 1000 ms interval is longer than the 500 ms run, so onTick does nothing and only onFinish
	 * matters: it shows the question picture and clears busy.
	 */
	public void timer(){                                                     // 타이머 설정
		timer = new CountDownTimer(500, 1000) {
			public void onTick(long millisUntilFinished) {

			}
			public void onFinish() {
				
				iv1.setBackgroundResource(R.drawable.question);
				timer.cancel();
				busy=0;
			}
		}.start();
	}
	
	/**
	 * Reads "b_score3" from the private "a" preferences, 0 when nothing is stored.
	 */
	public int loadbestscore() {
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		b_score = pref.getInt("b_score3", 0);
	    return b_score;
	}
	
	public void savescore() {
		SharedPreferences pref = getSharedPreferences("a", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		b_score = pref.getInt("b_score3", 0);

		// Writes only a strictly higher score; commit() writes before returning.
		if (score > b_score) {
			editor.putInt("b_score3", score);	
			editor.commit();
		}
	}
}
