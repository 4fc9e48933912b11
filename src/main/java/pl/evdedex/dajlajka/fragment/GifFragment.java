/*
 * Shows one gallery entry as a static image with a title and a play button, and swaps in an
 * animated GIF when play is pressed. newInstance stores two URLs and a title in the arguments
 * bundle, onCreateView loads the static image and starts a 10 ms handler loop, and loadAnimation
 * downloads the GIF bytes, writes them to a cache file, decodes them and hands the drawable to the
 * loop through currDrawable. stopAnimation runs on pause, on a tap of the animation, on back and
 * on errors; it recycles that drawable and restores the static view. aq is set in onCreateView and
 * mApplication in onAttach, so refreshImage, onBackKeyDown and loadAnimation rely on both having
 * run.
 */
package pl.evdedex.dajlajka.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.droidtools.android.graphics.GifDrawable;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pl.evdedex.dajlajka.GLOLApplication;
import pl.evdedex.dajlajka.GalleryActivity;
import pl.evdedex.dajlajka.R;
import pl.evdedex.dajlajka.image.Image;

public class GifFragment extends Fragment {
	/**
	 * Time the current GIF started; the tick subtracts it so the frame level restarts at 0
	 * whenever a new drawable is set.
	 */
	private long startTime = 0;
	private Handler mHandler;
	private ImageView animatedImage;
	
	private Runnable mUpdateTimeTask;
	/**
	 * Decoded GIF being played, or null while only the static image shows; the tick reads it, and
	 * stopAnimation, onDestroy and the loader recycle it.
	 */
	private Drawable currDrawable;
	
	private AQuery aq;
	private GLOLApplication mApplication;
	private GalleryActivity mActivity;
	
	public GifFragment() {}

	/**
	 * The keys stored here must match those read back in loadStaticContent, refreshImage and
	 * loadAnimation.
	 */
	public static GifFragment newInstance(Image image) {
		GifFragment fragment = new GifFragment();

		Bundle args = new Bundle();
		args.putString("gifUrl", image.getGifUrl());
		args.putString("staticImageUrl", image.getImageUrl());
		args.putString("title", image.getTitle());
		fragment.setArguments(args);

		return fragment;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the host is a GalleryActivity running under a
		// GLOLApplication.
		this.mApplication = (GLOLApplication) activity.getApplication();
		this.mActivity = (GalleryActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_gallery_image, container,
				false);

		animatedImage = (ImageView) v.findViewById(R.id.animated_gif_image);

		aq = new AQuery(v);
		loadStaticContent();

		aq.id(v).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				mActivity.toggleSocialPopup();				
			}
		});
		mHandler = new Handler();
		// Advances the GIF frame through the drawable level every 10 ms
		mUpdateTimeTask = new Runnable() {
			public void run() {
				long millis = System.currentTimeMillis();
				// Example: 2345 ms after startTime gives level 234; the modulo wraps back to 0
				// every 100 seconds, keeping the level within 0 to 9999. The view is redrawn only
				// when setLevel reports a change.
				if (currDrawable != null && currDrawable.setLevel((int) (((millis - startTime)/10) % 10000))) {
					animatedImage.postInvalidate();
				}
				// Reschedules itself until onDestroyView or onDestroy removes it; onPause does not
				// stop it, it just ticks with no drawable.
				mHandler.postDelayed(this, 10);
			}
		};
		mHandler.post(mUpdateTimeTask);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAnimation();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		mHandler.removeCallbacks(mUpdateTimeTask);
		if(currDrawable != null){
			((GifDrawable) currDrawable).recycle();
		}
		currDrawable = null;
	}
	
	public void refreshImage(){
		// Reloads only while the static image is the one on screen, with memory and file caching
		// off so a fresh network copy is fetched.
		if (aq.id(R.id.gallery_image).getImageView().getVisibility() == View.VISIBLE) {
			String staticImageUrl = getArguments().getString("staticImageUrl");
			aq.id(R.id.gallery_image).progress(R.id.animated_gif_progress_bar).image(staticImageUrl, false, false, 0, R.drawable.fallback, new BitmapAjaxCallback(){
				@Override
				public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
					// The play button is offered only once the static image really loaded, not
					// after a network failure. This path sends no analytics event.
					if(AjaxStatus.NETWORK_ERROR != status.getCode()){
						aq.id(R.id.gallery_gif_play).visible().clicked(new OnClickListener() {							
							@Override
							public void onClick(View arg0) {
								loadAnimation();								
							}
						});
					}
				}
			});			
		}
	}

	private void loadStaticContent() {
		String staticImageUrl = getArguments().getString("staticImageUrl");
		String title = getArguments().getString("title");

		aq.id(R.id.image_title).text(Html.fromHtml(title));
		
		// The play button stays hidden until the image callback decides whether to offer it.
		aq.id(R.id.gallery_gif_play).invisible();
		// Memory and file caching are both on here, unlike in refreshImage.
		aq.id(R.id.gallery_image).progress(R.id.animated_gif_progress_bar).image(staticImageUrl, true, true, 0, R.drawable.fallback, new BitmapAjaxCallback() {
			@Override
			public void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				iv.setImageBitmap(bm);
				if (AjaxStatus.NETWORK_ERROR != status.getCode()) {					
					aq.id(R.id.gallery_gif_play).visible().clicked(new OnClickListener() {			
						@Override
						public void onClick(View arg0) {
							FlurryAgent.logEvent("gif_play_clicked");
							EasyTracker.getTracker().trackEvent(
									"navigation",
									"gif_play_clicked",
									"gif_play_clicked", null);
							loadAnimation();
						}
					});
				} else {

					// On a network error the user is told and the activity is asked to watch for
					// connectivity; getActivity returns null once the fragment is detached, hence
					// the check.
					GalleryActivity parent = (GalleryActivity) getActivity();
					if (parent != null) {
						try {
							Toast.makeText(parent,
									R.string.no_internet_connection,
									Toast.LENGTH_LONG).show();
							parent.registerConnectionChangeReceiver();
						} catch (Exception e) {

						}
					}

				}
			}
		});
	}

	/**
	 * Recycles the drawable before the ImageView drops it, then removes the tap handler from the
	 * animation view. A second call finds currDrawable null and only re-applies the visibility
	 * changes.
	 */
	private void stopAnimation() {
		aq.id(R.id.gallery_gif_play).visible();
		aq.id(R.id.image_title).visible();
		aq.id(R.id.animated_gif_progress_bar).gone();
		aq.id(R.id.animated_gif_image).gone();
		if(currDrawable != null){
			((GifDrawable) currDrawable).recycle();
		}
		currDrawable = null;
		animatedImage.setImageDrawable(currDrawable);
		aq.id(R.id.gallery_image).visible();
		aq.id(R.id.animated_gif_image).clicked(null);
	}

	private void loadAnimation() {
		aq.id(R.id.animated_gif_progress_bar).visible();
		aq.id(R.id.gallery_gif_play).gone();
		
		String gifUrl = getArguments().getString("gifUrl");
		// 30 * 60 * 1000 = 1,800,000 ms, so AQuery may serve a cached response younger than 30
		// minutes instead of downloading again.
		long expire = 30*60*1000;
		
		aq.ajax(gifUrl, byte[].class,expire,  new AjaxCallback<byte[]>() {
				
				@Override
				public void callback(String url, final byte[] gifData, AjaxStatus status) {
					// A download that ends after the fragment paused or left is dropped; onPause
					// already showed the static image again.
					if (!isResumed()) return;
					if (status.getCode() != AjaxStatus.NETWORK_ERROR && gifData != null) {						
						aq.id(R.id.gallery_image).gone();
						aq.id(R.id.animated_gif_image).visible();
						aq.id(R.id.image_title).gone();
						
						// The bytes go to a file because GifDrawable is decoded from a path; the
						// name comes from getCacheFile, so the same URL always maps to the same
						// file and overwrites it.
						File gifCacheDir = new File(mApplication.getCacheDir(), "glolimages");
						gifCacheDir.mkdirs();
						File cacheFile = GifFragment.getCacheFile(gifCacheDir, url);
						
						try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile))) {
						 	bos.write(gifData);
					        bos.flush();
					        bos.close();
						
							final GifDrawable finalDrawable = GifDrawable.gifFromFile(getResources(), cacheFile.getPath());
							
							 // The swap runs on the handler's thread, the same one the tick uses,
							 // and any earlier drawable is recycled before being replaced.
							 mHandler.post(new Runnable(){
								 @Override
								public void run() {
									if ( finalDrawable != null) {
									    if(currDrawable != null){
									    	((GifDrawable) currDrawable).recycle();
									    }
										currDrawable = finalDrawable;									
										animatedImage.setImageDrawable(finalDrawable);
										startTime = System.currentTimeMillis();
										
										aq.id(R.id.animated_gif_progress_bar).gone();
									} else {
										Toast.makeText(mApplication, R.string.image_error, Toast.LENGTH_LONG).show();
										stopAnimation();							
									}								
								}				
							});

							// Tapping the animation returns to the static image.
							aq.id(R.id.animated_gif_image).clicked(new OnClickListener() {		
								@Override
								public void onClick(View v) {
									stopAnimation();
								}
							});
						} catch (Exception e){
							e.printStackTrace();
							Toast.makeText(mApplication, R.string.image_error, Toast.LENGTH_LONG).show();
							stopAnimation();
						}
					} else {
						// An HTTP error such as 404 brings no data.
						Toast.makeText(mApplication, status.getCode() == AjaxStatus.NETWORK_ERROR ? R.string.no_internet_connection : R.string.image_error, Toast.LENGTH_LONG).show();
						stopAnimation();
					}
				}
		});		
	}
	
	/**
	 * Example: a null url gives null, "/tmp/a.gif" is taken as a local path and returned as is,
	 * and any other url maps to cacheDir plus a name derived from its MD5 digest.
	 */
	public static File getCacheFile(File cacheDir, String url) {
		String cacheName = null;
		
		if (url == null) return null;
		if (url.startsWith(File.separator)) { return new File(url); }
		
		cacheName = getCacheFileName(url);
		
		return makeCacheFile(cacheDir, cacheName);
	}
	
	private static String getCacheFileName(String url) {
		return getMD5Hex(url);		
	}

	private static File makeCacheFile(File dir, String name) {
		return new File(dir, name);
	}

	/**
	 * The 16-byte digest is read as a signed number, made non-negative and printed in base 36, so
	 * the name holds only digits and lowercase letters.
	 */
	private static String getMD5Hex(String string) {
		byte[] md5 = getMD5(string.getBytes());
		BigInteger bi = new BigInteger(md5).abs();
		return bi.toString(36);
	}

	private static byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			hash = md.digest();
		} catch (NoSuchAlgorithmException e) {
			AQUtility.report(e);
		}
		return hash;
	}

	/**
	 * Returns true only when the animation was showing and has now been stopped; on false the
	 * caller should let the back key act normally.
	 */
	public boolean onBackKeyDown() {
		boolean backKeyHandled = false;
		if(aq.id(R.id.animated_gif_image).getImageView().getVisibility() == View.VISIBLE){
			stopAnimation();			
			backKeyHandled = true;			
		}
		return backKeyHandled;		
	}
}
