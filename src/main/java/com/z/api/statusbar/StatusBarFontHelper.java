/*
 * Tries three dark status-bar font strategies in turn and returns a code naming the first that
 * reports success.
 */
package com.z.api.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.z.api.statusbar.checker.FallbackDarkFontChecker;
import com.z.api.statusbar.checker.MiuiDarkFontChecker;
import com.z.api.statusbar.checker.NativeDarkFontChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatusBarFontHelper {

    // 0: none applied, 1: MIUI, 2: fallback, 3: native
    @SystemType
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static int detectSystemType(Activity activity, boolean enabled) {
        // Stays 0 when every checker fails or the SDK is below KITKAT.
        int type = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A later checker runs only after every earlier one returned false, so once one
            // succeeds the rest are not tried.
            if (new NativeDarkFontChecker().setDarkFont(activity, enabled))
                type = 3;
            else if (new MiuiDarkFontChecker().setDarkFont(activity, enabled))
                type = 1;
            else if (new FallbackDarkFontChecker().setDarkFont(activity, enabled))
                type = 2;
        }
        return type;
    }

    /**
     * With source retention the marker serves only static checks and leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemType {
    }
}
