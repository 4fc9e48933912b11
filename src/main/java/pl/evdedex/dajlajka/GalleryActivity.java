/*
 * Shows every image stored by Gallery as a swipeable pager of GifFragment pages and lets the user
 * share the shown image on Facebook. Sharing uses the native share dialog when it can be
 * presented; otherwise the image is kept as a pending share and the session callback drives login,
 * the publish-permission request and finally a feed post. A social popup, update notice and
 * analytics events are layered on the activity lifecycle, and each lifecycle call is also
 * forwarded to the Facebook UiLifecycleHelper. A one-shot connectivity receiver reloads the pages
 * around the current one once a network connection comes back.
 */
package pl.evdedex.dajlajka;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.evdedex.dajlajka.fragment.GifFragment;
import pl.evdedex.dajlajka.fragment.adapter.GifFragmentAdapter;
import pl.evdedex.dajlajka.gallery.db.Gallery;
import pl.evdedex.dajlajka.image.Image;
import pl.evdedex.dajlajka.util.SocialPopup;

/**
 * Its public methods onShareButtonClicked, toggleSocialPopup and the receiver methods are entry
 * points for other objects; onCreate must run first because they rely on images, viewPager and
 * socialPopup.
 */
public class GalleryActivity extends FragmentActivity {
	
	private ViewPager viewPager;
	private GifFragmentAdapter mGifFragmentAdapter;
	private List<Image> images;
	/**
	 * Index of the page last selected; restored from and written to the "currentIndex" bundle key
	 * so a rotation or process restart returns to the same image.
	 */
	private int currentIndex;
	private SocialPopup socialPopup;
	/**
	 * Request code matched in onActivityResult to clear isSharePopupVisible.
	 */
	private static final int SHARE_REQUEST_CODE = 1000;
	/**
	 * While true, toggleSocialPopup does nothing; only a result carrying SHARE_REQUEST_CODE resets
	 * it to false.
	 */
	private boolean isSharePopupVisible = false;
	/**
	 * Null whenever no receiver is registered; register and unregister use this to avoid a second
	 * registration or an unregister of nothing.
	 */
	private BroadcastReceiver connectionChangeReceiver;
	/**
	 * Decided once in onCreate and chooses between the native dialog path and the Graph API
	 * fallback for every share.
	 */
	private boolean nativeShareDialogEnabled;

	// Store on which image we would like to share
	private Image imageToShareOnFacebook;
	
	private UiLifecycleHelper uiHelper;
	private boolean hasFacebookPublishPermission;

	/**
	 * Given to UiLifecycleHelper so Facebook session state changes come back into
	 * onSessionStateChange.
	 */
	private final Session.StatusCallback callback =
			new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Checked before anything else so a later share knows whether the native Facebook app
		// dialog can be used.
		nativeShareDialogEnabled = FacebookDialog.canPresentShareDialog(getApplicationContext(),
				FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

		GalleryActivity.this.overridePendingTransition(R.anim.pull_in_from_right,
				R.anim.push_out_to_left);

		// The helper must get onCreate with the saved state so it can restore a pending Facebook
		// dialog call after recreation.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gallery);

		// Get the view pager from the layout
		viewPager = (ViewPager) findViewById(R.id.gallery_images_pager);
		
		currentIndex = 0;

		// check if there is saved state from bundle
		// Get back stored current index
		if (savedInstanceState != null && savedInstanceState.containsKey("currentIndex")) {
			// Restores the page saved by onSaveInstanceState; with no saved state the pager starts
			// at the first image.
			currentIndex = savedInstanceState.getInt("currentIndex");
		}

		// Get all available images from database
		images = Arrays.asList(Gallery.getAllImages(GalleryActivity.this));
		// Arrays.asList gives a fixed-size list, so the pages are fixed for this activity
		// instance; newly stored images appear only after the activity is recreated.
		mGifFragmentAdapter = new GifFragmentAdapter(getSupportFragmentManager(), images);

		viewPager.setAdapter(mGifFragmentAdapter);

		// set current selected image selectedImage index
		viewPager.setCurrentItem(currentIndex, false);

		// The listener is attached after setCurrentItem, so the initial page is not counted here;
		// the page view is logged explicitly at the end of onCreate instead.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				// Keeping currentIndex in step with the pager is what lets onSaveInstanceState
				// store the right page.
				currentIndex = position;
				FlurryAgent.onPageView();
                EasyTracker.getTracker().sendView("GIF viewed");
			}

			// This method will be invoked when the current page is scrolled
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Do nothing
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Do nothing
			}
		});
		
		// Show social popup
		socialPopup = SocialPopup.showPopup(GalleryActivity.this, true);
		
		// Display update information if needed
		showUpdateInfo();
		
		
		// Logs the orientation the gallery started in, using the same width/height comparison as
		// on rotation.
		HashMap<String, String> flurryParams = new HashMap<String,String>();
		String orientString = getScreenOrientation();
		flurryParams.put("orientation", orientString);

		FlurryAgent.logEvent("start_orientation", flurryParams);	
        EasyTracker.getTracker().sendEvent("orientation", "start", orientString,  null);
        
        FlurryAgent.onPageView();
        EasyTracker.getTracker().sendView("GIF viewed");
	}
	
	@Override
	protected void onStart() {
		// Flurry and Google Analytics sessions are opened here and closed in onStop so both count
		// only the time the activity is visible.
		super.onStart();

		// notify Flurry that session started
		FlurryAgent.onStartSession(this, getString(R.string.flurry_application_key));
		// notify Google Analytics tracker that activity started
		EasyTracker.getInstance().activityStart(this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// UiLifecycleHelper needs every lifecycle step forwarded to keep its session callback
		// attached to the active session.
		uiHelper.onResume();
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The helper also writes its own state, including any pending dialog call, into the same
		// bundle.
		uiHelper.onSaveInstanceState(outState);
		// remember current index in view pager
		outState.putInt("currentIndex", currentIndex);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Handles rotations without recreating the activity, so orientation is re-measured here
		// and logged as a change.
		HashMap<String, String> flurryParams = new HashMap<String,String>();
		String orientString = getScreenOrientation();
		flurryParams.put("orientation", orientString);
		FlurryAgent.logEvent("orientation_changed", flurryParams);

        EasyTracker.getTracker().sendEvent("orientation", "change", orientString,  null);
		
		// The old popup is dismissed and a new one shown for the new layout, so after a rotation
		// the popup is visible even if the user had hidden it.
		if (socialPopup != null) {
			socialPopup.dismiss();
		}
		
		// show social popup
		socialPopup = SocialPopup.showPopup(GalleryActivity.this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the helper can finish a native share dialog or a Facebook login started
		// from this activity.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		
		// register that share activity on facebook finished
		if (SHARE_REQUEST_CODE == requestCode) {
			isSharePopupVisible = false;
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Pairs with onStartSession and activityStart in onStart.
		FlurryAgent.onEndSession(this);
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Dismissing here keeps the popup window from outliving the activity.
		if (socialPopup != null) {
			socialPopup.dismiss();
		}
		if (connectionChangeReceiver != null) {
			unregisterConnectionChangeReceiver();
		}
	}
	

	/**
	 * Compares the version code stored in default shared preferences with the threshold
	 * GLOL_UPDATE_VERSION. On a fresh install nothing is stored yet, so the current version code
	 * is saved and no notice is shown. When a stored value is below the threshold, for example 2
	 * against 3, the notice is scheduled and the current code, say 5, replaces it, so the next
	 * start reads 5 and shows nothing.
	 */
	private void showUpdateInfo() {
		int versionCode = -1;
		try {
			// If the package lookup fails, the NameNotFoundException catch skips the whole check
			// and nothing is stored.
			versionCode= getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean showUpdateInfo = false;
			// Check if we already have version code in settings
			// If there is not skip
			if (settings.contains(GLOLApplication.GLOL_VERSION_CODE_TAG)) {
				// Get version code stored in settings
				int storedGLOLVersionCode = settings.getInt(GLOLApplication.GLOL_VERSION_CODE_TAG, versionCode);
				
				// if version code is older than 3 that means we have not recently updated and saved that new
				// version code where updated. This is why we show update info 
				if (storedGLOLVersionCode < GLOLApplication.GLOL_UPDATE_VERSION) {
					showUpdateInfo = true;
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(GLOLApplication.GLOL_VERSION_CODE_TAG, versionCode);
					editor.commit();
				}
			}
			else {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(GLOLApplication.GLOL_VERSION_CODE_TAG, versionCode);
				editor.commit();
			}
			
			if (showUpdateInfo) {
				// Show update information one second after application start
				// to give application time to initialize activity
				Handler handler = new Handler();
			    // Posted on a Handler of the main thread with a one-second delay, and wrapped in a
			    // catch-all so a failure to show the dialog, for example when the activity is
			    // already finishing, only prints the stack trace.
			    handler.postDelayed(new Runnable() {
			        public void run() {
						try {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GalleryActivity.this);
							alertDialogBuilder.setTitle(R.string.update_dialog_title);
							
							// set dialog message
							alertDialogBuilder
								.setMessage(R.string.update_dialog_message)
								.setCancelable(false)
								.setIcon(R.drawable.ic_launcher)
								.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									// The OK button only closes the dialog; setCancelable(false)
									// makes it the only way out.
									public void onClick(DialogInterface dialog,int id) {

									}
								});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();

							// show it
							alertDialog.show();
						} catch (Throwable e) {
							e.printStackTrace();
						}
			        }
			    }, 1000);
				
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs only on the fallback path while an image is waiting to be shared. Each branch moves the
	 * session one step toward having publish_actions: a failed login drops the pending image, a
	 * closed session is rebuilt and opened for read, an opened session asks for publish
	 * permission, and an unopened one opens straight for publish. While OPENING nothing is done
	 * and the next state change resumes the flow. Once the permission is present the image is
	 * posted.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (!nativeShareDialogEnabled && imageToShareOnFacebook != null) {
			if (SessionState.CLOSED_LOGIN_FAILED.equals(session.getState())) {
				imageToShareOnFacebook = null;
				if (socialPopup != null) {
					socialPopup.hideFacebookShareProgress();
				}
				Log.w("FACEBOOK", "Could not share: Facebook login canceled.");
				// The toast says, in Polish, that Facebook login failed and to try again.
				Toast.makeText(getContext(), "Nie udało się zalogować do Facebooka. Spróbuj ponownie.", Toast.LENGTH_SHORT).show();
			} else {
				List<String> PERMISSIONS = Arrays.asList("publish_actions");
				List<String> permissions = session.getPermissions();
				if (permissions != null && permissions.containsAll(PERMISSIONS)) {
					postImageToFacebookOpenGraph(imageToShareOnFacebook, session);
				} else if (session.isClosed()) {
					// A closed session cannot be reopened, so a fresh one is built, made active
					// and opened for read; the resulting state change reenters this method and
					// then requests the publish permission.
					session = new Session.Builder(GalleryActivity.this).build();
					Session.setActiveSession(session);

					Session.OpenRequest openRequest = new Session.OpenRequest(GalleryActivity.this);
					openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
					openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
					session.openForRead(openRequest);
				} else if (!SessionState.OPENING.equals(session.getState())) {
					if (session.isOpened()) {
						Session.NewPermissionsRequest newPermissionsRequest = 
								new Session.NewPermissionsRequest(GalleryActivity.this, PERMISSIONS);
						session.requestNewPublishPermissions(newPermissionsRequest);
					} else {
						Session.OpenRequest openRequest = new Session.OpenRequest(GalleryActivity.this);
						openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
						openRequest.setPermissions(PERMISSIONS);
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						session.openForPublish(openRequest);
					}
				}
			}
		}
	}
	
	// Called on button click in gallery to share image on Facebook
	public void onShareButtonClicked() {
		
		FlurryAgent.logEvent("share_on_facebook_button_clicked");
        EasyTracker.getTracker().trackEvent("navigation", "share_on_facebook_button_clicked", "share_on_facebook_button", null);
		
		// The pager's current item is used rather than currentIndex, so the image is always the
		// one on screen.
		Image image = images.get(viewPager.getCurrentItem());
		shareImageOnFacebook(image);
	}
	
	/**
	 * Reports a null image with a toast and does nothing else. Otherwise it either presents the
	 * native share dialog or starts the same permission steps as onSessionStateChange using the
	 * active session; when the steps need login or a permission, the session callback continues
	 * them.
	 */
	public void shareImageOnFacebook(Image image) {
		if( image == null ) {
			Log.v("FACEBOOK","Image is null");
			Toast.makeText(getContext(), "Nie udało się opublikować obrazka na Facebooku.", Toast.LENGTH_SHORT).show();
		} else {
			if (nativeShareDialogEnabled) {
				// The link points at the item's page built from its glol id, and the picture is
				// the image URL itself.
				String shareUrl = "http://glol.example/item/" + image.getGlolId() + ".html";
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
				.setLink(shareUrl)
				.setPicture(image.getImageUrl())
				.build();
				// Tracking the pending call lets UiLifecycleHelper match the dialog's result when
				// it comes back through onActivityResult.
				uiHelper.trackPendingDialogCall(shareDialog.present());
			} else { // Fallback when the native share dialog is not available
				// Kept so onSessionStateChange can post it once login completes. It is cleared
				// after a post, successful or not, or a failed login.
				imageToShareOnFacebook = image;
				// The progress indicator is hidden later by the post callback or by a failed login
				// in onSessionStateChange.
				socialPopup.showFacebookShareProgress();
				Session session = Session.getActiveSession();
				if (session == null) {
					// With no active session, a new one is opened with login UI allowed; its state
					// changes then go through onSessionStateChange to finish the share.
					Session.openActiveSession(GalleryActivity.this, true, null);    
				} else {
					List<String> PERMISSIONS = Arrays.asList("publish_actions");
					List<String> permissions = session.getPermissions();
					// Already holding publish_actions lets the post go out immediately without any
					// login step.
					if (permissions != null && permissions.containsAll(PERMISSIONS)) {
						postImageToFacebookOpenGraph(imageToShareOnFacebook, session);
					} else if (session.isClosed()) {
						session = new Session.Builder(GalleryActivity.this).build();
						Session.setActiveSession(session);

						Session.OpenRequest openRequest = new Session.OpenRequest(GalleryActivity.this);
						openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
						openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						session.openForRead(openRequest);
					} else if (!SessionState.OPENING.equals(session.getState())) {
						if (session.isOpened()) {

							Session.NewPermissionsRequest newPermissionsRequest = 
									new Session.NewPermissionsRequest(GalleryActivity.this, PERMISSIONS);
							session.requestNewPublishPermissions(newPermissionsRequest);
						} else {
							Session.OpenRequest openRequest = new Session.OpenRequest(GalleryActivity.this);

							if (openRequest != null) { 
								openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
								openRequest.setPermissions(PERMISSIONS);
								openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
								session.openForPublish(openRequest);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Posts the link and picture to the user's feed with a Graph API POST to me/feed, run on a
	 * RequestAsyncTask so the network call stays off the main thread. The completion callback
	 * hides the progress indicator, logs success or failure to Flurry and Google Analytics with
	 * the shared URL, shows a toast and clears the pending image either way.
	 */
	private void postImageToFacebookOpenGraph(Image image, Session session) {
		Bundle postParams = new Bundle();

		final String shareUrl = "http://glol.example/item/" + image.getGlolId() + ".html";
		postParams.putString("link", shareUrl);
		postParams.putString("picture", image.getImageUrl());

		Request.Callback callback= new Request.Callback() {
			public void onCompleted(Response response) {
				// The popup is null when the user hid it while the post was running.
				if (socialPopup != null) {
					socialPopup.hideFacebookShareProgress();
				}
				Map<String, String> shareParameters = new HashMap<String,String>();
				shareParameters.put("share_url", shareUrl);
				FacebookRequestError error = response.getError();
	            if (error != null) {
	            	Log.w("FACEBOOK", "Could not share: " + error.getErrorMessage());
	            	FlurryAgent.logEvent("facebook_share_unsuccessful", shareParameters);
	     			EasyTracker.getTracker().trackEvent("social", "facebook_share_unsuccessful", "share_on_facebook_button", null);
	     			// The toast says, in Polish, that the image could not be published on
	     			// Facebook.
	     			Toast.makeText(getContext(), "Nie udało się opublikować obrazka na Facebooku.", Toast.LENGTH_SHORT).show();
	     			imageToShareOnFacebook = null;
	            } else {
	            	FlurryAgent.logEvent("shared_on_facebook", shareParameters);
				    EasyTracker.getTracker().trackEvent("social", "shared_on_facebook", "share_on_facebook_button", null);
	            	// The toast says, in Polish, that the image was published on the user's
	            	// Facebook.
	            	Toast.makeText(getContext(), "Obrazek został opublikowany na Twoim Facebooku!", Toast.LENGTH_SHORT).show();
	            	// Cleared on success as on failure, so later session state changes do not post the
	            	// same image again.
	            	imageToShareOnFacebook = null;
	            }
			}
		};

		Request request = new Request(session, "me/feed", postParams, 
				HttpMethod.POST, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
    }
	
	private Context getContext() {
		return this;
	}

	/**
	 * Hides the popup if it is showing and shows a new one if it is not; a hidden popup is
	 * represented by a null field, which the rest of the activity checks before using it.
	 */
	public void toggleSocialPopup() {
		if (!isSharePopupVisible) {
			if (socialPopup != null) {
				socialPopup.dismiss();
				socialPopup = null;
				FlurryAgent.logEvent("social_popup_hide");
				EasyTracker.getTracker().trackEvent("navigation", "social_popup", "hide", null);
			} else {
				FlurryAgent.logEvent("social_popup_show");
				EasyTracker.getTracker().trackEvent("navigation", "social_popup", "show", null);
				socialPopup = SocialPopup.showPopup(GalleryActivity.this);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// A repeat count of zero reacts only to the first event of a held back key, so holding it
		// does not close the activity repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// if back key is pressed we offer our current view pager fragment
			// to make decisions based on current view state
			int currentFragmentPosition = viewPager.getCurrentItem();
			GifFragment currentFragment = (GifFragment) mGifFragmentAdapter.getFragmentAt(viewPager, currentFragmentPosition);
			// The current page gets the first chance to consume back; only when it declines is the
			// activity finished, and false is still returned in that case.
			handled = currentFragment.onBackKeyDown();
			
			// If back key was not handled by fragment then simply finish activity.
			if (!handled) {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	    
    /**
     * Inner class, so it reads viewPager, images and the adapter of the enclosing activity. On a
     * connected or connecting network it refreshes the current page and its neighbours and then
     * unregisters itself, so it reacts to one reconnection per registration.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            ConnectivityManager conMan = 
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if( netInfo != null && netInfo.isConnectedOrConnecting() ) {
            	GalleryActivity gallery = getGalleryInstance();
            	if( gallery != null ) {
            		try {
            			
            			// reload images from current image position
	            		int currentImagePosition = viewPager.getCurrentItem();
	            		// The pager keeps the pages beside the current one alive, so the previous
	            		// page is refreshed too, except at position 0 where there is none.
	            		if( currentImagePosition > 0 ) {
	            			Fragment fragment = mGifFragmentAdapter.getFragmentAt(viewPager, currentImagePosition - 1);
	            			if( fragment != null ) {
	            				GifFragment gifFragment = (GifFragment)fragment;
	            				gifFragment.refreshImage();
	            			}
	            		}		            	
		            	Fragment refreshedFragment = mGifFragmentAdapter.getFragmentAt(viewPager, currentImagePosition);
		            	if( refreshedFragment != null ) {
		            		GifFragment gifFragment = (GifFragment)refreshedFragment;
		            		gifFragment.refreshImage();
		            	}		            	
		            	// Same bound for the next page: at the last index, images.size() - 1,
		            	// there is no next page to refresh.
		            	if( currentImagePosition < images.size() - 1 ) {
		            		Fragment fragmentNext = mGifFragmentAdapter.getFragmentAt(viewPager, currentImagePosition + 1);
			            	if( fragmentNext != null ) {
			            		GifFragment gifFragment = (GifFragment)fragmentNext;
			            		gifFragment.refreshImage();
			            	}
			            }
            		} catch( Exception ignore ) {}
            		
            		gallery.unregisterConnectionChangeReceiver();
	            }
            }
        }
    }
    
    GalleryActivity getGalleryInstance() {
    	return this;
    }

	/**
	 * Registers only when no receiver is held, so repeated calls keep a single registration for
	 * CONNECTIVITY_ACTION broadcasts.
	 */
	public void registerConnectionChangeReceiver() {
		if( connectionChangeReceiver == null ) {
			connectionChangeReceiver = new ConnectionChangeReceiver();
			registerReceiver( connectionChangeReceiver, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ) ); 
	    }
	}
	
	public void unregisterConnectionChangeReceiver() {
		unregisterReceiver( connectionChangeReceiver );
	    // Resetting to null allows a later registerConnectionChangeReceiver call to register again
	    // and stops onDestroy from unregistering twice.
	    connectionChangeReceiver = null;
	}
	
	/**
	 * Classifies by comparing the default display's width and height rather than the
	 * configuration; for example 720 by 1280 gives "portrait", 1280 by 720 gives "landscape" and
	 * equal sides give "square".
	 */
	public String getScreenOrientation()
	{
	    Display getOrient = getWindowManager().getDefaultDisplay();
	    String orientation;
	    if(getOrient.getWidth()==getOrient.getHeight()){
	        orientation = "square";
	    } else{ 
	        if(getOrient.getWidth() < getOrient.getHeight()){
	            orientation = "portrait";
	        }else { 
	             orientation = "landscape";
	        }
	    }
	    
	    return orientation;
	}
}
