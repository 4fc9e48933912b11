package pl.evdedex.dajlajka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import imageserver.ImageServer;
import pl.evdedex.dajlajka.fragment.GifFragment;
import pl.evdedex.dajlajka.fragment.adapter.GifFragmentAdapter;
import pl.evdedex.dajlajka.gallery.db.Gallery;
import pl.evdedex.dajlajka.image.Image;

/** The host's part shared by the start and the tests: the image server and the main looper. */
public final class AppHost {
	private AppHost() {}

	public static ImageServer startImageServer(File items) throws Exception {
		ImageServer server = new ImageServer(items);
		server.start();
		return server;
	}

	public static ImageServer startImageServer() throws Exception {
		return startImageServer(new File("stubs/images/items.json"));
	}

	/** Runs the main looper, letting the app's worker threads answer, until done or 10 s. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Stores four images on the image server stand-in, 104 newest, as the splash stores them. Their
	 * URLs carry a new query each time, so no earlier test's cached download answers for them.
	 */
	public static void storeImages() {
		List<Image> images = new ArrayList<Image>();
		long mark = System.nanoTime();
		for (int id = 101; id <= 104; id++) {
			images.add(new Image(null, String.valueOf(id), "http://images.example/pictures/" + id + ".png?" + mark,
					"http://images.example/gifs/" + id + ".gif?" + mark, (long) id, "Obrazek <b>" + id + "</b>"));
		}
		Gallery.storeImages(RuntimeEnvironment.getApplication(), images);
	}

	/** The page that the gallery's pager holds at that position. */
	public static GifFragment page(Activity gallery, int position) {
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_images_pager);
		return (GifFragment) ((GifFragmentAdapter) pager.getAdapter()).getFragmentAt(pager, position);
	}

	public static boolean playShown(Activity gallery, int position) {
		GifFragment page = page(gallery, position);
		return page != null && page.getView().findViewById(R.id.gallery_gif_play).getVisibility() == View.VISIBLE;
	}

	/** How many of the tag's log lines contain the text. */
	public static long logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
	}
}
