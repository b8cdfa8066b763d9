/*
 * Switches the status bar's dark-mode flag through window methods reached by reflection, and
 * returns true only when the reflective call completes.
 */
package com.z.api.statusbar.checker;

import android.app.Activity;
import android.view.Window;

import java.lang.reflect.Method;

public class MiuiDarkFontChecker implements DarkFontChecker {

    public boolean setDarkFont(Activity activity, boolean enabled) {
        Window window = activity.getWindow();
        // A null window returns false without trying.
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                if (enabled) {
                    method.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
