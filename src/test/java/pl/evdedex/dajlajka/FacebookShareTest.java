/*
 * Tests sharing the current picture on Facebook from the gallery's social popup, and each test
 * starts with no active session. startWithPopup starts the gallery through GalleryHost and lets
 * 500 ms of main-looper time pass so the popup appears, then keeps the popup's content view. share
 * clicks its share button and waits for the toast. Outcomes are read from the latest toast, from
 * the lines logged under the "Facebook" tag, or from the activity the gallery starts for result
 * when the Facebook app is installed.
 */
package pl.evdedex.dajlajka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.evdedex.dajlajka.gallery.db.Gallery;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest extends GalleryHost {
	private static final String SHARED = "Obrazek został opublikowany na Twoim Facebooku!";
	/**
	 * Content view of the latest popup, set by startWithPopup; share reads it, so it needs
	 * startWithPopup to have run first.
	 */
	private View popup;

	/**
	 * With no active session, every share has to sign in first, which the sign-in and cancel tests
	 * rely on.
	 */
	@Before
	public void signedOut() {
		Session.setActiveSession(null);
	}

	/**
	 * The toasts argument is the total number of toasts shown so far in the test, not the number
	 * this share adds, so a second share in a row passes 2.
	 */
	private void share(int toasts) throws Exception {
		popup.findViewById(R.id.shareButton).performClick();
		// Checked straight after the click, before the looper runs, so the click itself must show
		// the progress indicator.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.facebook_share_progress).getVisibility());
		// runUntil throws an AssertionError after 10 s if the toast count never reaches the
		// expected total.
		AppHost.runUntil(() -> ShadowToast.shownToastCount() == toasts);
		assertEquals(View.GONE, popup.findViewById(R.id.facebook_share_progress).getVisibility());
	}

	private GalleryActivity startWithPopup() throws Exception {
		GalleryActivity gallery = startGallery();
		// The popup appears only after this much looper time; with less, getLatestPopupWindow
		// gives null and the next line fails.
		AppHost.advance(500);
		popup = shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView();
		return gallery;
	}

	@Test
	public void withoutFacebookAppSignsInAndPostsLinkAndPicture() throws Exception {
		startWithPopup();
		share(1);

		assertEquals(SHARED, ShadowToast.getTextOfLatestToast());
		// The link and the picture both come from the first stored image, which is 104, the
		// newest, so the posted picture is that image's URL; the count must be exactly one post.
		assertEquals(1, AppHost.logged("Facebook", "posted to me/feed: link=http://glol.example/item/104.html picture="
				+ Gallery.getAllImages(context)[0].getImageUrl()));
	}

	@Test
	public void cancelledSignInGivesToast() throws Exception {
		startWithPopup();
		// Set after the popup is up, so the sign-in that the share click starts is the one
		// cancelled, and the toast that follows is the sign-in failure.
		Session.cancelNextLogin();
		share(1);

		assertEquals("Nie udało się zalogować do Facebooka. Spróbuj ponownie.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void samePictureTwiceInARowFailsAndIsNotPostedLater() throws Exception {
		GalleryActivity gallery = startWithPopup();
		share(1);
		assertEquals(SHARED, ShadowToast.getTextOfLatestToast());
		// Sharing the same picture again, with the first toast still counted, must give the
		// publish failure.
		share(2);
		assertEquals("Nie udało się opublikować obrazka na Facebooku.", ShadowToast.getTextOfLatestToast());

		// A later sign-in leaves the failed share alone: it asks for no publish permission.
		Session session = Session.openActiveSession(gallery, true, null);
		AppHost.runUntil(session::isOpened);

		assertEquals(SessionState.OPENED, session.getState());
	}

	@Test
	public void popupHiddenWhileSharingStillGivesToast() throws Exception {
		GalleryActivity gallery = startWithPopup();
		// The popup is hidden right after the click, before the looper runs, and the cancelled
		// sign-in must still give its toast.
		Session.cancelNextLogin();
		popup.findViewById(R.id.shareButton).performClick();
		gallery.toggleSocialPopup();
		AppHost.runUntil(() -> ShadowToast.shownToastCount() == 1);

		// Showing the popup again makes a new window, so the share button is looked up in the
		// latest one, not in the old popup field; this share is not cancelled and succeeds.
		gallery.toggleSocialPopup();
		shadowOf(gallery.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shareButton).performClick();
		gallery.toggleSocialPopup();
		AppHost.runUntil(() -> ShadowToast.shownToastCount() == 2);

		assertEquals(SHARED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noPictureGivesFailureToast() throws Exception {
		// Called directly with no picture; the toast is checked without running the looper, so the
		// failure is reported at once.
		startWithPopup().shareImageOnFacebook(null);

		assertEquals("Nie udało się opublikować obrazka na Facebooku.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withFacebookAppPresentsItsShareDialog() throws Exception {
		// The package is installed before the gallery starts, so it is already present whenever
		// the app checks for the Facebook app.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(context.getPackageManager()).installPackage(facebook);
		GalleryActivity gallery = startWithPopup();

		popup.findViewById(R.id.shareButton).performClick();

		// No waiting here: the click itself starts the Facebook app's share dialog, with the
		// newest image's link and picture as extras.
		Intent dialog = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", dialog.getPackage());
		assertEquals("http://glol.example/item/104.html", dialog.getStringExtra("link"));
		assertEquals(Gallery.getAllImages(context)[0].getImageUrl(), dialog.getStringExtra("picture"));
	}
}
