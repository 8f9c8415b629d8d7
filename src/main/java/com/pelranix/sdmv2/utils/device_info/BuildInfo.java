package com.pelranix.sdmv2.utils.device_info;

import android.os.Build;

import java.lang.reflect.Field;

/**
 * Values of the running device and Android version, from Build.
 */
public class BuildInfo {

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The name of the running API level in Build.VERSION_CODES, e.g. "VANILLA_ICE_CREAM" for 35,
     * or the level itself when the name is unknown.
     */
    public static String getAndroidVersionNew() {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
