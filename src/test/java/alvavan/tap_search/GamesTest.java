/*
 * Plays each menu game through Robolectric: clicks its buttons, advances the main looper's clock
 * with idleFor so the game's timers fire, and checks texts, sounds, drawables, the end dialog read
 * by dialogText, and best scores kept in preference file "a". Where a game exposes mRandom, draws
 * swaps in a fixed sequence so the test knows every round in advance.
 */
package alvavan.tap_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Random;

public class GamesTest extends AppTest {

	private static void idleFor(long ms) {
		// Advances Robolectric's clock by ms and runs the tasks due within it; 15000 ms is what
		// carries the timed rounds below to their end dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A Random that draws the given values in turn. */
	private static Random draws(final int... values) {
		// Only nextInt(int) is overridden, and its bound is ignored; values must hold as many
		// entries as the game draws, since one more draw indexes past the array.
		return new Random() {
			int next = 0;

			@Override
			public int nextInt(int bound) {
				return values[next++];
			}
		};
	}

	private SharedPreferences prefs() {
		return menu.getSharedPreferences("a", Context.MODE_PRIVATE);
	}

	private static int background(ImageView view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuOpensEachGame() {
		int[] ids = { R.id.game1, R.id.game2, R.id.game3, R.id.game4, R.id.game5, R.id.game8, R.id.game9 };
		Class<?>[] games = { game1.class, game2.class, game3.class, game4.class, game5.class, game8.class, game9.class };
		for (int i = 0; i < ids.length; i++) {
			menu.findViewById(ids[i]).performClick();
			assertEquals(games[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void game1ScoresTheLitButtonAndKeepsTheHigherBest() throws Exception {
		// A stored best of 3, above this round's score of 1, must survive, as the dialog text and
		// the last check show.
		prefs().edit().putInt("b_score1", 3).commit();
		game1 g = open(R.id.game1);
		assertEquals(1, MainActivity.adcnt);
		// Another button first leaves "0"; after two clicks on btn[num] and one on another button
		// the text must read "1", with both the correct and incorrect sounds played on sp0.
		g.btn[(g.num + 1) % 25].performClick();
		assertEquals("0", g.tv2.getText().toString());
		g.btn[g.num].performClick();
		g.btn[g.num].performClick();
		g.btn[(g.num + 1) % 25].performClick();
		assertEquals("1", g.tv2.getText().toString());
		assertTrue(shadowOf(g.sp0).wasResourcePlayed(R.raw.correct));
		assertTrue(shadowOf(g.sp0).wasResourcePlayed(R.raw.incorrect));
		idleFor(15000);
		assertEquals("Time Up: Score : 1          Best Score : 3", dialogText());
		assertEquals(3, prefs().getInt("b_score1", 0));
	}

	@Test
	public void game2ScoresTheScopeColour() throws Exception {
		game2 g = open(R.id.game2);
		g.btn[g.num].performClick();
		idleFor(100);
		g.btn[g.num].performClick();
		idleFor(100);
		g.btn[(g.num + 1) % 3].performClick();
		assertEquals("1", g.tv2.getText().toString());
		idleFor(15000);
		assertEquals("Time Up: Score : 1          Best Score : 1", dialogText());
		assertEquals(1, prefs().getInt("b_score2", 0));
	}

	@Test
	public void game3EndsOnTheThirdLostChance() throws Exception {
		game3 g = open(R.id.game3);
		// shown scissors, pressed scissors: 2; shown scissors, pressed paper: 1; then three losses
		g.mRandom = draws(0, 0, 1, 1, 1);
		int[] pressed = { 0, 1, 0, 0, 0 };
		for (int p : pressed) {
			g.btn[p].performClick();
			// Each press gets 600 ms of clock for the game's delayed steps before the next one.
			// With the draws above, 2 + 1 points followed by three losses give the dialog's score
			// of 3.
			idleFor(600);
		}
		assertEquals("End", g.tv1.getText().toString());
		assertEquals("Time Up: Score : 3          Best Score : 3", dialogText());
		assertEquals(3, prefs().getInt("b_score3", 0));
	}

	@Test
	public void game4ScoresTheRightAnswer() throws Exception {
		game4 g = open(R.id.game4);
		assertEquals(String.valueOf(g.sol), g.btn[g.sol2].getText().toString());
		g.btn[g.sol2].performClick();
		g.btn[g.sol2].performClick();
		g.btn[(g.sol2 + 1) % 4].performClick();
		assertEquals("1", g.tv2.getText().toString());
		idleFor(15000);
		assertEquals("Time Up: Score : 1          Best Score : 1", dialogText());
	}

	@Test
	public void game5EndsOnTheMatchingTile() throws Exception {
		game5 g = open(R.id.game5);
		// Three presses of btn[0] against draws 1, 2 and 0. iv1 shows goal_ch_1 right after a
		// press and goal_c 600 ms later. The third press, where the draw equals the pressed index,
		// ends the game at once with score 2, with no clock advanced.
		g.mRandom = draws(1, 2, 0);
		g.btn[0].performClick();
		assertEquals(R.drawable.goal_ch_1, background(g.iv1));
		idleFor(600);
		assertEquals(R.drawable.goal_c, background(g.iv1));
		g.btn[0].performClick();
		idleFor(600);
		g.btn[0].performClick();
		assertEquals(R.drawable.goal_lh_b, background(g.iv1));
		assertEquals("Time Up: Score : 2          Best Score : 2", dialogText());
	}

	@Test
	// a locale that writes decimals with a comma
	@Config(qualifiers = "de-rDE")
	public void game8TimesTheHundredMetres() throws Exception {
		// Under de-DE, a locale-formatted float would read "5,0". The expected "5.0", and g.time
		// joined with Java's locale-free float text, require the game to print times without the
		// locale; the stored 5.0 stays the best.
		prefs().edit().putFloat("b_time8", 5.0f).commit();
		game8 g = open(R.id.game8);
		g.btn[0].performClick();
		g.btn[0].performClick();
		assertEquals("1", g.tv1.getText().toString());
		// Alternates btn[2] on odd i and btn[0] on even i, one press per 100 ms. The 99 steps give
		// 9.9 s of clock, hence g.time above 9.5 and the count of "100".
		for (int i = 1; i < 100; i++) {
			idleFor(100);
			g.btn[i % 2 == 1 ? 2 : 0].performClick();
		}
		assertEquals("100", g.tv1.getText().toString());
		g.btn[0].performClick();
		assertEquals("Time Up: Time : " + g.time + "          Best Time : 5.0", dialogText());
		assertTrue(g.time > 9.5f);
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void game9MeasuresTheDistanceIn15Seconds() throws Exception {
		game9 g = open(R.id.game9);
		g.btn[0].performClick();
		g.btn[0].performClick();
		g.btn[2].performClick();
		// Two presses of btn[0] and one of btn[2] must give "2", which is then saved as b_metre9.
		assertEquals("2", g.tv1.getText().toString());
		idleFor(15000);
		assertEquals("Time Up: Metre : 2          Best Metre : 2", dialogText());
		assertEquals(2, prefs().getInt("b_metre9", 0));
	}

	@Test
	public void backAsksBeforeLeavingTheGame() throws Exception {
		for (int game : new int[] { R.id.game1, R.id.game2, R.id.game3 }) {
			Activity g = open(game);
			for (int answer : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
				g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				assertEquals("Exit the game", shadowOf(dialog).getTitle().toString());
				// Checked before each answer, so on the second pass it proves the negative button
				// left the game open; only the positive one makes it finish.
				assertFalse(g.isFinishing());
				dialog.getButton(answer).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(g.isFinishing());
		}
	}

	@Test
	public void aGameClosedMidRoundEndsNoRound() throws Exception {
		for (int game : new int[] { R.id.game1, R.id.game2, R.id.game4 }) {
			open(game);
			// Each game is destroyed mid-round and the clock is run 15000 ms, after which the
			// other tests see the end dialog. No dialog may appear; as none appears for the
			// earlier games either, the latest dialog stays null across the loop.
			controller.pause().stop().destroy();
			idleFor(15000);
			assertNull(ShadowAlertDialog.getLatestDialog());
		}
	}
}
