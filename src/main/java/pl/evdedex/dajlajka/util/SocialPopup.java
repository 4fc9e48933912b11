/*
 * Builds and shows a popup of social controls, half the screen wide, anchored to the activity's
 * gallery pager at 70% of the screen height. Every constructor is private, so showPopup is the
 * only way to get an instance. It inflates the layout, wires the share button, sizes the popup to
 * the layout's measured height, and shows it either at once or after a delay. The two progress
 * methods toggle the Facebook share progress view inside the view stored by setPopupView.
 */
package pl.evdedex.dajlajka.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.androidquery.AQuery;

import pl.evdedex.dajlajka.R;

public class SocialPopup extends PopupWindow {

    View popupView;

    private SocialPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SocialPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SocialPopup(Context context) {
        super(context);
    }

    private SocialPopup(View view, int width, int height, boolean focusable) {
        super(view, width, height, focusable);
    }

    public View getPopupView() {
        return popupView;
    }

    protected void setPopupView(View view){
        this.popupView = view;
    }

    public void showFacebookShareProgress(){
        View popupView = this.getPopupView();
        AQuery popupViewQuery = new AQuery(popupView);
        popupViewQuery.id(R.id.facebook_share_progress).visible();
    }

    public void hideFacebookShareProgress(){
        View popupView = this.getPopupView();
        AQuery popupViewQuery = new AQuery(popupView);
        popupViewQuery.id(R.id.facebook_share_progress).gone();
    }

    public static SocialPopup showPopup(final Activity parent){
        return showPopup(parent, false);
    }

    public static SocialPopup showPopup(final Activity parent, boolean post){
        LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Display display = parent.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        final View popupView = inflater.inflate(R.layout.view_social_popup, null, false);

        // Measuring with zero specs, which means unspecified, gives the layout's natural height,
        // and that becomes the popup height below.
        popupView.measure(0, 0);
        AQuery popupViewQuery = new AQuery(popupView);
        // The handler is looked up by name on the activity, so any activity that calls showPopup
        // needs an onShareButtonClicked method.
        popupViewQuery.id(R.id.shareButton).clicked(parent, "onShareButtonClicked");

        int popupHeight = popupView.getMeasuredHeight();
        // The width is half the display, for example 360 on a 720-pixel-wide display; the popup is
        // built focusable and then made non-focusable a few lines below.
        final SocialPopup popup = new SocialPopup(popupView, width / 2, popupHeight, true);
        popup.setAnimationStyle(R.style.popup_animation);
        popup.setPopupView(popupView);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // With post set, the popup is shown 500 ms later unless the activity is finishing by then,
        // and the caller gets it back before it is visible.
        if(post){
            parent.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!parent.isFinishing()) {
                        innerShow(parent, popup, display);
                    }
                }
            }, 500);
        }else{
            innerShow(parent, popup, display);
        }

        return popup;
    }

    private static void innerShow(Activity parent, SocialPopup popup, Display display) {
        View parentView = parent.findViewById(R.id.gallery_images_pager);
        // Popup appears at 70% of the screen height
        int marginTop = display.getHeight() * 7 / 10;
        popup.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, 0, marginTop);
    }
}
