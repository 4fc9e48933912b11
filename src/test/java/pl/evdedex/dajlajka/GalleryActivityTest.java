/*
 * Tests GalleryActivity over the four images that AppHost stores. GalleryHost.startGallery starts
 * the image server and waits until page 0 shows its play button before a test goes on. The pager,
 * its pages, the social popup, the update dialog and the registered receivers are read through
 * Robolectric shadows, and Flurry and analytics events are counted in the lines logged under their
 * tags. Some tests replace the inherited controller, and GalleryHost's teardown destroys whichever
 * controller is current.
 */
package pl.evdedex.dajlajka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.evdedex.dajlajka.gallery.db.Gallery;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends GalleryHost {
	@Test
	public void pagesNewestFirstWithTitleAndPictureAndSwipesCountedAndKept() throws Exception {
		GalleryActivity gallery = startGallery();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_images_pager);
		View page = AppHost.page(gallery, 0).getView();

		// One page per stored image, newest first: page 0 is image 104, and its stored title
		// "Obrazek <b>104</b>" is shown without the markup.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Obrazek 104", ((TextView) page.findViewById(R.id.image_title)).getText().toString());
		assertTrue(((ImageView) page.findViewById(R.id.gallery_image)).getDrawable() instanceof BitmapDrawable);

		// Counted before and after the swipe, because starting up may already have logged page
		// views; one swipe must add exactly one.
		long views = AppHost.logged("FlurryAgent", "page view");
		pager.setCurrentItem(2);
		assertEquals(views + 1, AppHost.logged("FlurryAgent", "page view"));

		// recreate makes a new activity, so the pager is looked up again, and it must come back on
		// page 2.
		controller.recreate();
		pager = (ViewPager) controller.get().findViewById(R.id.gallery_images_pager);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void lowMemoryClearsLoadedPictures() throws Exception {
		GalleryActivity gallery = startGallery();
		// startGallery waited until page 0 loaded, so the newest image's picture is already in
		// AQuery's memory cache.
		String picture = Gallery.getAllImages(context)[0].getImageUrl();
		assertNotNull(BitmapAjaxCallback.getMemoryCached(picture, 0));

		// It is the application's onLowMemory, not the activity's, that empties the cache.
		gallery.getApplication().onLowMemory();

		assertNull(BitmapAjaxCallback.getMemoryCached(picture, 0));
	}

	@Test
	public void backWithoutAnimationFinishes() throws Exception {
		GalleryActivity gallery = startGallery();

		// With no GIF playing, back finishes the gallery; GifFragmentTest shows that back during
		// playback does not.
		gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void socialPopupShowsTogglesAndReturnsAfterConfigurationChange() throws Exception {
		GalleryActivity gallery = startGallery();
		// Right after start there is no popup; it appears only once 500 ms of looper time have
		// passed.
		assertNull(shadowOf(gallery.getApplication()).getLatestPopupWindow());
		AppHost.advance(500);
		PopupWindow popup = shadowOf(gallery.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup is half the display width, so on a display 480 px wide it is 240 px.
		assertEquals(gallery.getWindowManager().getDefaultDisplay().getWidth() / 2, popup.getWidth());

		// Each tap on page 0 toggles the popup; showing it again makes a new window, which is why
		// the latest popup is fetched again.
		tapPage(gallery);
		assertFalse(popup.isShowing());
		tapPage(gallery);
		popup = shadowOf(gallery.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		// A configuration change hides the old window and shows a new one.
		controller.configurationChange(new Configuration(gallery.getResources().getConfiguration()));
		assertFalse(popup.isShowing());
		popup = shadowOf(gallery.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		popup.getContentView().findViewById(R.id.shareButton).performClick();
		// Only this one click has logged the share event so far, so the count is exactly 1.
		assertEquals(1, AppHost.logged("FlurryAgent", "share_on_facebook_button_clicked"));
	}

	@Test
	public void updateDialogOnlyAfterUpdateFromOldVersion() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		startGallery();
		AppHost.advance(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Even 1000 ms after a fresh start there is no dialog, and the stored version code is set
		// to 3.
		assertEquals(3, settings.getInt(GLOLApplication.GLOL_VERSION_CODE_TAG, -1));

		controller.pause().stop().destroy();
		// Storing 2 makes this start look like an update from an older version; the new controller
		// replaces the destroyed one, so teardown destroys the new one.
		settings.edit().putInt(GLOLApplication.GLOL_VERSION_CODE_TAG, 2).commit();
		controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		// The dialog is not shown during setup, only after the looper has run for 1000 ms.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppHost.advance(1000);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.update_dialog_title), shadowOf(dialog).getTitle().toString());
		// Once the dialog has been shown, the stored version code is 3 again, so it will not be
		// shown on the next start.
		assertEquals(3, settings.getInt(GLOLApplication.GLOL_VERSION_CODE_TAG, -1));
	}

	@Test
	public void firstConnectedBroadcastReloadsPicturesAndUnregisters() throws Exception {
		// No server has been started, so loading fails: a no-connection toast appears, page 0
		// shows no play button, and exactly one connection receiver is registered.
		controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		GalleryActivity gallery = controller.get();
		AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.playShown(gallery, 0));
		assertEquals(1, receivers(gallery));

		server = AppHost.startImageServer();
		// Once the server is running, a connectivity broadcast makes the gallery load pages 0 and
		// 1.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.runUntil(() -> AppHost.playShown(gallery, 0) && AppHost.playShown(gallery, 1));

		// After the broadcast that led to a reload, the receiver is no longer registered.
		assertEquals(0, receivers(gallery));
	}

	@Test
	public void orientationSentOnStartAndOnChange() throws Exception {
		GalleryActivity gallery = startGallery();
		assertEquals(1, AppHost.logged("GAV2", "event orientation/start/portrait"));

		// The landscape qualifier must be set before the configuration change, so that the change
		// event reports landscape.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(gallery.getResources().getConfiguration());

		assertEquals(1, AppHost.logged("GAV2", "event orientation/change/landscape"));
	}

	/**
	 * The click goes to the parent of the picture view, because that is the view whose tap toggles
	 * the popup.
	 */
	private static void tapPage(GalleryActivity gallery) {
		((View) AppHost.page(gallery, 0).getView().findViewById(R.id.gallery_image).getParent()).performClick();
	}

	/**
	 * Counts only the registered receivers of the gallery's ConnectionChangeReceiver type.
	 */
	private long receivers(GalleryActivity gallery) {
		return shadowOf(gallery.getApplication()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.broadcastReceiver instanceof GalleryActivity.ConnectionChangeReceiver).count();
	}
}
