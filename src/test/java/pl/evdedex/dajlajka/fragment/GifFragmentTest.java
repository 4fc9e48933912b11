/*
 * Tests GIF playback on a gallery page, using native graphics so that decoded frames can be drawn
 * and their pixels read. play taps the play button and waits until a GifDrawable replaces the
 * still picture. assertShowsPicture checks the state after a tap, after back, or after a failed or
 * invalid download. centreColour draws the current frame to sample its middle pixel. Further tests
 * check that a page leaving the pager stops its frame task, and how getCacheFile names cache
 * files.
 */
package pl.evdedex.dajlajka.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.droidtools.android.graphics.GifDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;

import pl.evdedex.dajlajka.AppHost;
import pl.evdedex.dajlajka.GalleryActivity;
import pl.evdedex.dajlajka.GalleryHost;
import pl.evdedex.dajlajka.R;
import pl.evdedex.dajlajka.gallery.db.Gallery;
import pl.evdedex.dajlajka.image.Image;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifFragmentTest extends GalleryHost {

	/**
	 * Native graphics set up their JNI references on the first file decode; when that decode runs
	 * on AQuery's thread, it uses this thread's JNIEnv and the JVM aborts now and then. So this
	 * thread decodes first.
	 */
	@Before
	public void decodeOnMainThreadFirst() throws Exception {
		try (FileInputStream picture = new FileInputStream("stubs/images/101.png")) {
			// Only the decode itself matters here; the bitmap it returns is thrown away.
			BitmapFactory.decodeFileDescriptor(picture.getFD());
		}
	}

	@Test
	public void playedGifAnimatesUntilTapOrBack() throws Exception {
		GalleryActivity gallery = startGallery();
		View page = AppHost.page(gallery, 0).getView();
		ImageView animation = play(page);
		int firstColour = centreColour(animation.getDrawable());
		// Each turn moves looper time on by 10 ms and redraws the frame; the centre pixel changing
		// shows that the frames advance, and runUntil's 10 s limit bounds the wait.
		AppHost.runUntil(() -> {
			AppHost.advance(10);
			return centreColour(animation.getDrawable()) != firstColour;
		});

		// Tapping the animation stops it and brings the still picture back.
		animation.performClick();
		assertShowsPicture(page);

		play(page);
		// Back during playback only returns to the picture; the gallery keeps running.
		gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertShowsPicture(page);
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void failedDownloadGivesToastAndPicture() throws Exception {
		GalleryActivity gallery = startGallery();
		View page = AppHost.page(gallery, 0).getView();
		// The picture has already loaded, so only the GIF download fails; the server field is
		// cleared so teardown doesn't stop the server a second time.
		server.stop();
		server = null;

		page.findViewById(R.id.gallery_gif_play).performClick();
		AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(gallery.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertShowsPicture(page);
	}

	@Test
	public void fileThatIsNoGifGivesImageErrorToast() throws Exception {
		// The GIF URL differs from the picture's only by the path segment and still names a PNG
		// file. The query keeps an earlier test's cached download from answering.
		String picture = "http://images.example/pictures/101.png?" + System.nanoTime();
		playGivesImageError(picture, picture.replace("pictures", "gifs"));
	}

	@Test
	public void gifMissingOnServerGivesImageErrorToast() throws Exception {
		// No file of this name is on the server, so the GIF download gets nothing to play.
		playGivesImageError("http://images.example/pictures/101.png?" + System.nanoTime(), "http://images.example/gifs/none.gif");
	}

	@Test
	public void pageOutOfThePagerStopsItsFrameTask() throws Exception {
		GalleryActivity gallery = startGallery();
		GifFragment first = AppHost.page(gallery, 0);
		// The page's private handler and frame task are read by reflection, so the test can check
		// afterwards whether the task is still posted.
		Handler handler = ReflectionHelpers.getField(first, "mHandler");
		Runnable frameTask = ReflectionHelpers.getField(first, "mUpdateTimeTask");

		((ViewPager) gallery.findViewById(R.id.gallery_images_pager)).setCurrentItem(3, false);
		AppHost.advance(10);

		assertNull(first.getView());
		assertFalse(handler.hasCallbacks(frameTask));
	}

	private void playGivesImageError(String picture, String gif) throws Exception {
		// Its order value of 200 is above the 101 to 104 used by AppHost, so newest first puts it
		// on page 0, the page this helper taps.
		Gallery.storeImage(context, new Image(null, "105", picture, gif, 200L, "PNG"));
		GalleryActivity gallery = startGallery();
		View page = AppHost.page(gallery, 0).getView();

		page.findViewById(R.id.gallery_gif_play).performClick();
		AppHost.runUntil(() -> ShadowToast.shownToastCount() > 0);

		assertEquals(gallery.getString(R.string.image_error), ShadowToast.getTextOfLatestToast());
		assertShowsPicture(page);
	}

	@Test
	public void cacheFileNamedByUrl() {
		File dir = new File("cache");
		File file = GifFragment.getCacheFile(dir, "http://images.example/gifs/1.gif");

		assertNull(GifFragment.getCacheFile(dir, null));
		assertEquals(new File("/data/1.gif"), GifFragment.getCacheFile(dir, "/data/1.gif"));
		assertEquals(dir, file.getParentFile());
		assertEquals(file, GifFragment.getCacheFile(dir, "http://images.example/gifs/1.gif"));
		assertNotEquals(file, GifFragment.getCacheFile(dir, "http://images.example/gifs/2.gif"));
	}

	private static ImageView play(View page) throws InterruptedException {
		page.findViewById(R.id.gallery_gif_play).performClick();
		ImageView animation = (ImageView) page.findViewById(R.id.animated_gif_image);
		// Waiting for a GifDrawable means the download has been decoded before the visibilities
		// are checked.
		AppHost.runUntil(() -> animation.getDrawable() instanceof GifDrawable);
		assertEquals(View.VISIBLE, animation.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.gallery_image).getVisibility());
		return animation;
	}

	private static void assertShowsPicture(View page) {
		assertEquals(View.VISIBLE, page.findViewById(R.id.gallery_image).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.gallery_gif_play).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.animated_gif_image).getVisibility());
	}

	private static int centreColour(Drawable drawable) {
		// The bitmap has the frame's intrinsic size, so for a 100 by 80 frame the sampled pixel is
		// (50, 40).
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}
}
