/*
 * Shows an animated splash screen while it downloads the image list as a JSON array, then saves
 * the parsed images and opens the gallery. onCreate starts the request through the AQuery helper.
 * On failure its callback logs the error, shows a toast and hides the progress bar; on success it
 * stores the entry count in the gallery preferences and parses the entries on a new thread. That
 * thread saves the images through Gallery and then, unless the activity is finishing, starts
 * GalleryActivity and closes the splash. onStart and onStop open and close the Flurry and
 * EasyTracker sessions as a pair.
 */
package pl.evdedex.dajlajka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.evdedex.dajlajka.gallery.GalleryPreferences;
import pl.evdedex.dajlajka.gallery.db.Gallery;
import pl.evdedex.dajlajka.image.Image;
import pl.evdedex.dajlajka.util.DeviceLanguage;

public class SplashActivity extends Activity {

    private static final String IMAGE_LIST_JSON_URL = "http://images.example/api/index.php?sig=YOUR_API_SIGNATURE&limit=1000&lite=1";

    /**
     * Shared with the request callback, which takes its context for toasts and hides the progress
     * bar through it.
     */
    private AQuery aq;
    /**
     * Read on the parsing thread to choose between the Polish and the English title of each entry.
     */
    private DeviceLanguage deviceLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.logEvent("start");
        EasyTracker.getTracker().trackEvent("application", "start", "splash_screen", null);

        this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        setContentView(R.layout.activity_splash);

        final GalleryPreferences preferences = new GalleryPreferences(this);
        aq = new AQuery(this);
        // The request is asynchronous, so onCreate returns before any image data has arrived.
        loadImages(preferences);
        deviceLanguage = new DeviceLanguage();
        deviceLanguage.checkLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogLevel(Log.DEBUG);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_application_key));
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // The logo drawable must be an AnimationDrawable or this cast throws; the animation runs
        // only while the window has focus.
        AnimationDrawable loadingAnimation =((AnimationDrawable)((ImageView)findViewById(R.id.splash_logo_image)).getDrawable());
        if(hasFocus){
            loadingAnimation.start();
        }else{
            loadingAnimation.stop();
        }
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the sessions opened in onStart, keeping each start paired with a stop.
        FlurryAgent.onEndSession(this);
        EasyTracker.getInstance().activityStop(this);
    }

    private void loadImages(final GalleryPreferences preferences) {
        // The third argument, 1, is AQuery's cache expiry in milliseconds, so almost any cached
        // copy of the list counts as stale.
        aq.ajax(IMAGE_LIST_JSON_URL, JSONArray.class, 1, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray jsonArray, AjaxStatus status) {
                // A network error is checked first; any other status with a null or empty array
                // falls into the second branch.
                if (AjaxStatus.NETWORK_ERROR == status.getCode()) {
                    logFetchError(
                            aq.getContext(),
                            "Could not get image list (status code: " + status.getCode() + ")",
                            "Błąd połączenia. Upewnij się, że połączenie z Internetem jest aktywne."
                    );
                } else if ((jsonArray == null) || (jsonArray.length() == 0)) {
                    logFetchError(
                            aq.getContext(),
                            "Could not get image list (API returned empty JSON array)",
                            "Nie udało się pobrać danych. Spróbuj ponownie później."
                    );
                } else {
                    // Stores the raw array length, so entries later skipped for bad JSON or a
                    // missing English title still count toward the total.
                    preferences.setImagesTotal((long) jsonArray.length());
                    loadImages(jsonArray);
                }
            }

            private void logFetchError(Context context, String logMessage, String toastMessage) {
                Log.e("IMAGE_LIST", logMessage);
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                aq.id(R.id.splash_main_progress_bar).gone();
            }

            private void loadImages(final JSONArray jsonArray) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread because parsing up to 1000 entries and writing
                        // them to storage could stall the splash animation.
                        List<Image> images = new ArrayList<Image>(jsonArray.length());
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject imageJson = jsonArray.getJSONObject(i);
                                    String dajlajkaId = imageJson.getString("id");
                                    String imageUrl = imageJson.getString("iU");
                                    String gifUrl;
                                    // getString throws when a key is absent, so an entry without
                                    // "iG" goes to the catch below and is skipped, while an empty
                                    // "iG" becomes "".
                                    if (!TextUtils.isEmpty(imageJson.getString("iG")))
                                        gifUrl = imageJson.getString("iG");
                                    else gifUrl = "";
                                    Long date = imageJson.getLong("d");

                                    if (deviceLanguage.getIsPolish()){
                                        String title = imageJson.getString("t");

                                        Image image = new Image(null, dajlajkaId, imageUrl, gifUrl, date, title);
                                        images.add(image);
                                    } else {
                                        // Outside Polish, only entries whose English title is not
                                        // null are kept.
                                        String title = imageJson.getString("tE");

                                        if (title!=null){
                                            Image image = new Image(null, dajlajkaId, imageUrl, gifUrl, date, title);
                                            images.add(image);
                                        }
                                    }

                                    // Prefetch the first images into the cache
                                    if (i < 10) {
                                        new AQuery(getApplicationContext()).image(imageUrl);
                                    }
                                } catch (JSONException jsone) {
                                    // A malformed entry skips only itself; the loop goes on with
                                    // the next index.
                                    Log.w("IMAGE_LIST", "Could not parse image JSON (error: " + jsone.getMessage() + "). Skipping.");
                                }
                            }
                            // Saves every parsed image at once, after the loop, so the gallery
                            // starts with the full list.
                            Gallery.storeImages(getApplicationContext(), images);
                            // A splash that the user left with Back opens no gallery.
                            if (!isFinishing()) {
                                switchToGalleryActivity();
                            }
                        } catch (Exception e) {
                            // A failure here is only logged, so no gallery is opened and the
                            // splash stays on screen.
                            Log.e("IMAGE_LIST", "Could not get image list JSON (error: " + e.getMessage() + ")");
                        }
                    }
                }).start();
            }
        });
    }

    private void switchToGalleryActivity() {
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        startActivity(intent);
        // Finishing the splash keeps it off the back stack, so Back from the gallery does not
        // return here.
        finish();
    }
}
