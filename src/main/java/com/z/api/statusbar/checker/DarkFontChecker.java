package com.z.api.statusbar.checker;

import android.app.Activity;

/**
 * One way of switching the status bar font between dark and light.
 */
public interface DarkFontChecker {
    /**
     * @return true when this way works on the device and was applied
     */
    boolean setDarkFont(Activity activity, boolean enabled);
}
