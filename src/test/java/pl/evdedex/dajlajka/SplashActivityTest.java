/*
 * Tests the splash screen. Its logo animates only while the window has focus. It fetches the image
 * list from the image server, stores the images with titles in the default locale's language,
 * records the total and opens the gallery. When the fetch fails, it shows a toast, hides its
 * progress bar and stays put. fetchList runs a splash against a started server and returns what
 * was stored; assertFetchError checks the failure outcome.
 */
package pl.evdedex.dajlajka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import imageserver.ImageServer;
import pl.evdedex.dajlajka.gallery.GalleryPreferences;
import pl.evdedex.dajlajka.gallery.db.Gallery;
import pl.evdedex.dajlajka.image.Image;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logoAnimatesOnlyWhileWindowHasFocus() {
		// setup runs the activity up to resume; focus is then changed by hand to drive the
		// animation.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AnimationDrawable logo = (AnimationDrawable) ((ImageView) splash.findViewById(R.id.splash_logo_image)).getDrawable();

		splash.onWindowFocusChanged(true);
		assertTrue(logo.isRunning());
		splash.onWindowFocusChanged(false);
		assertFalse(logo.isRunning());
	}

	@Test
	public void polishListIsStoredAndGalleryOpened() throws Exception {
		// The locale is set before the splash fetches, because it picks which title is stored; the
		// expected values come from stubs/images/items.json.
		Locale.setDefault(new Locale("pl", "PL"));
		Image[] images = fetchList(AppHost.startImageServer());

		assertEquals(4, images.length);
		assertEquals("102", images[0].getGlolId());
		assertEquals("Żółty i różowy", images[0].getTitle());
		assertEquals("http://images.example/gifs/102.gif", images[0].getGifUrl());
		// An entry that has only a Polish title is kept under the Polish locale.
		assertEquals("Tylko po polsku", images[2].getTitle());
	}

	@Test
	public void englishTitlesElsewhereAndEntryWithoutOneSkipped() throws Exception {
		Locale.setDefault(Locale.UK);
		Image[] images = fetchList(AppHost.startImageServer());

		// Under a UK locale, the entry with no English title is skipped, so three of the four are
		// stored.
		assertEquals(3, images.length);
		assertEquals("Yellow and pink", images[0].getTitle());
		// The stored title keeps its HTML markup; the gallery removes it when showing the title.
		assertEquals("Red <b>square</b>", images[2].getTitle());
	}

	@Test
	public void serverDownGivesConnectionErrorToast() throws Exception {
		// No server is running, so the splash can't connect.
		assertFetchError("Błąd połączenia. Upewnij się, że połączenie z Internetem jest aktywne.",
				Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	@Test
	public void emptyListGivesNoDataToast() throws Exception {
		// The server is given a list with no entries, which the splash reports with its no-data
		// toast instead of a connection error.
		File empty = folder.newFile("items.json");
		Files.write(empty.toPath(), "[]".getBytes());
		ImageServer server = AppHost.startImageServer(empty);
		try {
			assertFetchError("Nie udało się pobrać danych. Spróbuj ponownie później.",
					Robolectric.buildActivity(SplashActivity.class).setup().get());
		} finally {
			// Stopped in finally, so a failed assertion doesn't leave this server running into the
			// next test.
			server.stop();
		}
	}

	private static Image[] fetchList(ImageServer server) throws Exception {
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			AppHost.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent started = shadowOf(splash).getNextStartedActivity();

			assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
			assertTrue(splash.isFinishing());
			// Holds under both locales, so the total is the four entries on the server even when
			// only three are stored.
			assertEquals(Long.valueOf(4), new GalleryPreferences(splash).getImagesTotal());
			return Gallery.getAllImages(splash);
		} finally {
			server.stop();
		}
	}

	/**
	 * Waits for the first toast, then checks that the progress bar is gone and that no activity
	 * was started.
	 */
	private static void assertFetchError(String toast, SplashActivity splash) throws Exception {
		AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, splash.findViewById(R.id.splash_main_progress_bar).getVisibility());
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
	}
}
