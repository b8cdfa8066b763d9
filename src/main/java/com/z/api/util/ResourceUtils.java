/*
 * Looks up a string resource through the application context from AppBase.
 */
package com.z.api.util;

import com.app.api.AppBase;

public class ResourceUtils {
    public static String getString2(int resId) {
        return AppBase.getAppContext().getString(resId);
    }
}
