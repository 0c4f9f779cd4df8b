/*
 * Queries PackageManager about the running app and other installed packages and reduces the
 * answers to plain values. Most methods swallow lookup failures and return a neutral value such as
 * an empty string, zero or false. isSystemApp and isUserApp instead let NameNotFoundException
 * reach the caller. No state is kept between calls.
 */
package com.caldaza.ads.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageUtils {

    public static boolean isCameraSupport(Context context) {
        PackageManager pm = context.getPackageManager();
        // FEATURE_CAMERA covers only a camera facing away from the screen, so a device with just a
        // front camera reports false.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can itself be null; the empty string is returned only when the lookup
            // throws.
            version = pInfo.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    public static int getAppBuildNumber(Context context) {
        int code = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Stays 0 when the lookup fails.
            code = pInfo.versionCode;
        } catch (Exception e) {

        }
        return code;
    }

    public static long getFirstInstallTime(Context context) {
        long t = 0;
        try {
            // Yields 0 on any failure, because the overload below catches everything itself.
            t = getFirstInstallTime(context, context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return t;
    }

    public static long getFirstInstallTime(Context context, String packageName) throws PackageManager.NameNotFoundException {
        long t = 0;
        // Every failure, including an unknown package, is caught here, so the declared
        // NameNotFoundException never leaves and the result is 0.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Epoch milliseconds. On Gingerbread (API 9) and above this is the recorded first
            // install. Below it, the APK file's modification time stands in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                t = packageInfo.firstInstallTime;
            } else {
                t = new File(packageInfo.applicationInfo.sourceDir).lastModified();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static List<ApplicationInfo> getInstalledApplicationInfos(Context context) {
        List<ApplicationInfo> applications = null;
        List<ApplicationInfo> installedInfos = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        applications = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo application : installedInfos) {
            // Keeps only apps without FLAG_SYSTEM. GET_META_DATA also fills each entry's metaData
            // bundle.
            if ((application.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                applications.add(application);
            }
        }
        return applications;
    }

    public static boolean checkGrantedPermissions(Context context, String permission) {
        // A single string binds to this overload rather than the varargs one; both end in the list
        // version.
        return checkGrantedPermissions(context, Arrays.asList(permission));
    }

    public static boolean checkGrantedPermissions(Context context, String... permissions) {
        return checkGrantedPermissions(context, Arrays.asList(permissions));
    }

    /**
     * @param context     - Context
     * @param permissions - permissions will check
     * @return {@code true} if permided all permission. Otherwise return {@code false}
     */
    public static boolean checkGrantedPermissions(Context context, List<String> permissions) {
        try {
            // Every permission must be granted. An empty list returns true, and any exception,
            // such as one from a null list, returns false.
            for (String permission : permissions) {
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Only whether the lookup succeeds matters, and the returned info is discarded. Only
            // NameNotFoundException is caught, so other exceptions propagate.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    public static boolean isSystemApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Unlike isPackageInstalled, an unknown package throws to the caller instead of returning
        // false.
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isUserApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        return !isSystemApp(context, packageName);
    }

    /**
     * Base64 of the SHA-1 digest of the first signature only. Base64.DEFAULT adds a trailing
     * newline. Returns "" on failure or when there are no signatures.
     */
    public static String getSignature(Context context, String packageName) {
        try {

            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                // The hash is also written to the log at error level.
                Log.e("hash key", hash);
                return hash;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
