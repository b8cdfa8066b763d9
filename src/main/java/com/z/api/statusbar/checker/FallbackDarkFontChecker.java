package com.z.api.statusbar.checker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * For systems that cannot draw a dark status bar font: from Android 5.0 the status bar gets a dark
 * scrim while a dark font is asked for, so the light font stays readable on light pages.
 */
public class FallbackDarkFontChecker implements DarkFontChecker {
    private static final int SCRIM_COLOR = 0x66000000;

    @Override
    public boolean setDarkFont(Activity activity, boolean enabled) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(enabled ? SCRIM_COLOR : Color.TRANSPARENT);
            return true;
        }
        return false;
    }
}
