/*
 * Sends a fire-and-forget POST to a postback URL. When a package name is given, the POST also
 * reports whether that package is installed, as "installed" set to "1" or "0". An empty URL sends
 * nothing, and the three-argument form turns encryption on.
 */
package com.caldaza.ads.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class AdUtils {
    public static void postBack(Context context, String url, String packageName, boolean encrypt) {
        try {
            if (!TextUtils.isEmpty(url)) {

                // The map is passed even when it is empty, so NetUtils takes its post-with-params
                // path rather than the URL-only one.
                HashMap<String, String> hashMap = new HashMap<>();
                if (!TextUtils.isEmpty(packageName)) {
                    hashMap.put("installed", Utils.isPackageInstalled(context, packageName) ? "1" : "0");
                }

                NetUtils.postAsyc(context, url, hashMap, null, encrypt);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postBack(Context context, String url, String packageName) {
        postBack(context, url, packageName, true);
    }
}
