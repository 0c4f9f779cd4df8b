/*
 * Keeps one shared SDK object, which start points at the game's activity. start fetches the
 * start-up JSON asynchronously; on a response it loads the config and notification stores, saves
 * the float-button timer data, and builds and shows a new overlay view, vibrating it when
 * notifications are waiting. registerSensor and unRegisterSensor attach the accelerometer
 * listener, which brings the button back to the centre on a hard shake. Both need start first,
 * because start sets the sensor manager.
 */
package com.caldaza;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.caldaza.ads.utils.NetUtils;
import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.floatbutton.CaldaZaOverlayView;
import com.caldaza.model.NtfModel;
import com.caldaza.model.TimerData;
import com.caldaza.utils.FloatButtonTimerHelper;
import com.caldaza.utils.NotificationUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK's start, and the shake that brings the hidden float button back.
 */
public class CaldaZaSDK {
    private static final String TAG = CaldaZaSDK.class.getSimpleName();
    // An acceleration past this many g is a shake.
    private static final float SHAKE_GRAVITY = 2.5f;

    private static CaldaZaSDK instance;

    private Activity activity;
    private SensorManager sensorManager;
    private CaldaZaOverlayView overlayView;

    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            // The check works in g. A reading of (20, 15, 10) gives sqrt(725) ≈ 26.9 m/s², about
            // 2.74 g, which is over 2.5 and counts as a shake. A phone at rest reads about 1 g.
            if (Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > SHAKE_GRAVITY) {
                overlayView.showFloatButtonToCenter();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Created lazily under the class lock, so two threads cannot each make an instance.
     */
    public static synchronized CaldaZaSDK getInstance() {
        if (instance == null) {
            instance = new CaldaZaSDK();
        }
        return instance;
    }

    /**
     * Starts the SDK over the game's activity: fetches the start-up response from the server's
     * URL, then shows the float button and plays the notifications.
     */
    public void start(Activity activity, String url) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        NetUtils.getAsyc(activity, url, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit's body() is null for an unsuccessful response. The exception that
                    // follows is printed here, as is any failure while reading.
                    onStartUp(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "start-up failed: " + t.getMessage());
            }
        }, false);
    }

    private void onStartUp(String json) {
        // load replaces the config instance, so the unread flag below has to be set after it, on
        // the new instance.
        GameConfigManager.load(json);
        NotificationUtils.load(json);
        FloatButtonTimerHelper.saveFloatButtonTimerData(activity, new Gson().fromJson(json, TimerData.class));
        ArrayList<NtfModel> notifications = NotificationUtils.getListNtfFromAfterAuth();
        GameConfigManager.getInstance().setHasUnreadNotifications(!notifications.isEmpty());

        // A second start dismisses the previous button before making the next one.
        if (overlayView != null) {
            overlayView.dismiss();
        }
        overlayView = new CaldaZaOverlayView(activity);
        // The helper reaches the button through getOverlayView, so the field has to be assigned
        // first. The timer data is saved above, before the helper asks FloatButtonTimerHelper
        // about the timer.
        CaldaZaHelper.showFloatButton();
        if (!notifications.isEmpty()) {
            overlayView.viberate(notifications);
        }
    }

    public CaldaZaOverlayView getOverlayView() {
        return overlayView;
    }

    public void registerSensor() {
        try {
            // Before start, sensorManager is null and this call throws. The catch prints the
            // exception and nothing is registered.
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unRegisterSensor() {
        try {
            sensorManager.unregisterListener(shakeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
