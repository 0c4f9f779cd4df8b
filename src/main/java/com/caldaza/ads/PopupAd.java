/*
 * Loads and shows an interstitial ad whose kind is chosen by a server reply. loadAd requests a
 * JSON config, and mResultListener parses it into an MAd model. For status 1 it downloads every
 * banner with Glide and counts arrivals in countLoadedBanners until all are in; for status 2 it
 * creates and loads an AdMob interstitial. show() branches on the same model status, building one
 * of the popup dialogs for status 1 or displaying the AdMob interstitial for status 2. Progress is
 * kept in the inherited adStatus field, and outcomes reach adListener, with codes 100, 101 and 103
 * for this class's own errors.
 */
package com.caldaza.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.caldaza.ads.dialogs.Type5Dialog;
import com.caldaza.ads.dialogs.Type_1_3_Dialog;
import com.caldaza.ads.dialogs.Type_2_4_Dialog;
import com.caldaza.ads.models.MAd;
import com.caldaza.ads.models.MAdItem;
import com.caldaza.ads.utils.DeviceUtils;
import com.caldaza.ads.utils.GifUtils;
import com.caldaza.ads.utils.LogUtils;
import com.caldaza.ads.utils.NetUtils;
import com.caldaza.ads.utils.Utils;
import com.caldaza.ads.views.GifImageView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Popup implementation
 */
public class PopupAd extends AbstractAd {
    private static final String TAG = PopupAd.class.getSimpleName();

    // variable settings
    private String apiDebugUrl;
    private boolean debugMode = false;
    /**
     * Replaced on every server response; it stays null until the first one arrives, which show()
     * reports as error 101.
     */
    private MAd model;

    // variable operations
    private int countLoadedBanners;
    private Activity activity;

    private Dialog dialog;
    /**
     * Created only when a server reply has status 2; show() and loadAdmob do nothing while it is
     * null.
     */
    private InterstitialAd mInterstitialAd;

    public PopupAd(Activity activity) {
        this.activity = activity;
        DeviceUtils.saveMarResolution(activity);
    }

    /**
     * chuyen doi chay voi tham so lay tu server hay test
     */
    public void enableDebug(boolean enable) {
        debugMode = enable;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * truyen api de lay test ads
     */
    public void setApiDebugUrl(String apiUrl) {
        this.apiDebugUrl = apiUrl;
    }

    /**
     * nap ads
     */
    @Override
    public void loadAd() {
        try {

            Log.i(TAG, "loadAd");

            // A load already in progress is not repeated, and the listener is not notified of the
            // skipped call.
            if (isLoading()) {
                return;
            }
            if (!Utils.isNetworkAvailable(activity)) {
                this.adStatus = Status.ERROR;
                if (this.adListener != null) {
                    this.adListener.onAdLoadedError(100, "Connection error");
                }
                return;
            }
            try {
                // LOADING is set before the asynchronous GET starts; the result arrives later in
                // mResultListener.
                this.adStatus = Status.LOADING;
                // In debug mode the URL given to setApiDebugUrl replaces the built-in endpoint; if
                // none was set, null is passed.
                if (debugMode) {
                    NetUtils.getAsyc(activity, apiDebugUrl, mResultListener, true);
                } else {
                    NetUtils.getAsyc(activity, "http://api.example/api/weckrj4vzep", mResultListener, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.adStatus = Status.ERROR;
                if (this.adListener != null) {
                    this.adListener.onAdLoadedError(100, "Connection error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show ảnh popup
     */
    @Override
    public void show() {
        try {
            // The network is checked again at show time, so being offline reports error 100 even
            // when an ad is already loaded.
            if (!Utils.isNetworkAvailable(activity)) {
                this.adStatus = Status.ERROR;
                if (this.adListener != null) {
                    this.adListener.onAdLoadedError(100, "please check your network!");
                }
            } else if (model == null) {
                this.adStatus = Status.ERROR;
                if (this.adListener != null) {
                    this.adListener.onAdLoadedError(101, "Double loaded , again!!");
                }
            } else if (model.getStatus() == 2) {
                showAdmob();
            } else if (model.getStatus() == 1) {
                // Status 1 returns silently unless isLoaded() holds and no popup dialog is
                // currently visible, so a second show() while one is open does nothing.
                if (!isLoaded()) {
                    return;
                }
                if (isShowing()) {
                    return;
                }
                doShow();
            } else {
                this.adStatus = Status.ERROR;
                if (this.adListener != null) {
                    this.adListener.onAdLoadedError(100, "Connection error");
                }
            }

        } catch (Exception e) {
            // Any exception while choosing or displaying the ad is reported as code 103.
            e.printStackTrace();
            this.adStatus = Status.ERROR;
            if (this.adListener != null) {
                this.adListener.onAdLoadedError(103, "Ad load failed!");
            }
        }
    }

    @Override
    protected boolean isShowing() {
        boolean showing = false;
        try {
            if (dialog != null && dialog.isShowing()) {
                showing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showing;
    }

    @Override
    protected void close() {
        try {
            if (dialog != null) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * implement show dialog
     */
    private void doShow() {
        try {
            // Khoi tao dialog
            dialog = null;
            // Popup types 1 and 3 share one dialog class, types 2 and 4 share another, and type 5
            // has its own. Any other type leaves dialog null, which the check below reports as
            // error 101.
            switch (model.getPopupType()) {
                case 1:
                    dialog = new Type_1_3_Dialog(activity, model);
                    break;
                case 2:
                    dialog = new Type_2_4_Dialog(activity, model);
                    break;
                case 3:
                    dialog = new Type_1_3_Dialog(activity, model);
                    break;
                case 4:
                    dialog = new Type_2_4_Dialog(activity, model);
                    break;
                case 5:
                    dialog = new Type5Dialog(activity, model);
                    break;
            }

            if (dialog == null) {
                this.adStatus = Status.ERROR;
                if (this.adListener != null) {
                    this.adListener.onAdLoadedError(101, "Ad load failed!");
                }
                return;
            }

            // set listeners
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                    try {
                        NetUtils.postAsyc(activity, model.getShowAdsUrl(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Every dismissal, including one made through close(), reports onAdClosed.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * listener xu ly load api
     */
    private Callback<ResponseBody> mResultListener = new Callback<ResponseBody>() {
        // Holds the raw body of the latest response, used only for the log call below.
        private String jsonStr;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // A missing body throws here and is reported through the catch as error 101 with
                // the exception message.
                jsonStr = response.body().string();
                LogUtils.log(activity, TAG, "onPostExecute:" + jsonStr);

                model = new MAd(jsonStr);
                switch (model.getStatus()) {
                    case 1:
                        // The counter restarts at zero for each new model, since completion is
                        // detected by comparing it with this model's item count.
                        countLoadedBanners =0;
                        if (model.getAdItems().isEmpty()) {
                            adStatus = Status.ERROR;
                            if (adListener != null) {
                                adListener.onAdLoadedError(103, "Ad load failed!");
                            }
                        }
                        // The ERROR check stops the loop from starting more downloads once a
                        // failure has been recorded, including the empty-list case above. Each
                        // download finishes asynchronously through its own target.
                        for(int i=0; i<model.getAdItems().size() && adStatus!=Status.ERROR; i++){
                            final MAdItem adItem = model.getAdItems().get(i);
                            // Each banner is fetched as raw bytes rather than a decoded image, so
                            // loadBytesToGifImageView can later show it either as a scaled bitmap
                            // or as an animated GIF.
                            Glide.with(activity).as(byte[].class).load(adItem.getBannerUrl()).into(new SimpleTarget<byte[]>() {

                                @Override
                                public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                                    // A null or empty payload counts as a failed banner: adStatus
                                    // becomes ERROR and the listener gets code 103.
                                    if(bytes == null){
                                        adStatus = Status.ERROR;
                                        if (adListener != null) {
                                            adListener.onAdLoadedError(103, "Ad load failed!");
                                        }
                                        return;
                                    }

                                    if (bytes.length <= 0) {
                                        adStatus = Status.ERROR;
                                        if (adListener != null) {
                                            adListener.onAdLoadedError(103, "Ad load failed!");
                                        }
                                        return;
                                    }

                                    adItem.setBannerData(bytes);

                                    // With 3 items, the first two arrivals set PARTIAL_LOADED. The
                                    // third makes the count equal the size, which sets LOADED and
                                    // calls onAdLoaded once. A failed banner never increments the
                                    // count, so LOADED is not reached for that model.
                                    countLoadedBanners ++;

                                    if(countLoadedBanners == model.getAdItems().size()){
                                        adStatus = Status.LOADED;
                                        if (adListener != null) {
                                            adListener.onAdLoaded();
                                        }
                                    }else if (countLoadedBanners>=1){
                                        adStatus = Status.PARTIAL_LOADED;
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    adStatus = Status.ERROR;
                                    if (adListener != null) {
                                        adListener.onAdLoadedError(103, "Ad load failed!");
                                    }
                                }
                            });
                        }
                        break;
                    case 2:
                        // On the AdMob path the ad unit id comes from the server reply, and the
                        // interstitial's own callbacks later set LOADED or ERROR.
                        initAdmob(activity, model.getPubKeyAdmob());
                        loadAdmob();
                        break;
                    default:
                        adStatus = Status.ERROR;
                        if (adListener != null) {
                            // A generic message is used when the reply carries no error text;
                            // every status other than 1 or 2 ends here.
                            String err = "Error!!!";
                            if (model.hasError()) {
                                err = model.getError();
                            }
                            adListener.onAdLoadedError(103, err);
                        }
                        break;
                }
            } catch (Exception e) {
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(101, e.getMessage());
                }
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            try {
                adStatus = Status.ERROR;
                if (adListener != null) {
                    adListener.onAdLoadedError(101, t.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    void loadBytesToGifImageView(Activity activity, byte[] bytes, GifImageView gifImageView) {
        try {
            // Non-GIF bytes are decoded into a bitmap and rescaled to the width and height
            // returned by getProperSizeForIntertitialImage, at index 0 and 1. GIF bytes are handed
            // to the view unchanged and animated.
            if(!GifUtils.isGif(bytes)){
                // Image
                Bitmap defaultBitmap = Utils.getBitmapfromBytes(bytes);
                float size[] = Utils.getProperSizeForIntertitialImage(activity, defaultBitmap);
                Bitmap bitmap = Bitmap.createScaledBitmap(defaultBitmap, (int) size[0], (int) size[1], true);
                gifImageView.setImageBitmap(bitmap);
            }else{
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * init admob
     */
    private void initAdmob(Activity activity, String keyAdmob) {
        try {
            // A new interstitial is created for each status-2 reply, replacing any earlier one.
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(keyAdmob);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * load admob
     */
    private void loadAdmob() {
        try {
            if (mInterstitialAd == null) {
                return;
            }

            // An interstitial that is already loaded is not requested again, and adStatus is then
            // left as it was.
            if (mInterstitialAd.isLoaded()) {
                return;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            adStatus = Status.LOADING;

            // Bridges AdMob events to adListener. A load failure passes AdMob's own error code
            // with the text "Admob error", and load, open and close events are forwarded as they
            // are.
            mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adStatus = Status.ERROR;
                    if (adListener != null) {
                        adListener.onAdLoadedError(errorCode, "Admob error");
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adStatus = Status.LOADED;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

            });

            mInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show admob
     */
    private void showAdmob() {
        try {
            if (mInterstitialAd == null) {
                return;
            }

            // No status or listener update happens here when the interstitial is not yet ready.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ham lay danh sach anh
     */
    public ArrayList<String> getListImageUrl(){
        // Returns banner URLs in the model's item order. Before any response the model is null, so
        // the loop throws and an empty list is returned.
        ArrayList<String> imageUrls = new ArrayList<>();
        try{
            for(MAdItem adItem:model.getAdItems()){
                imageUrls.add(adItem.getBannerUrl());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return imageUrls;
    }

}
