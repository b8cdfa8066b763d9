package com.z.api.util;

import android.os.Build;
import android.provider.Settings;

import com.app.api.AppBase;

/**
 * Device values sent in request headers.
 */
public class DeviceInfo {

    /**
     * The Android id of this device (Settings.Secure.ANDROID_ID).
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(AppBase.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The end-user-visible model name (Build.MODEL).
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The device's industrial design name (Build.DEVICE).
     */
    public static String getDevice() {
        return Build.DEVICE;
    }
}
