/*
 * Handles an incoming broadcast by first passing it to the ads package's own receiver, then
 * reading the "referrer" extra and storing it through Utils.setReferrer. A non-empty referrer is
 * stored with its non-ASCII characters removed, and an empty one is stored as "". A missing
 * intent, a missing key or any exception stores null.
 */
package com.caldaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caldaza.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public class InstallReceiver extends BroadcastReceiver {
    private final String TAG = InstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            com.caldaza.ads.InstallReceiver ads = new com.caldaza.ads.InstallReceiver();
            // The ads receiver runs before the referrer is read, so an exception thrown here skips
            // straight to the catch and the referrer is stored as null.
            ads.onReceive(context, intent);

            String referralString = "";
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("referrer")) {
                    referralString = extras.getString("referrer");
                    Log.d(TAG, "referrerString :" + referralString);
                    // If the extra exists but holds null, equals throws and the catch stores null.
                    if (!referralString.equals("")) {
                        String afterReferrerString = filterNonAscii(referralString);
                        Utils.setReferrer(context, afterReferrerString);
                    } else
                        Utils.setReferrer(context, "");
                } else
                    Utils.setReferrer(context, null);
            } else
                Utils.setReferrer(context, null);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.setReferrer(context, null);
        }
    }


    /**
     * Encodes to US-ASCII with unmappable characters ignored, then decodes the bytes back, so each
     * non-ASCII character is dropped: "abcé1" becomes "abc1". Malformed input such as an unpaired
     * surrogate still makes encode throw, and then the input is returned unchanged.
     */
    public static String filterNonAscii(String inString) {
        Charset charset = Charset.forName("US-ASCII");
        CharsetDecoder decoder = charset.newDecoder();
        CharsetEncoder encoder = charset.newEncoder();
        encoder.onUnmappableCharacter(CodingErrorAction.IGNORE);

        String result = inString;
        try {
            // Convert a string to bytes in a ByteBuffer
            ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(inString));

            // Convert bytes in a ByteBuffer to a CharBuffer and then to a string.
            CharBuffer cbuf = decoder.decode(bbuf);
            result = cbuf.toString();
        } catch (CharacterCodingException cce) {
            cce.printStackTrace();
        }
        return result;
    }

}
