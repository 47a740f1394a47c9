/*
 * Builds the menu screen and makes each of its seven game buttons start the matching game
 * activity.
 */
package alvavan.tap_search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The menu: one button per game, each opening it.
 */
public class MainActivity extends Activity {
	/**
	 * Games started since the last interstitial; each game raises it in onCreate.
	 */
	public static int adcnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// id and game are parallel arrays: entry i of id is the button that opens entry i of game,
		// so both must keep the same length and order.
		int[] id = { R.id.game1, R.id.game2, R.id.game3, R.id.game4, R.id.game5, R.id.game8, R.id.game9 };
		final Class<?>[] game = { game1.class, game2.class, game3.class, game4.class, game5.class, game8.class, game9.class };
		for (int i = 0; i < id.length; i++) {
			// Copied into a final local so the anonymous listener captures this button's class
			// rather than the loop variable.
			final Class<?> target = game[i];
			findViewById(id[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, target));
				}
			});
		}
	}
}
