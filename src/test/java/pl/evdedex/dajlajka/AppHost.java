package pl.evdedex.dajlajka;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import imageserver.ImageServer;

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
}
