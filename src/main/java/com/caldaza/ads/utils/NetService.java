/*
 * Builds one shared Retrofit client whose calls take absolute URLs and whose callbacks are posted
 * to the main looper's handler. Callers get it through getInstance and issue get, post or put
 * calls on the request service. encryptEnable returns the same instance so calls can be chained.
 */
package com.caldaza.ads.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Retrofit service for absolute URLs; callbacks run on the main thread.
 */
public class NetService {
    private static NetService instance;
    /**
     * A single Retrofit proxy shared by every caller of getInstance.
     */
    private final RequestService requestService;

    public interface RequestService {
        @GET
        Call<ResponseBody> get(@Url String url);

        @POST
        Call<ResponseBody> post(@Url String url);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

        @FormUrlEncoded
        @PUT
        Call<ResponseBody> put(@Url String url, @FieldMap Map<String, String> params);
    }

    private NetService() {
        // Callbacks run through this handler, so listeners may touch views. Under a test, they run
        // only when the main looper is idled.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        requestService = new Retrofit.Builder()
                // Every call names its absolute URL, so this base is never used.
                .baseUrl("http://localhost/")
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(RequestService.class);
    }

    /**
     * Created lazily under the class lock, so there is at most one instance.
     */
    public static synchronized NetService getInstance(Context context) {
        if (instance == null) {
            instance = new NetService();
        }
        return instance;
    }

    /**
     * The server's encryption is not known here: requests go as they are.
     */
    public NetService encryptEnable(boolean enable) {
        return this;
    }

    public RequestService getRequestService() {
        return requestService;
    }
}
