/*
 * Robolectric entry that boots the app the way a launcher would and prints its view tree to
 * standard output. It creates an AdServer and points CONFIG_URL at it before any activity runs,
 * finds the launcher activity from the manifest through the package manager, drives it through
 * setup, prints each view that has an id or text, and then stops the server.
 */
package alvavan.tap_search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanix.adlib.platform.AdlibConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * Starts the app in its host, Robolectric: the stand-in ad server, then the manifest's launcher
 * activity, and prints what its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AdServer server = new AdServer();
		// Set before the launcher activity is built, so that any config request made during
		// startup goes to this server.
		AdlibConstants.CONFIG_URL = server.configUrl();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("alvavan.tap_search");
		// The launch intent names the activity class, and loading it by name keeps this in step
		// with the manifest; asSubclass throws if that class isn't an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible, so the layout is inflated and
		// attached before printing.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + "), ad server at " + server.base);
		print(activity.getWindow().getDecorView(), "  ");
		server.stop();
	}

	private static void print(View view, String indent) {
		// Only views with an id or text are printed, but every group is still walked, so the named
		// children of an unnamed container still appear, indented one level deeper for each
		// ancestor.
		if (view.getId() != View.NO_ID || view instanceof TextView) {
			// The id is printed as its resource entry name, such as game1, rather than as its
			// integer.
			String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
