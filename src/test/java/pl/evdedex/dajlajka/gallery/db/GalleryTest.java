/*
 * Tests Gallery's image storage against a Robolectric application context. The tests check three
 * things: rows with the same first id are replaced, reads come back ordered by date, and a
 * database left at schema version 2 comes back empty with version 2 recorded in the default shared
 * preferences.
 */
package pl.evdedex.dajlajka.gallery.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pl.evdedex.dajlajka.image.Image;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void storedImagesComeBackNewestFirstWithRowsReplacedByGlolId() {
		Gallery.storeImages(context, Arrays.asList(
				new Image(null, "1", "u1", "g1", 100L, "old"),
				new Image(null, "2", "u2", "g2", 300L, "newest")));
		// The id "1" matches the first stored image, so this row replaces it rather than adding a
		// third one.
		Gallery.storeImage(context, new Image(null, "1", "u1b", "g1b", 200L, "replaced"));

		Image[] images = Gallery.getAllImages(context);

		// Two rows, not three, show that the replacement worked. The expected order, date 300
		// before 200, shows that newest comes first whatever the insert order.
		assertEquals(2, images.length);
		assertEquals(new Image(null, "2", "u2", "g2", 300L, "newest"), images[0]);
		assertEquals(new Image(null, "1", "u1b", "g1b", 200L, "replaced"), images[1]);
	}

	@Test
	public void emptyTableGivesEmptyArray() {
		assertEquals(0, Gallery.getAllImages(context).length);
	}

	@Test
	public void schemaUpgradeDropsImagesAndKeepsOldVersion() {
		// Builds a database with the same name at version 2 and one row, so that Gallery later
		// opens an existing file of an older schema.
		SQLiteOpenHelper oldSchema = new SQLiteOpenHelper(context, "dajlajka.db", null, 2) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				database.execSQL("CREATE TABLE images ( glol_id TEXT PRIMARY KEY, url TEXT, gif_url TEXT, date INTEGER, title TEXT)");
				database.execSQL("INSERT INTO images VALUES ('1', 'u', 'g', 1, 't')");
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}
		};
		// Opening the database for writing is what runs onCreate and writes the file. Closing it
		// releases the database before Gallery opens it.
		oldSchema.getWritableDatabase().close();

		// The row inserted above is expected to be gone after Gallery opens the database.
		assertEquals(0, Gallery.getAllImages(context).length);
		// The -1 default makes this fail if Gallery stored no versionCode at all.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("versionCode", -1));
	}
}
