/*
 * Checks that GalleryPreferences has no images total until one is set, and that a value set
 * through one instance is read back by a new instance on the same activity, so the value is stored
 * outside the object.
 */
package pl.evdedex.dajlajka.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryPreferencesTest {

	@Test
	public void imagesTotalIsNullUntilStoredThenKept() {
		// The activity is only built, not set up, which is enough to serve as the preferences'
		// context.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		assertNull(new GalleryPreferences(activity).getImagesTotal());

		new GalleryPreferences(activity).setImagesTotal(7L);

		assertEquals(Long.valueOf(7L), new GalleryPreferences(activity).getImagesTotal());
	}
}
