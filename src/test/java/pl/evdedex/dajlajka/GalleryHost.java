package pl.evdedex.dajlajka;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import imageserver.ImageServer;

/** The gallery started as the splash starts it, over the stored images and the image server. */
public abstract class GalleryHost {
	protected final Context context = RuntimeEnvironment.getApplication();
	protected ImageServer server;
	protected ActivityController<GalleryActivity> controller;

	@Before
	public void storeImages() {
		AppHost.storeImages();
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the server and the gallery, and waits until the first picture has loaded. */
	protected GalleryActivity startGallery() throws Exception {
		server = AppHost.startImageServer();
		controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		GalleryActivity gallery = controller.get();
		AppHost.runUntil(() -> AppHost.playShown(gallery, 0));
		return gallery;
	}
}
