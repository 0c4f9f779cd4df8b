package com.caldaza.ads.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    static String checkInstall = "";
    private static String advertisingId = "";

    /**
     * @param text String
     * @return chuỗi rút gọn (13 ký tự đầu + "...") nếu dài hơn 15 ký tự
     */
    public static String splitString(String text) {
        String textSplit = "";
        try {

            // Only text longer than 15 characters is cut, to 13 characters plus "...". A
            // 20-character string becomes 16 characters, while 14 or 15 characters pass unchanged.
            // A null text returns "".
            if (text.length() > 15) {
                String firstWord = text.substring(0, 13);
                textSplit = firstWord + "...";
            } else {
                textSplit = text;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return textSplit;
    }

    /**
     * @param content String json
     * @return true nếu dữ liệu json là JSONObject {}
     */
    public static boolean isJSONObject(String content) {
        boolean isJsonObject = false;
        try {
            if (!TextUtils.isEmpty(content)) {
                try {
                    new JSONObject(content);
                    isJsonObject = true;
                } catch (JSONException ex) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isJsonObject;
    }

    /**
     * @param content String json
     * @return true nếu dữ liệu json là JSONArray []
     */
    public static boolean isJSONArray(String content) {
        boolean isJsonArray = false;
        try {
            if (!TextUtils.isEmpty(content)) {
                try {
                    new JSONArray(content);
                    isJsonArray = true;
                } catch (JSONException ex) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isJsonArray;
    }

    /**
     * @return Google Advertising ID
     */
    public static String getAdvertisingID(final Context context) {
        try {
            // A non-empty id is cached in a static field for the life of the process. Only an
            // empty or null value triggers a new lookup.
            if (!TextUtils.isEmpty(advertisingId)) {
                return advertisingId;
            }
            // The lookup runs on a separate thread, but join() makes the caller wait for it, so
            // this method still blocks. A failed lookup leaves the cached field as it was.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        final String id = adInfo.getId();
                        Log.i("Google Advertising id:", "GA ID :" + id);
                        advertisingId = id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The concatenation turns a null field into the text "null" instead of returning null.
        return "" + advertisingId;
    }

    /**
     * @return version OS
     */
    public static String getVersionOS(Context context) {
        String versionOS = "android-";
        try {
            String version = android.os.Build.VERSION.RELEASE;
            Log.d("version OS :", "version OS :" + version);
            versionOS = "android-" + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionOS;
    }

    /**
     * @param context Device's Context
     * @return loại network hiện tại
     */
    public static String getNetworkType(Context context) {
        try {
            // Returns "" when there is no context, service or active network. Otherwise it returns
            // the lower-cased type name, such as "wifi".
            if (context != null) {
                ConnectivityManager conMan;
                conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netWorkInfo = null;
                if (conMan != null)
                    netWorkInfo = conMan.getActiveNetworkInfo();
                if (netWorkInfo != null) {
                    String typeName = netWorkInfo.getTypeName();
                    return typeName.toLowerCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param input chuỗi gốc
     * @return chuỗi đã bỏ dấu, chỉ còn ký tự ASCII
     */
    public static String stringNormalize(String input) {
        // A null input ends in the catch block and returns "".
        String result = "";
        try {

            String out = Normalizer.normalize(input, Normalizer.Form.NFD);
            // NFD splits accented letters into a base letter plus combining marks, and dropping
            // everything above 0x7F removes the marks. "é" becomes "e", but a letter with no
            // decomposition, such as "đ", is dropped entirely.
            String noneDiacriticalString = out.replaceAll("[^\\x00-\\x7F]", "");
            Log.d("CaldazaADS", "stringNormalize: " + noneDiacriticalString);
            result += noneDiacriticalString;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * @return ngôn ngữ thiết bị
     */
    public static String getLanguage(Context context) {
        String lang = "";
        try {

            lang = Locale.getDefault().getLanguage();
            Log.d("language device :", "language device :" + lang);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lang;
    }

    /**
     * @param input String base64
     * @return Bitmap
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        // BitmapFactory returns null rather than throwing when the bytes are not an image.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * @param checksum String gốc
     * @return Chuỗi SHA checksum
     */
    public static String getSHACheckSum(String checksum) {
        // Returns null when SHA1 is unavailable. The input is encoded with the platform default
        // charset.
        String generatedPassword = null;
        try {


            // Create MessageDigest instance for SHA1
            MessageDigest md = MessageDigest.getInstance("SHA1");

            // Add input bytes to digest
            md.update(checksum.getBytes());

            // Get the hash's bytes
            byte[] bytes = md.digest();

            // Convert it to hexadecimal format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // (b & 0xff) + 0x100 always gives three hex digits, and substring(1) keeps the
                // last two, so leading zeros survive. A byte of 0x0A becomes 266, then "10a", then
                // "0a". A byte of -1 becomes 511, then "1ff", then "ff".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            // Get complete hash in hex format
            generatedPassword = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return generatedPassword;
    }

    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }

    public static String getMD5CheckSumFromByteArray(byte[] input) {
        // Stays null when the input array is null (the NullPointerException is caught) or when MD5
        // is unavailable.
        String checksum = null;
        // Static getInstance method is called with hashing MD5
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");


            // digest() method is called to calculate message digest
            //  of an input digest() return array of byte
            md.update(input, 0, input.length);
            byte[] messageDigest = md.digest();

            // Convert byte array into signum representation
            BigInteger no = new BigInteger(1, messageDigest);

            // Convert message digest into hex value
            checksum = String.format("%0" + (md.digest().length << 1) + "x", no);


        } catch (NoSuchAlgorithmException e) {

        } catch (NullPointerException ne) {

        }
        return checksum;
    }


    /**
     * @param context         Device's Context
     * @param intertitialImg bitmap image
     * @return {@code float[] } 0 witdh 1 heght
     **/
    public static float[] getProperSizeForIntertitialImage(Context context, Bitmap intertitialImg) {

        // Both entries stay 0 if anything throws.
        float[] result = new float[2];
        try {
            // width height device sreen
            float density = DeviceUtils.getDensity(context);
            float width_screen = DeviceUtils.getScreenWidthInPixels(context);
            // Reserves 104 dp of the screen height before fitting. Portrait also leaves a further
            // 60 dp margin on the fitted side.
            float height_screen = DeviceUtils.getScreenHeightInPixels(context) - 104 * density;
            float ratio_screen = width_screen / height_screen;

            //width height image
            float width_image = intertitialImg.getWidth();
            float height_image = intertitialImg.getHeight();
            float ratio_image = width_image / height_image;

            int orientation = DeviceUtils.getScreenOrientation(context);

            // Any value other than portrait is treated as landscape.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d("portrait", "portrait");
                // port
                if (ratio_image < ratio_screen) {
                    height_image = height_screen - 60 * density;
                    width_image = height_image * ratio_image;
                    result[0] = width_image;
                    result[1] = height_image;
                } else {
                    width_image = width_screen - 60 * density;
                    height_image = width_image / ratio_image;
                    result[0] = width_image;
                    result[1] = height_image;
                }
            } else {
                // landscape
                Log.d("landscape", "landscape");
                if (ratio_image < ratio_screen) {
                    height_image = height_screen;
                    width_image = height_image * ratio_image;
                    result[0] = width_image;
                    result[1] = height_image;

                } else {
                    width_image = width_screen;
                    height_image = width_image / ratio_image;
                    result[0] = width_image;
                    result[1] = height_image;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static float[] getProperSizeForFeaturedImage(Context context, Bitmap intertitialImg) {

        float[] result = new float[2];
        try {
            // width height device sreen
            float width_screen = DeviceUtils.getScreenWidthInPixels(context);


            //width height image
            float width_image = intertitialImg.getWidth();
            float height_image = intertitialImg.getHeight();
            float ratio_image = width_image / height_image;

            result[0] = width_screen;
            // Fills the screen width and keeps the aspect ratio. For a 1080 px screen, a 600x300
            // image becomes 1080x540.
            result[1] = width_screen / ratio_image;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * @param context     Device's Context
     * @param packageName App's package name
     * @return true nếu app (packageName) có trong máy
     **/
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            // Installed means getPackageInfo succeeds. Only NameNotFoundException maps to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return installed;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {

            packageName = context.getApplicationContext().getPackageName();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageName;
    }

    public static String checkInstall() {
        return checkInstall;
    }

    /**
     * @param activity    Device's Context
     * @param packageName App's package name
     * @param openUrl     App's store url
     **/
    public static void launchApplication(Activity activity, String packageName, String openUrl) {
        try {
            if (isPackageInstalled(activity, packageName)) {
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                activity.startActivity(launchIntent);
                // This class only ever sets the flag to "1", and only when the package is
                // installed and its launch has started.
                checkInstall = "1";
            } else {

                // Without the package, the given URL is opened with ACTION_VIEW instead.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                activity.startActivity(browserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return Ngày hiện tại trong năm
     **/
    public static int getCurrentDayOfYear() {
        int date = 0;
        try {
            TimeZone timezone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(timezone);
            // Gives 1 to 366 in the default time zone, or 0 on failure.
            date = calendar.get(Calendar.DAY_OF_YEAR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    public static Bitmap getBitmapfromBytes(byte[] image) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached for thrown errors, such as a null array. Undecodable bytes return null from
            // decodeByteArray and skip this white 100x100 fallback.
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888); //kích thước ảnh trống
            bitmap.eraseColor(Color.WHITE);  // đổi màu
        }
        return bitmap;
    }

    /**
     * @param context Device Context
     * @return Mạng đang được kích hoạt
     **/
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // An active network must also report connected to count as available.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * @param context Device Context
     * @param dp      density pixel
     * @return Giá trị pixel
     **/
    public static int dpToPx(Context context, int dp) {
        int px = 0;
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Scales by the logical density. With density 2, 10 dp gives 20 px. The result is 0
            // on failure.
            px = Math.round(dp * displayMetrics.density);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return px;
    }

    /**
     * @param context Device Context
     * @param px      pixel
     * @return Giá trị density pixel
     **/
    public static int pxToDp(Context context, int px) {
        int dp = 0;
        try {

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The inverse of dpToPx using the same density. With density 2, 20 px gives 10 dp.
            dp = Math.round(px / displayMetrics.density);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dp;
    }

    /**
     * @param delay  thời gian đếm ngược
     * @param dialog Progress dialog
     **/
    public static void timerDelayEnableDismissProgressDialog(long delay, ProgressDialog dialog) {

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. After the delay, the dialog only becomes cancelable; it is not dismissed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    dialog.setCancelable(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, delay);
    }


}
