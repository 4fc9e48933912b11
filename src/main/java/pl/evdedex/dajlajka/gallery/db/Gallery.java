/*
 * Stores gallery images in a local SQLite table and reads them back through three static entry
 * points. Each entry point builds a throwaway Gallery whose constructor opens a writable database
 * through the nested helper, runs one private insert or select, and closes the database in a
 * finally block, so one instance serves one call. The helper creates the images table keyed by
 * glol_id. When the stored schema version is older than DATABASE_VERSION, it saves the old version
 * to default shared preferences and recreates the table empty.
 */
package pl.evdedex.dajlajka.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import pl.evdedex.dajlajka.image.Image;

public class Gallery {

    private static final String DATABASE_NAME = "dajlajka.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops every stored image.
     */
    private static final int DATABASE_VERSION = 4;

    private final Context context;
    private final SQLiteDatabase database;

    private Gallery(Context context) {
        this.context = context;
        database = openDatabase();
    }

    private SQLiteDatabase openDatabase() {
        GLOLSQLiteDatabaseHelper databaseHelper = new GLOLSQLiteDatabaseHelper(context);
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Uses SQL replace, so a row with the same glol_id is overwritten rather than duplicated; the
     * image id is never stored.
     */
    private void insertImageToDatabase(Image image) {
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("glol_id", image.getGlolId());
            values.put("url", image.getImageUrl());
            values.put("gif_url", image.getGifUrl());
            values.put("date", image.getDate());
            values.put("title", image.getTitle());

            database.replace("images", null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The database is closed here, so a Gallery must not be used again after this call.
            database.close();
        }
    }

    public static void storeImage(Context context, Image image){
        Gallery galleryDatabase = new Gallery(context);
        galleryDatabase.insertImageToDatabase(image);
    }

    /**
     * All rows go in one transaction, so if any replace throws, endTransaction runs without
     * setTransactionSuccessful and none of the rows are kept; an empty list commits an empty
     * transaction.
     */
    private void insertImagesToDatabase(List<Image> images) {
        // Synchronous writes are relaxed and locking is disabled only for this batch; the finally
        // block restores both before closing.
        database.execSQL("PRAGMA synchronous=OFF");
        database.setLockingEnabled(false);
        database.beginTransaction();

        try {
            for (Image image : images) {
                ContentValues values = new ContentValues();
                values.put("glol_id", image.getGlolId());
                values.put("url", image.getImageUrl());
                values.put("gif_url", image.getGifUrl());
                values.put("date", image.getDate());
                values.put("title", image.getTitle());

                database.replace("images", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.setLockingEnabled(true);
            database.execSQL("PRAGMA synchronous=NORMAL");
            database.close();
        }
    }

    public static void storeImages(Context context, List<Image> images){
        Gallery galleryDatabase = new Gallery(context);
        galleryDatabase.insertImagesToDatabase(images);
    }

    private Image[] selectAllImagesFromDatabase(){
        // Newest dates come first, and equal dates are ordered by glol_id as text; the column
        // indexes below rely on the CREATE TABLE order glol_id, url, gif_url, date, title.
        Cursor cursor = database.rawQuery("SELECT  * FROM images ORDER BY date DESC, glol_id ASC", null);

        try {
            if (cursor.moveToFirst()) {
                List<Image> imagesList = new ArrayList<Image>();
                do {
                    String glolId = cursor.getString(0);
                    String imageUrl = cursor.getString(1);
                    String gifUrl = cursor.getString(2);
                    Long date = cursor.getLong(3);
                    String title = cursor.getString(4);

                    // The id is null because the table has no id column.
                    Image image = new Image(null, glolId, imageUrl, gifUrl, date, title);

                    imagesList.add(image);
                } while (cursor.moveToNext());

                return imagesList.toArray(new Image[0]);
            }
        } finally {
            cursor.close();
            database.close();
        }

        // Reached only when the table has no rows, giving an empty array rather than null.
        return new Image[0];
    }

    public static Image[] getAllImages(Context context) {
        Gallery galleryDatabase = new Gallery(context);
        return galleryDatabase.selectAllImagesFromDatabase();
    }

    private static class GLOLSQLiteDatabaseHelper extends SQLiteOpenHelper {

        private Context mContext;

        GLOLSQLiteDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE images ( glol_id TEXT PRIMARY KEY, url TEXT, gif_url TEXT, date INTEGER, title TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            // The old version is written synchronously before the table is dropped; for example,
            // upgrading from 3 to 4 stores 3 under versionCode.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("versionCode", oldVersion);
            editor.commit();

            database.execSQL("DROP TABLE IF EXISTS images");
            onCreate(database);
        }
    }

}
