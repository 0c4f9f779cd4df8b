/*
 * Builds the popup in its constructor: a dimmed full-screen root holding a centred scroll view,
 * which holds a vertical column with a Close control followed by the banners from addBanners.
 * Subclasses override only addBanners to choose which items appear and which one is featured. Each
 * banner either plays as a GIF or is scaled into a bitmap, and on click it launches the target and
 * posts the click URL. Touches on the content are consumed; touches that reach the root go to the
 * outside-tap detector.
 */
package com.caldaza.ads.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldaza.ads.models.MAd;
import com.caldaza.ads.models.MAdItem;
import com.caldaza.ads.utils.AdUtils;
import com.caldaza.ads.utils.ClickEventDetector;
import com.caldaza.ads.utils.GifUtils;
import com.caldaza.ads.utils.TouchOutSideDialogContentDetector;
import com.caldaza.ads.utils.Utils;
import com.caldaza.ads.views.GifImageView;

/**
 * Popup types 1 and 3: one banner with a close control. A tap outside the content dismisses.
 */
@SuppressLint("ClickableViewAccessibility")
public class Type_1_3_Dialog extends Dialog {
    protected final Activity activity;
    protected final MAd model;
    protected LinearLayout content;

    public Type_1_3_Dialog(Activity activity, MAd model) {
        // The translucent theme lets the activity show through the dim root.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.model = model;

        // It is fed only from the root's touch listener, so it sees only touches that the content
        // does not consume.
        final GestureDetector outsideDetector = new GestureDetector(activity, new TouchOutSideDialogContentDetector(this));
        FrameLayout root = new FrameLayout(activity);
        // An alpha of 153 out of 255 is a 60% black dim.
        root.setBackgroundColor(Color.argb(153, 0, 0, 0));
        // The root takes the whole gesture, so the detector sees its up and confirms the tap.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                outsideDetector.onTouchEvent(event);
                return true;
            }
        });

        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // A clickable view consumes taps on its own area, so those never reach the root and are
        // not treated as outside taps.
        content.setClickable(true);
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(close);
        // This runs during construction, so overrides can use only activity, model and content,
        // which are set above; any subclass fields are not assigned yet.
        addBanners();

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        // The scroll view wraps its content and is centred, so the space around it belongs to the
        // root, where outside taps land.
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    protected void addBanners() {
        // Uses only the first item. With no items, get(0) throws outside addBanner's catch, and
        // the constructor fails.
        addBanner(model.getAdItems().get(0), false);
    }

    /**
     * A GIF plays; an image is scaled to the screen, to its width when featured. A click opens the
     * app or its store page and posts the click URL.
     */
    protected void addBanner(final MAdItem item, boolean featured) {
        // A failure is printed and only this banner is left out; the others are still added.
        try {
            GifImageView bannerView = new GifImageView(activity);
            byte[] bytes = item.getBannerData();
            // Null data, or data shorter than four bytes, is not a GIF and goes down the bitmap
            // path.
            if (GifUtils.isGif(bytes)) {
                bannerView.setBytes(bytes);
                bannerView.startAnimation();
            } else {
                Bitmap bitmap = Utils.getBitmapfromBytes(bytes);
                float[] size = featured ? Utils.getProperSizeForFeaturedImage(activity, bitmap)
                        : Utils.getProperSizeForIntertitialImage(activity, bitmap);
                // Sizes are float pairs of width and height, truncated to int pixels here;
                // filtering smooths the scaling.
                bannerView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int) size[0], (int) size[1], true));
            }
            ClickEventDetector.setOnTouchEvent(bannerView, new ClickEventDetector.ClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.launchApplication(activity, item.getPackageName(), item.getOpenUrl());
                    AdUtils.postBack(activity, item.getClickUrl(), item.getPackageName());
                }
            });
            // Added after the Close control, so banners stack below it in call order.
            content.addView(bannerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
