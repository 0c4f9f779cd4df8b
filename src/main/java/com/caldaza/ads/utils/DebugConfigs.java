/*
 * Supplies the log tag and the debug switch. The tag comes from a "tag" entry in a properties
 * file, read first from the classpath under META-INF and then from the app assets. When neither
 * source has the entry, the tag falls back to AD-SDK. The loaded entries live in one static
 * Properties object, so a load that finds entries happens only once. While that object stays
 * empty, every call tries both sources again.
 */
package com.caldaza.ads.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class DebugConfigs {
    private static final String TAG = "AD-SDK";
    private static final String CONFIG_FILE_NAME = "configs.properties";
    private static final String PROPERTY_TAG = "tag";
    private static final String PROPERTY_DEBUG = "debug";
    private static final boolean DEBUG = false;

    private static Properties properties = new Properties();

    public static boolean isDebugEnable(Context context) {
        // The context is unused and the constant is false, so this always returns false.
        return DEBUG;
    }

    public static String getTag(Context context) {
        try {
            Properties properties = getProperties(context);
            if (properties.isEmpty()) {
                return TAG;
            } else {
                if (properties.containsKey(PROPERTY_TAG)) {
                    return properties.getProperty(PROPERTY_TAG);
                } else {
                    return TAG;
                }
            }
        } catch (Exception e) {
            return TAG;
        }
    }

    private static Properties getProperties(Context context) throws Exception {
        try {
            // Any entry at all counts as loaded, even when none of them is "tag".
            if (!properties.isEmpty()) {
                return properties;
            }
            // The assets copy is read only if the META-INF resource is absent or has no entries.
            try (InputStream resourceStream = context.getClassLoader().getResourceAsStream("META-INF/" + CONFIG_FILE_NAME)) {
                if (resourceStream != null) {
                    properties.load(resourceStream);
                }
            }

            if (!properties.isEmpty()) {
                return properties;
            }

            try (InputStream inputStream = context.getAssets().open(CONFIG_FILE_NAME)) {
                properties.load(inputStream);
            }
            return properties;
        } catch (Exception ex) {
            ex.printStackTrace();
            return properties;
        }
    }
}
