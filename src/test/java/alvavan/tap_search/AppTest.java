/*
 * Runs each Robolectric test against a local HTTP ad server on a fresh port. Before every test it
 * starts the server, points AdlibConstants.CONFIG_URL at it, resets static state left by earlier
 * tests and builds the menu; after the test it stops the server. Subclasses use open to launch the
 * game that a menu button starts, once the server's config is in place, and waitFor to poll a
 * condition while the main looper runs.
 */
package alvavan.tap_search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.rentanix.adlib.nativead.NativeAdLoader2;
import com.rentanix.adlib.platform.AdPlatform;
import com.rentanix.adlib.platform.AdlibConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** Starts the stand-in ad server for each test and opens games from the menu. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected AdServer server;
	protected Activity menu;
	/** The last game opened. */
	protected ActivityController<? extends Activity> controller;

	@Before
	public void startServer() throws Exception {
		server = new AdServer();
		// This is set before any activity is built, because the port changes on every run and open
		// later waits for the config fetched from this URL.
		AdlibConstants.CONFIG_URL = server.configUrl();
		// Static fields outlive a test in the same JVM. GamesTest expects adcnt to be 1 after one
		// game opens, and NativeAdLoader2Test counts the players and request states on the
		// instance held in uniqInstance.
		MainActivity.adcnt = 0;
		NativeAdLoader2.uniqInstance = null;
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens a game from the menu and waits for the ad server's config. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(int menuButton) throws Exception {
		menu.findViewById(menuButton).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// Robolectric only records the started intent, so the game is built here from its class
		// name, passing the same intent so its extras reach the game.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		T game = (T) controller.get();
		// Puts the JSON array text in the form a Java list's toString gives, e.g. ["a","b"]
		// becomes [a, b]; an entry holding a comma or a quote would not match.
		String orders = server.data.getJSONArray("interstitial").toString().replace("\"", "").replace(",", ", ");
		waitFor(() -> AdPlatform.getInstance().getInterstitialOrders().toString().equals(orders));
		return game;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs tasks due on the main looper, such as results posted back from background
			// threads, which would otherwise never arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails after ten seconds of wall clock; the condition is tested first, so a
			// last-moment success still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	public static String dialogText() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}
}
