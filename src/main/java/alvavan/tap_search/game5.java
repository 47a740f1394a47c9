/*
 * Runs a six-button chance game. Each press draws a random tile from 0 to 5, compares it with the
 * pressed index, and shows a picture chosen from both. A mismatch adds a point, while a match ends
 * the game. After every press, input is blocked until a 500 ms timer restores the picture. end
 * sets the over flag, stores any new best score and shows a dialog that closes the activity.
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.util.Random;

	public class game5 extends AdlibActivity{
		ImageButton[] btn=null;
		ImageButton btn1,btn2,btn3,btn4,btn5,btn6;
		/**
		 * num keeps the last drawn tile, which each click handler passes straight to click.
		 */
		int num,score,b_score;
		int s_co,s_ic,s_sc;
		TextView tv1,tv2;
		int adcnt;
		AlertDialog.Builder alert;
		Random mRandom=new Random();
		ImageView iv1;
		CountDownTimer timer=null;
		int[] id=null;
		/**
		 * The first pool plays the correct and incorrect effects, and the second only the final
		 * score sound; both are released in onDestroy and in the end dialog.
		 */
		SoundPool sp0=new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		SoundPool sp1=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		int busy;
		int over;
		
		//애드립 광고
		protected void initAds() {
			AdlibConfig.getInstance().bindPlatform("ADMOB","alvavan.tap_search.SubAdlibAdViewAdmob");
			AdlibConfig.getInstance().bindPlatform("CAULY","alvavan.tap_search.SubAdlibAdViewCauly");
		    setAdlibKey( "YOUR_ADLIB_APP_KEY" );// Set AppKey of AdLib. insert your appkey
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.game5);
			initAds();
			// The shared counter is raised once per game screen opened; end loads an interstitial
			// when the copied value is 3 or more.
			MainActivity.adcnt++;
			adcnt=MainActivity.adcnt;
			s_co=sp0.load(this, R.raw.correct, 1);
			s_ic=sp0.load(this, R.raw.incorrect, 1);
			s_sc=sp1.load(this, R.raw.score, 1);
			score=0;
			b_score=0;
			num=0;
			tv1=null;
			tv2=null;
			iv1=null;
			busy=0;
			over=0;
			
			// The array starts with the still-null button fields; the loop below fills each slot
			// from the matching id before any listener is attached.
			btn=new ImageButton[]{btn1,btn2,btn3,btn4,btn5,btn6};
			id=new int[]{R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5,R.id.btn6};
			tv1=findViewById(R.id.tv1);
			tv2=findViewById(R.id.tv2);
			iv1=findViewById(R.id.iv1);
			alert= new AlertDialog.Builder(game5.this);
			for(int i=0;i<6;i++){
				btn[i]=findViewById(id[i]);
			}
			
			tv2.setText(""+score);
			
			// busy is 0 when input is accepted. It becomes 1 until the 500 ms timer finishes, so
			// presses during that pause are ignored.
			btn[0].setOnClickListener(new OnClickListener() {
				
			public void onClick(View v) {
					// A fresh tile is drawn on every press, so each press ends the game with a 1
					// in 6 chance, independent of earlier presses.
					if(busy==0){
						num=change();
						click(num,0);
						// busy is set after click, so even the press that ends the game starts the
						// 500 ms pause.
						busy=1;
						timer();
					}	
				}
			});
			btn[1].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
						if(busy==0){
							num=change();
							click(num,1);
							busy=1;
							timer();
						}
					}
				});
			btn[2].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
						if(busy==0){
							num=change();
							click(num,2);
							busy=1;
							timer();
						}
					}
				});
			btn[3].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
						if(busy==0){
							num=change();
							click(num,3);
							busy=1;
							timer();
						}
					}
				});
			btn[4].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
						if(busy==0){
							num=change();
							click(num,4);
							busy=1;
							timer();
						}
					}
				});
			btn[5].setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
						if(busy==0){
							num=change();
							click(num,5);
							busy=1;
							timer();
						}
					}
				});		

		}
		/**
		 * drawn is the tile drawn and pressed the one pressed. On a match the "_b" image is shown and
		 * the game ends. Otherwise the image prefix follows the drawn tile and the numeric suffix
		 * follows the pressed tile.
		 */
		public void click(int drawn, int pressed){
			// The outer switch is on the pressed index and the inner chain on the drawn tile. Only
			// the six cases where drawn equals pressed call end; the other 30 of the 36
			// combinations call score.
			switch (pressed){
			case 0:
				if(drawn==0){
					// For example, pressed 0 with drawn 0 shows goal_lh_b and ends the game, while
					// pressed 0 with drawn 1 shows goal_ch_1 and scores.
					iv1.setBackgroundResource(R.drawable.goal_lh_b);
					end();
				}
				else if(drawn==1){
					iv1.setBackgroundResource(R.drawable.goal_ch_1);
					score();
				}
				else if(drawn==2){
					iv1.setBackgroundResource(R.drawable.goal_rh_1);
					score();
				}
				else if(drawn==3){
					iv1.setBackgroundResource(R.drawable.goal_ll_1);
					score();
				}
				else if(drawn==4){
					iv1.setBackgroundResource(R.drawable.goal_cl_1);
					score();
				}
				else if(drawn==5){
					iv1.setBackgroundResource(R.drawable.goal_rl_1);
					score();
				}
				break;
			case 1:
				if(drawn==0){
					iv1.setBackgroundResource(R.drawable.goal_lh_2);
					score();
				}
				else if(drawn==1){
					iv1.setBackgroundResource(R.drawable.goal_ch_b);
					end();
				}
				else if(drawn==2){
					iv1.setBackgroundResource(R.drawable.goal_rh_2);
					score();
				}
				else if(drawn==3){
					iv1.setBackgroundResource(R.drawable.goal_ll_2);
					score();
				}
				else if(drawn==4){
					iv1.setBackgroundResource(R.drawable.goal_cl_2);
					score();
				}
				else if(drawn==5){
					iv1.setBackgroundResource(R.drawable.goal_rl_2);
					score();
				}
				break;
			case 2:
				if(drawn==0){
					iv1.setBackgroundResource(R.drawable.goal_lh_3);
					score();
				}
				else if(drawn==1){
					iv1.setBackgroundResource(R.drawable.goal_ch_3);
					score();
				}
				else if(drawn==2){
					iv1.setBackgroundResource(R.drawable.goal_rh_b);
					end();
				}
				else if(drawn==3){
					iv1.setBackgroundResource(R.drawable.goal_ll_3);
					score();
				}
				else if(drawn==4){
					iv1.setBackgroundResource(R.drawable.goal_cl_3);
					score();
				}
				else if(drawn==5){
					iv1.setBackgroundResource(R.drawable.goal_rl_3);
					score();
				}
				break;
			case 3:
				if(drawn==0){
					iv1.setBackgroundResource(R.drawable.goal_lh_4);
					score();
				}
				else if(drawn==1){
					iv1.setBackgroundResource(R.drawable.goal_ch_4);
					score();
				}
				else if(drawn==2){
					iv1.setBackgroundResource(R.drawable.goal_rh_4);
					score();
				}
				else if(drawn==3){
					iv1.setBackgroundResource(R.drawable.goal_ll_b);
					end();
				}
				else if(drawn==4){
					iv1.setBackgroundResource(R.drawable.goal_cl_4);
					score();
				}
				else if(drawn==5){
					iv1.setBackgroundResource(R.drawable.goal_rl_4);
					score();
				}
				break;
			case 4:
				if(drawn==0){
					iv1.setBackgroundResource(R.drawable.goal_lh_5);
					score();
				}
				else if(drawn==1){
					iv1.setBackgroundResource(R.drawable.goal_ch_5);
					score();
				}
				else if(drawn==2){
					iv1.setBackgroundResource(R.drawable.goal_rh_5);
					score();
				}
				else if(drawn==3){
					iv1.setBackgroundResource(R.drawable.goal_ll_5);
					score();
				}
				else if(drawn==4){
					iv1.setBackgroundResource(R.drawable.goal_cl_b);
					end();
				}
				else if(drawn==5){
					iv1.setBackgroundResource(R.drawable.goal_rl_5);
					score();
				}
				break;
			// A pressed value outside 0 to 5 matches no case and changes nothing; the handlers
			// pass only 0 to 5.
			case 5:
				if(drawn==0){
					iv1.setBackgroundResource(R.drawable.goal_lh_6);
					score();
				}
				else if(drawn==1){
					iv1.setBackgroundResource(R.drawable.goal_ch_6);
					score();
				}
				else if(drawn==2){
					iv1.setBackgroundResource(R.drawable.goal_rh_6);
					score();
				}
				else if(drawn==3){
					iv1.setBackgroundResource(R.drawable.goal_ll_6);
					score();
				}
				else if(drawn==4){
					iv1.setBackgroundResource(R.drawable.goal_cl_6);
					score();
				}
				else if(drawn==5){
					iv1.setBackgroundResource(R.drawable.goal_rl_b);
					end();
				}
				break;
			}
		}
		/**
		 * over is set to 1 by end. After that, a non-matching press reopens the end dialog instead
		 * of adding a point.
		 */
		public void score(){
			// Presses after the end still reach this method on a mismatch, but they only reopen
			// the dialog, so the score stays at its final value.
			if(over==0){
				sp0.play(s_co, 1, 1, 0, 0, 1);
				score=score+1;
				tv2.setText(""+score);
			}else{
				end();
			}
		}
		public int change(){
			// nextInt(6) gives 0 to 5, the same range as the six button indexes.
			return mRandom.nextInt(6);
		}

		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 백버튼을 막고 다이얼로그 메시지 창으로 종료 여부를 묻는다
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Yes only calls finish; the sound pools are then released in onDestroy.
				new AlertDialog.Builder(this).setTitle("Exit the game")
						.setMessage("Exit the game??")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									finish();
							
								}

							}).setNegativeButton("No", null).show();
			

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
			// over is set first, so any later non-matching press goes to end instead of adding a
			// point.
			over=1;
			sp1.play(s_sc, 1, 1, 0, 0, 1);
			// Both copies of the counter are reset, so the next interstitial waits until three
			// more screens are opened.
			if(adcnt>=3){
				adcnt=0;
				MainActivity.adcnt=0;
				loadFullInterstitialAd();
			}
			// savescore runs before loadbestscore, so the dialog shows the updated best under key
			// b_score5. For example, stored 4 and score 6 shows 6.
			savescore();
			b_score=loadbestscore();
			alert.setTitle("Time Up");
			alert.setMessage("Score : "+score+"          "+"Best Score : "+b_score);
			alert.setPositiveButton("MainMenu" , new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					sp0.release();
					sp1.release();
					finish();
				}
			}).show();
		}
		public void timer(){
			// Only the finish matters, since onTick does nothing. After 500 ms, onFinish restores
			// the goal_c picture and clears busy. Each press creates a new timer and stores it in
			// the field.
			timer=new CountDownTimer(500, 1000) { 	// 500ms, 1000ms (1초)
				public void onTick(long millisUntilFinished) {
					
				}
				public void onFinish() {
					iv1.setBackgroundResource(R.drawable.goal_c);
					timer.cancel();
					busy=0;
				}
			}.start(); 
		}
		public int loadbestscore(){
			SharedPreferences prefs=getSharedPreferences("a", MODE_PRIVATE);
			b_score=prefs.getInt("b_score5", 0);
			return b_score;
		}
		public void savescore(){
			SharedPreferences prefs=getSharedPreferences("a", MODE_PRIVATE);
			SharedPreferences.Editor editor=prefs.edit();
			b_score=prefs.getInt("b_score5", 0);
			// The score is written only on a strict improvement; commit saves synchronously before
			// the key is read back.
			if(score>b_score){
				editor.putInt("b_score5", score);
				editor.commit();
			}
		}
		
	}
