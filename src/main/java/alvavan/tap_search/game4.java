/*
 * Runs a timed arithmetic quiz. Each round draws two digits and an operator, shows them, and
 * writes four consecutive candidate answers on the buttons, with the true one at a random
 * position. onCreate starts a 15-second countdown whose ticks drive the progress bar. Each press
 * is scored against the stored answer position and then draws the next round. When the countdown
 * finishes, end stores any new best score and shows a dialog that closes the activity.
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
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.util.Random;

public class game4 extends AdlibActivity{
Button[] btn=null;
int[] id=null;
Button btn1,btn2,btn3,btn4;
/**
 * sol holds the computed answer and sol2 the button index, 0 to 3, that shows it; click compares
 * the pressed index with sol2, never with button text.
 */
int num,num2,num3,sol,sol2,score,b_score,chance,timeUp;
TextView tv2,tv3,tv4,tv5,tv6;
int s_co,s_ic,s_sc;
SeekBar sb;
Random mRandom=new Random();
int adcnt;
AlertDialog.Builder alert;
CountDownTimer timer=null;
/**
 * The first pool plays the correct and incorrect effects, up to three streams at once; the second
 * holds only the final score sound.
 */
SoundPool sp0=new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
SoundPool sp1=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

//애드립 광고
protected void initAds() {
	AdlibConfig.getInstance().bindPlatform("ADMOB","alvavan.tap_search.SubAdlibAdViewAdmob");
	AdlibConfig.getInstance().bindPlatform("CAULY","alvavan.tap_search.SubAdlibAdViewCauly");
    setAdlibKey( "YOUR_ADLIB_APP_KEY" );// Set AppKey of AdLib. insert your appkey
}
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.game4);
	initAds();
	// The counter in MainActivity is raised for each game screen opened, and its value is copied
	// so end can decide whether to load an interstitial.
	MainActivity.adcnt++;
	adcnt=MainActivity.adcnt;
	s_co=sp0.load(this, R.raw.correct, 1);
	s_ic=sp0.load(this, R.raw.incorrect, 1);
	s_sc=sp1.load(this, R.raw.score, 1);
	score=0;
	b_score=0;
	chance=3;
	num=0;
	num2=0;
	num3=0;
	sol=0;
	sol2=0;
	
	tv2=null;
	tv3=null;
	tv4=null;
	tv5=null;
	tv6=null;
	timeUp=0;
	
	// The array starts out holding the still-null button fields; the loop below fills each slot
	// from the matching id, and this must finish before listeners are set on btn[0..3].
	btn=new Button[]{btn1,btn2,btn3,btn4};
	id=new int[]{R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4};
	tv2=findViewById(R.id.tv2);
	tv3=findViewById(R.id.tv3);
	tv4=findViewById(R.id.tv4);
	tv5=findViewById(R.id.tv5);
	tv6=findViewById(R.id.tv6);
	alert= new AlertDialog.Builder(game4.this);

	
	for(int i=0;i<4;i++){
		btn[i]=findViewById(id[i]);
	}
	
	sb=findViewById(R.id.pb);
	// Disabled so the bar only shows the time left and cannot be dragged.
	sb.setEnabled(false);
	timer=new CountDownTimer(15000, 10) { 	// 15초, 10 milisecond (1/100초)
	public void onTick(long millisUntilFinished) {
		// timeUp stays 0 while time remains. onFinish sets it to 1 so that later presses reopen the
		// end dialog instead of scoring.
		timeUp=0;
		// A max of 1500 matches 15000 ms divided by the 10 ms step; for example, 7320 ms left
		// shows progress 732.
		sb.setMax(1500);
		sb.setProgress((int) (millisUntilFinished/10));  
	}
	public void onFinish() {
		timer.cancel();
		timeUp=1;
		end();
	}
}.start(); 

	tv2.setText(""+score);
	// Slot arguments 1 and 2 make change also write the digits into tv3 and tv5, and change2
	// writes the operator into tv4, before sol and sol2 run.
	num=change(1);
	num2=change(2);
	num3=change2();
	tv3.setText(""+num);
	tv5.setText(""+num2);
	sol=sol(num, num2, num3);
	sol2=sol2(sol);
	
	btn[0].setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			// The press is judged against the current sol2 before the next round overwrites it;
			// reversing these steps would score against the new question.
			click(sol2,0);
			num=change(1);
			num2=change(2);
			num3=change2();
			tv3.setText(""+num);
			tv5.setText(""+num2);
			sol=sol(num, num2, num3);
			sol2=sol2(sol);
		}
	});
	btn[1].setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			click(sol2,1);
			num=change(1);
			num2=change(2);
			num3=change2();
			tv3.setText(""+num);
			tv5.setText(""+num2);
			sol=sol(num, num2, num3);
			sol2=sol2(sol);
			
		}
	});
btn[2].setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			click(sol2,2);
			num=change(1);
			num2=change(2);
			num3=change2();
			tv3.setText(""+num);
			tv5.setText(""+num2);
			sol=sol(num, num2, num3);
			sol2=sol2(sol);
		}
	});
btn[3].setOnClickListener(new OnClickListener() {
		
		public void onClick(View v) {
			click(sol2,3);
			num=change(1);
			num2=change(2);
			num3=change2();
			tv3.setText(""+num);
			tv5.setText(""+num2);
			sol=sol(num, num2, num3);
			sol2=sol2(sol);
		}
	});
}
/**
 * correct is the index of the button with the answer and pressed the pressed one. A right press
 * adds 1, a wrong press subtracts 1.
 */
public void click (int correct, int pressed){
	
	// Once time is up, both branches only reopen the end dialog, so the score stays at its value
	// when onFinish ran.
	if(correct==pressed){
		if(timeUp==1){
			end();
		}
		else{
			sp0.play(s_co, 1, 1, 0, 0, 1);
			score=score+1;
			tv2.setText(""+score);
		}	
			
	}else{
		if(timeUp==1){
			end();
		}
		else{
			sp0.play(s_ic, 1, 1, 0, 0, 1);
			score=score-1;
			// Keeps the score at zero or above: from 0, a wrong press gives -1, which is reset to
			// 0.
			if(score<0)score=0;
			tv2.setText(""+score);
		}
	}
	
}
/**
 * Returns 0 to 9. When slot is 1 the digit goes to tv3, when slot is 2 to tv5, and any other value
 * only returns the digit.
 */
public int change(int slot){
	int val=mRandom.nextInt(10);
	switch (val){
	case 0:
		if(slot==1)tv3.setText("0");
		else if(slot==2)tv5.setText("0");
		break;
	case 1:
		if(slot==1)tv3.setText("1");
		else if(slot==2)tv5.setText("1");
		break;
	case 2:
		if(slot==1)tv3.setText("2");
		else if(slot==2)tv5.setText("2");
		break;
	case 3:
		if(slot==1)tv3.setText("3");
		else if(slot==2)tv5.setText("3");
		break;
	case 4:
		if(slot==1)tv3.setText("4");
		else if(slot==2)tv5.setText("4");
		break;
	case 5:
		if(slot==1)tv3.setText("5");
		else if(slot==2)tv5.setText("5");
		break;
	case 6:
		if(slot==1)tv3.setText("6");
		else if(slot==2)tv5.setText("6");
		break;
	case 7:
		if(slot==1)tv3.setText("7");
		else if(slot==2)tv5.setText("7");
		break;
	case 8:
		if(slot==1)tv3.setText("8");
		else if(slot==2)tv5.setText("8");
		break;
	case 9:
		if(slot==1)tv3.setText("9");
		else if(slot==2)tv5.setText("9");
		break;
	}
	return val;
}
public int change2(){
	// Codes 0, 1 and 2 mean addition, multiplication and subtraction, the same codes sol reads.
	int val=mRandom.nextInt(3);
	switch (val){
	case 0:
		tv4.setText(" + ");
		break;
	case 1:
		tv4.setText(" X ");
		break;
		
	case 2:
		tv4.setText(" - ");
		break;
	}
	return val;
}
/**
 * val2 picks the slot for the answer, and the other slots count up from it in order; for example,
 * answer=12 and val2=2 give 10, 11, 12, 13. Values can be negative when a subtraction result is
 * small.
 */
public int sol2(int answer){
	// Because the four labels are consecutive, each button shows a different number, and the
	// returned index marks the answer.
	int val2=mRandom.nextInt(4);
	switch(val2){
case 0:
		btn[0].setText(""+answer);
		btn[1].setText(""+(answer+1));
		btn[2].setText(""+(answer+2));
		btn[3].setText(""+(answer+3));
		break;
case 1:
		btn[0].setText(""+(answer-1));
		btn[1].setText(""+answer);
		btn[2].setText(""+(answer+1));
		btn[3].setText(""+(answer+2));
		break;
case 2:
		btn[0].setText(""+(answer-2));
		btn[1].setText(""+(answer-1));
		btn[2].setText(""+answer);
		btn[3].setText(""+(answer+1));
		break;
case 3:
	btn[0].setText(""+(answer-3));
	btn[1].setText(""+(answer-2));
	btn[2].setText(""+(answer-1));
	btn[3].setText(""+answer);
	break;
	
}
	return val2;
}
/**
 * A num3 outside 0 to 2 leaves the answer at 0. Examples: 7, 8, 1 gives 56 and 3, 8, 2 gives -5,
 * so answers range from -9 to 81.
 */
public int sol(int num, int num2, int num3){
	int answer=0;
	if(num3==0){
		answer=num+num2;
	}
	else if(num3==1){
		answer=num*num2;	
	}else if(num3==2){
		answer=num-num2;
	}
	
	return answer;
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// 백버튼을 막고 다이얼로그 메시지 창으로 종료 여부를 묻는다
	switch (keyCode) {
	// Back is consumed by returning true and replaced with a confirm dialog; choosing No leaves
	// the countdown running.
	case KeyEvent.KEYCODE_BACK:
		new AlertDialog.Builder(this).setTitle("Exit the game")
				.setMessage("Exit the game??")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							timer.cancel();
							sp0.release();
							sp1.release();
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
	timer.cancel();
	sp0.release();
	sp1.release();
	super.onDestroy();
}
public void end(){
	sp1.play(s_sc, 1, 1, 0, 0, 1);
	// Both copies of the counter are reset, so the next interstitial waits until three more
	// screens are opened.
	if(adcnt>=3){
		adcnt=0;
		MainActivity.adcnt=0;
		loadFullInterstitialAd();
	}
	// savescore runs before loadbestscore, so the dialog shows the updated best. For example,
	// stored 7 and score 9 shows 9, while score 5 keeps 7.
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
public int loadbestscore(){
	SharedPreferences prefs=getSharedPreferences("a", MODE_PRIVATE);
	b_score=prefs.getInt("b_score4", 0);
	return b_score;
}
public void savescore(){
	SharedPreferences prefs=getSharedPreferences("a", MODE_PRIVATE);
	SharedPreferences.Editor editor=prefs.edit();
	b_score=prefs.getInt("b_score4", 0);
	// The score is written only on a strict improvement; commit saves synchronously, before
	// loadbestscore reads the key back.
	if(score>b_score){
		editor.putInt("b_score4", score);
		editor.commit();
	}
}
}
