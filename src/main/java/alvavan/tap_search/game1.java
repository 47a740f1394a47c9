/*
 * Runs one 15-second tap round on a 5x5 grid of image buttons. One random button is lit at a time:
 * tapping it scores a point, and tapping any other button loses one. onCreate loads the sounds,
 * binds the 25 buttons to their layout ids, starts a CountDownTimer that drives a disabled SeekBar
 * as a progress bar, and lights the first target. Each tap calls click with the current target and
 * then change to light the next one, so num holds the index from the latest change call. When the
 * timer finishes, end plays the score sound, may show a full-screen ad based on the game counter
 * shared with MainActivity, stores a new best score in SharedPreferences and shows the result
 * dialog.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentanix.adlib.AdlibActivity;
import com.rentanix.adlib.AdlibConfig;

import java.util.Random;

public class game1 extends AdlibActivity{
	/**
	 * These 25 fields are never assigned. They only seed the btn array in onCreate, so its slots
	 * start as null and are then filled by findViewById.
	 */
	ImageButton btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn10,
				btn11,btn12,btn13,btn14,btn15,btn16,btn17,btn18,btn19,btn20,
				btn21,btn22,btn23,btn24,btn25;
	/**
	 * btn and id are parallel arrays: index i holds the view with layout id btn(i+1). The same
	 * index is what change returns and what each listener passes to click as the pressed button.
	 */
	ImageButton[] btn=null;
	int[] id=null;
	Random mRandom = new Random();
	SeekBar sb;
	CountDownTimer timer=null;
	/**
	 * sp0 plays the two per-tap effects and allows up to 3 of them at once. sp1 holds only the
	 * end-of-round score sound. Both are built at field initialisation, before onCreate runs.
	 */
	SoundPool sp0 = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	SoundPool sp1 = new SoundPool(1,AudioManager.STREAM_MUSIC, 0);
	/**
	 * num is the index of the lit button. timeUp is 0 while the timer runs and 1 once it has
	 * finished. adcnt is this activity's copy of the shared game counter.
	 */
	int s_co,s_ic,s_sc,timeUp,num,score,b_score,adcnt;
	TextView tv2;
	AlertDialog.Builder alert;

	/**
	 * Maps two ad platform names to their ad view subclass names and sets the library key.
	 * onCreate calls it right after setContentView and before any ad can be requested in end.
	 */
	protected void initAds() {
		AdlibConfig.getInstance().bindPlatform("ADMOB",
				"alvavan.tap_search.SubAdlibAdViewAdmob");
		AdlibConfig.getInstance().bindPlatform("CAULY",
				"alvavan.tap_search.SubAdlibAdViewCauly");
		setAdlibKey("YOUR_ADLIB_KEY");
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game1);
		initAds();
		// The shared counter is raised before it is copied, so the local copy counts this game
		// too. For example, with MainActivity.adcnt at 2 on launch, both become 3, and end will
		// then show the interstitial and reset both to 0.
		MainActivity.adcnt++;
		adcnt=MainActivity.adcnt;
		
		// Each load returns a sound ID that play takes later: s_co and s_ic refer to sp0, and s_sc
		// refers to sp1. Playing an ID on the other pool would not find it.
		s_co=sp0.load(game1.this, R.raw.correct, 1);
		s_ic=sp0.load(game1.this, R.raw.incorrect, 1);
		s_sc=sp1.load(game1.this, R.raw.score, 1);
		
		score=0;
		b_score=0;
		num=0;
		tv2=null;
		btn=new ImageButton[]{btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn10,
				btn11,btn12,btn13,btn14,btn15,btn16,btn17,btn18,btn19,btn20,
				btn21,btn22,btn23,btn24,btn25};
		id=new int[]{R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5,R.id.btn6,R.id.btn7,R.id.btn8,R.id.btn9,R.id.btn10,
				R.id.btn11,R.id.btn12,R.id.btn13,R.id.btn14,R.id.btn15,R.id.btn16,R.id.btn17,R.id.btn18,R.id.btn19,R.id.btn20,
				R.id.btn21,R.id.btn22,R.id.btn23,R.id.btn24,R.id.btn25};
		tv2=findViewById(R.id.tv2);
		alert=new AlertDialog.Builder(this);
		sb=findViewById(R.id.pb);
		sb.setEnabled(false);
		// Fills btn in id order, so btn[i] is the view for id[i]. The listeners and the switch in
		// change rely on this mapping.
		for(int i=0;i<25;i++){
			btn[i]=findViewById(id[i]);
		}
		tv2.setText(""+score);
		// Runs for 15000 ms with a tick every 10 ms. Progress is the remaining time divided by 10
		// against a max of 1500, so the bar drains from about 1500 to 0. For example, 7300 ms left
		// gives progress 730, about half full.
		timer=new CountDownTimer(15000, 10) {
			public void onTick(long millisUntilFinished) {
				timeUp=0;
				sb.setMax(1500);
				sb.setProgress((int)(millisUntilFinished/10));
			}


			public void onFinish() {
				// timeUp is set to 1 before end is called. From then on click takes its time-up
				// branch instead of scoring.
				timer.cancel();
				timeUp=1;
				end();
			}
		}.start();
		// The first target must be lit and stored before any listener can fire, because every
		// listener reads num.
		num=change();
		// Every listener follows the same pattern: it passes its own index as pressed, then lights
		// a new target. This happens on a hit or a miss alike, and also after time is up.
		btn[0].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,0);
				num=change();
				
			}
		});
		btn[1].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,1);
				num=change();
				
			}
		});
		btn[2].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,2);
				num=change();
				
			}
		});
		btn[3].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,3);
				num=change();
				
			}
		});
		btn[4].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,4);
				num=change();
				
			}
		});
		btn[5].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,5);
				num=change();
				
			}
		});
		btn[6].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,6);
				num=change();
				
			}
		});
		btn[7].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,7);
				num=change();
				
			}
		});
		btn[8].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,8);
				num=change();
				
			}
		});
		btn[9].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,9);
				num=change();
				
			}
		});
		btn[10].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,10);
				num=change();
				
			}
		});
		btn[11].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,11);
				num=change();
				
			}
		});
		btn[12].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,12);
				num=change();
				
			}
		});
		btn[13].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,13);
				num=change();
				
			}
		});
		btn[14].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,14);
				num=change();
				
			}
		});
		btn[15].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,15);
				num=change();
				
			}
		});
		btn[16].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,16);
				num=change();
				
			}
		});
		btn[17].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,17);
				num=change();
				
			}
		});
		btn[18].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,18);
				num=change();
				
			}
		});
		btn[19].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,19);
				num=change();
				
			}
		});
		btn[20].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,20);
				num=change();
				
			}
		});
		btn[21].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,21);
				num=change();
				
			}
		});
		btn[22].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,22);
				num=change();
				
			}
		});
		btn[23].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,23);
				num=change();
				
			}
		});
		btn[24].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				click(num,24);
				num=change();
				
			}
		});



	}
	/**
	 * target is the lit button's index and pressed is the tapped one. A hit adds 1 and a miss
	 * subtracts 1, never going below 0. Once the timer has finished, any tap calls end() again and
	 * the score is left unchanged.
	 */
	public void click(int target,int pressed) {
		// Example: target 7 and pressed 3 with score 0 plays the incorrect sound. The score goes
		// to -1 and is clamped back to 0, and the label shows 0.
		if(target==pressed){
			if(timeUp==1){
				end();
			}else{
				sp0.play(s_co, 1, 1, 0, 0, 1);
				score++;
				tv2.setText(""+score);
			}
		}else{
			if(timeUp==1){
				end();
			}else{
				sp0.play(s_ic, 1, 1, 0, 0, 1);
				score--;
				if(score<0){
					score=0;
				}
				tv2.setText(""+score);
			}
		}
		// This runs on every branch. It resets the old target to btn_selector1 and clears its
		// highlight before the listener calls change to light the next one.
		btn[target].setBackgroundResource(R.drawable.btn_selector1);
	}
	// Lights up a random button with a random highlight and returns its index
	public int change() {
		int choice,rand;
		// choice picks the cell (0 to 24) and rand picks the highlight (0 to 9). rand 9 gives
		// btn_selector4 (1 chance in 10), 6 to 8 gives btn_selector5, 3 to 5 gives btn_selector3,
		// and 0 to 2 gives btn_selector2 (3 in 10 each). For example, choice 12 with rand 7 gives
		// btn[12] btn_selector5. choice can repeat the previous target.
		choice=mRandom.nextInt(25);
		rand=mRandom.nextInt(10);
		switch (choice) {
		case 0:
			if(rand==9){
				btn[0].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[0].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[0].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[0].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 1:
			if(rand==9){
				btn[1].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[1].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[1].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[1].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 2:
			if(rand==9){
				btn[2].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[2].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[2].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[2].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 3:
			if(rand==9){
				btn[3].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[3].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[3].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[3].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 4:
			if(rand==9){
				btn[4].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[4].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[4].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[4].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 5:
			if(rand==9){
				btn[5].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[5].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[5].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[5].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 6:
			if(rand==9){
				btn[6].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[6].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[6].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[6].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 7:
			if(rand==9){
				btn[7].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[7].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[7].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[7].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 8:
			if(rand==9){
				btn[8].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[8].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[8].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[8].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 9:
			if(rand==9){
				btn[9].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[9].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[9].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[9].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 10:
			if(rand==9){
				btn[10].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[10].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[10].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[10].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 11:
			if(rand==9){
				btn[11].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[11].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[11].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[11].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 12:
			if(rand==9){
				btn[12].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[12].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[12].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[12].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 13:
			if(rand==9){
				btn[13].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[13].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[13].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[13].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 14:
			if(rand==9){
				btn[14].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[14].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[14].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[14].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 15:
			if(rand==9){
				btn[15].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[15].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[15].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[15].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 16:
			if(rand==9){
				btn[16].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[16].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[16].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[16].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 17:
			if(rand==9){
				btn[17].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[17].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[17].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[17].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 18:
			if(rand==9){
				btn[18].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[18].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[18].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[18].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 19:
			if(rand==9){
				btn[19].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[19].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[19].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[19].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 20:
			if(rand==9){
				btn[20].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[20].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[20].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[20].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 21:
			if(rand==9){
				btn[21].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[21].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[21].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[21].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 22:
			if(rand==9){
				btn[22].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[22].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[22].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[22].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 23:
			if(rand==9){
				btn[23].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[23].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[23].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[23].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;
		case 24:
			if(rand==9){
				btn[24].setBackgroundResource(R.drawable.btn_selector4);
			}else if(rand>=6){
				btn[24].setBackgroundResource(R.drawable.btn_selector5);
			}else if(rand>=3){
				btn[24].setBackgroundResource(R.drawable.btn_selector3);
			}else{
				btn[24].setBackgroundResource(R.drawable.btn_selector2);
			}
			break;

		// Never reached, since nextInt(25) only returns 0 to 24. Every choice matches one of the
		// cases above.
		default:
			break;
		}
		return choice;

	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
				new AlertDialog.Builder(this)
				.setTitle("Exit the game")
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
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// However the game closes, its round stops and its sound pools are freed.
		timer.cancel();
		sp0.release();
		sp1.release();
		// The base class teardown runs last, after the timer has stopped, so no tick or finish
		// callback reaches this activity during destruction.
		super.onDestroy();
	}
	/**
	 * Ends the round. The order matters: savescore runs before loadbestscore, so the best score
	 * shown already includes this round. For example, a stored best of 12 and a score of 15 shows
	 * "Score : 15" and "Best Score : 15". The dialog reuses the builder created in onCreate. Its
	 * MainMenu button releases the sound pools and finishes the activity.
	 */
	public void end(){
		sp1.play(s_sc,1, 1, 0, 0, 1);
		// Shows the interstitial only once the counter copied in onCreate has reached 3. Both the
		// local and the shared counter are zeroed first, so the next count starts fresh.
		if (adcnt >= 3) {
			adcnt = 0;
			MainActivity.adcnt = 0;
			loadFullInterstitialAd();
		}  //광고 호출 (광고의 켜지는 시점 3로 맞춰둠.)
		savescore();
		b_score=loadbestscore();
		alert.setTitle("Time Up");
		alert.setMessage("Score : " + score+"          Best Score : "+b_score);
		alert.setPositiveButton("MainMenu",
			   new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
					   sp0.release();
					   sp1.release();
					   finish();
				   }
		   }).show();
	}
	public int loadbestscore() {
		// Reads the private preferences file "a". When "b_score1" has never been written, the best
		// score is 0. The value is also stored in the b_score field as well as returned.
		SharedPreferences a=getSharedPreferences("a", MODE_PRIVATE);
		b_score=a.getInt("b_score1", 0);
		return b_score;
	}
	public void savescore() {
		SharedPreferences a=getSharedPreferences("a", MODE_PRIVATE);
		SharedPreferences.Editor e=a.edit();
		// Compares against the stored best, not the field, so the check reflects what is saved on
		// disk.
		b_score=a.getInt("b_score1", 0);
		// Writes only when the round strictly beats the stored best, so an equal score leaves the
		// file alone. commit writes synchronously, so the loadbestscore call right after it in end
		// reads the new value.
		if(score>b_score){
			e.putInt("b_score1", score);
			e.commit();	
		}		
	}


}
