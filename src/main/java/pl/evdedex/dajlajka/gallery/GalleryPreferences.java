/*
 * Reads and writes typed values in the app's default shared preferences through the given
 * activity's application context, with only the image total exposed outside the class. Getters
 * return null when the key is absent or the activity is null, so a missing value differs from any
 * stored one. Setters write synchronously with commit and return the value passed in.
 */
package pl.evdedex.dajlajka.gallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class GalleryPreferences {
	private final Activity activity;

	public GalleryPreferences(Activity activity) {
		this.activity = activity;
	}

	/**
	 * contains is checked first so an absent key yields null rather than the fallback passed to
	 * getString.
	 */
	private String getStringPreference(String preferenceName) {
		final String value;
		if (null != activity) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			value = prefs.contains(preferenceName) ? prefs.getString(preferenceName, "") : null;
		} else {
			value = null;
		}
		return value;
	}

	private Boolean getBooleanPreference(String preferenceName) {
		final Boolean value;
		if (null != activity) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			// The TRUE fallback is never returned, because the key is known to exist at this
			// point.
			value = prefs.contains(preferenceName) ? prefs.getBoolean(preferenceName, Boolean.TRUE) : null;
		} else {
			value = null;
		}
		return value;
	}

	private Long getLongPreference(String preferenceName) {
		final Long value;
		if (null != activity) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			value = prefs.contains(preferenceName) ? prefs.getLong(preferenceName, 0) : null;
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * The value is returned even when no activity was present and nothing was stored.
	 */
	private String setStringPreference(String preferenceName, String preferenceValue) {
		if (null != activity) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			final Editor editor = prefs.edit();
			editor.putString(preferenceName, preferenceValue);
			editor.commit();
		}
		return preferenceValue;
	}

	private Boolean setBooleanPreference(String preferenceName, Boolean preferenceValue) {
		if (null != activity) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			final Editor editor = prefs.edit();
			editor.putBoolean(preferenceName, preferenceValue);
			editor.commit();
		}
		return preferenceValue;
	}

	private Long setLongPreference(String preferenceName, Long preferenceValue) {
		if (null != activity) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			final Editor editor = prefs.edit();
			editor.putLong(preferenceName, preferenceValue);
			editor.commit();
		}
		return preferenceValue;
	}
	/**
	 * Stored under the literal key string, which getImagesTotal must match exactly.
	 */
	public Long setImagesTotal(Long preferenceValue) {
		return setLongPreference("IMAGES_TOTAL_PREFERENCE_NAME", preferenceValue);
	}	
	public Long getImagesTotal() {
		return getLongPreference("IMAGES_TOTAL_PREFERENCE_NAME");
	}
}
