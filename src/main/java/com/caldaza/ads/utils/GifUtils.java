package com.caldaza.ads.utils;

public class GifUtils {
    /**
     * True when the bytes start with the GIF signature "GIF8".
     */
    public static boolean isGif(byte[] bytes) {
        return bytes != null && bytes.length >= 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
    }
}
