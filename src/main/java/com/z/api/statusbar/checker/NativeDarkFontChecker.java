/*
 * Sets or clears the light status bar flag on the decor view, which makes the icons dark. It
 * returns false before Android 6.0 or without a window, so the caller can try another checker.
 */
package com.z.api.statusbar.checker;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * The platform's light status bar flag, from Android 6.0.
 */
public class NativeDarkFontChecker implements DarkFontChecker {

    @Override
    public boolean setDarkFont(Activity activity, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            // The current flags are read first and only the one bit is set or masked out, so any
            // other system UI flags stay as they were.
            int flags = decor.getSystemUiVisibility();
            if (enabled) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
            return true;
        }
        return false;
    }
}
