package pl.evdedex.dajlajka;

import android.app.Application;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;

import pl.evdedex.dajlajka.util.AnalyticsExceptionParser;

public class GLOLApplication extends Application {
	public static final String GLOL_VERSION_CODE_TAG = "versionCode";
	public static final int GLOL_UPDATE_VERSION = 3;

	// set android query params
	public void onCreate() {
		// set number of parallel android query network queries
		AjaxCallback.setNetworkLimit(6);

		// set maximum number of images stored in android query cache
		BitmapAjaxCallback.setIconCacheLimit(30);
		BitmapAjaxCallback.setCacheLimit(30);
		// Bitmaps larger than 360000 pixels (600x600) are not kept in memory, and the whole cache
		// holds at most 5000000 pixels, about 20 MB at 4 bytes per pixel.
		BitmapAjaxCallback.setPixelLimit(360000);
		BitmapAjaxCallback.setMaxPixelLimit(5000000);

		super.onCreate();
		
		// Init GoogleAnalytics on application start
		EasyTracker.getInstance().setContext(this);
		
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Only the handler EasyTracker installed gets the custom parser; any other default handler
		// is left as it is.
		if (handler != null && handler instanceof ExceptionReporter) {
			ExceptionReporter reporter = (ExceptionReporter) handler;
			reporter.setExceptionParser(new AnalyticsExceptionParser());
		}

	}

	@Override
	public void onLowMemory() {
		// clear image cache on low memory
		BitmapAjaxCallback.clearCache();
	}
}
