/*
 * Wraps the request service from NetService for asynchronous POST, GET and PUT calls. Each call
 * passes the encryption flag through encryptEnable and then enqueues the request, so the method
 * returns before any response arrives. A null callback is replaced by a shared one that ignores
 * both success and failure. Failures inside these methods are printed rather than passed to the
 * caller.
 */
package com.caldaza.ads.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetUtils {

    /**
     * Used by every request sent without its own callback, and it holds no state.
     */
    static Callback<ResponseBody> callbackDefault = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // ignore this response
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // ignore this response
        }
    };


    public static void postAsyc(Context context, String url, HashMap<String, String> params, Callback<ResponseBody> callback, boolean encrytion) throws Exception {
        try {
            if (TextUtils.isEmpty(url)) {
                // This method's own catch below catches this exception, so despite the throws
                // clause an empty URL only prints a stack trace.
                throw new Exception("URL request is empty");
            }

            if (callback == null) {
                callback = callbackDefault;
            }

            // A null map selects the post overload that takes only the URL.
            if (params != null) {
                NetService.getInstance(context).encryptEnable(encrytion).getRequestService().post(url, params).enqueue(callback);
            } else {
                NetService.getInstance(context).encryptEnable(encrytion).getRequestService().post(url).enqueue(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postAsyc(Context context, String url, boolean encrytion) throws Exception {
        postAsyc(context, url, null, null, encrytion);
    }

    public static void getAsyc(Context context, String url, Callback<ResponseBody> callback, boolean encrytion) {
        try {
            // An empty or null URL is logged and no request is sent.
            if (TextUtils.isEmpty(url)) {
                Log.d("NetUtils", "getAsyc: URL request is empty");
            } else {
                if (callback == null) {
                    callback = callbackDefault;
                }
                NetService.getInstance(context).encryptEnable(encrytion).getRequestService().get(url).enqueue(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putAsyc(Context context, String url, HashMap<String, String> params, Callback<ResponseBody> callback, boolean encrytion) {
        try {
            if (TextUtils.isEmpty(url)) {
                Log.d("NetUtils", "putAsyc: URL request is empty");
            } else {
                if (callback == null) {
                    callback = callbackDefault;
                }
                // Unlike postAsyc, params is not checked for null and goes to put as given.
                NetService.getInstance(context).encryptEnable(encrytion).getRequestService().put(url, params).enqueue(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
