/*
 * Runs the whole app as a JUnit test against the image server and prints each screen to standard
 * output. It takes the launcher activity from the package manager's launch intent, builds it with
 * that intent, waits until it starts another activity, and builds that one with the intent it
 * started. Before printing, each screen is allowed to settle. print writes the visible views that
 * have app ids, then the popup if one is showing and the latest toast. It asserts nothing, so it
 * fails only on a timeout or an exception.
 */
package pl.evdedex.dajlajka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import imageserver.ImageServer;

/**
 * The start: runs the app in Robolectric, its host, against the image server stand-in, from the
 * manifest's launcher activity, and prints what each screen shows. Run it with
 * mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		ImageServer server = AppHost.startImageServer();
		try {
			Application application = RuntimeEnvironment.getApplication();
			// The class comes from the launch intent's component name, so the run begins at
			// whatever activity is the launcher.
			Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// The activity is built with the launch intent, so it sees the intent it would get at
			// a real launch.
			Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
			print("Splash screen", splash);

			AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("splash finished: " + splash.isFinishing() + ", started " + next.getComponent().getClassName());
			Class<? extends Activity> galleryClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Built from the intent the splash started, so any extras the splash set reach the
			// gallery.
			Activity gallery = Robolectric.buildActivity(galleryClass, next).setup().get();
			AppHost.runUntil(() -> AppHost.playShown(gallery, 0));
			// The extra 1000 ms of looper time let the popup, shown after 500 ms, appear before
			// the gallery is printed.
			AppHost.advance(1000);
			print("Gallery", gallery);
		} finally {
			server.stop();
		}
	}

	private static void print(String screen, Activity activity) {
		System.out.println("=== " + screen + " (" + activity.getClass().getSimpleName() + ")");
		printView(activity.getWindow().getDecorView(), "  ");
		// The latest popup is tracked for the whole application, so it is printed only while it is
		// still showing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			System.out.println("  popup:");
			printView(popup.getContentView(), "    ");
		}
		// The toast count covers the whole run, so the gallery's printout can repeat a toast shown
		// on the splash screen.
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void printView(View view, String indent) {
		// A hidden view, or one with no visible area on screen, is skipped together with all of
		// its children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Only ids whose top byte is the app's resource package 0x7f get a line; framework views
		// such as the decor's are not printed, but their children are still walked.
		if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
			StringBuilder line = new StringBuilder(indent).append(view.getResources().getResourceEntryName(view.getId()))
					.append(" (").append(view.getClass().getSimpleName()).append(")");
			if (view instanceof TextView) {
				line.append(" \"").append(((TextView) view).getText()).append("\"");
			}
			if (view instanceof ImageView) {
				Drawable image = ((ImageView) view).getDrawable();
				line.append(image == null ? " no image" : " image " + describe(image));
			}
			System.out.println(line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children keep the same indent, so the output is a flat list of the app's views
				// in layout order.
				printView(group.getChildAt(i), indent);
			}
		}
	}

	private static String describe(Drawable image) {
		String size = image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight();
		// A bitmap drawable with a bitmap prints as "bitmap 320x240" for a 320 by 240 picture; any
		// other drawable prints its class name and its intrinsic size.
		if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null) {
			return "bitmap " + size;
		}
		return image.getClass().getSimpleName() + " " + size;
	}
}
