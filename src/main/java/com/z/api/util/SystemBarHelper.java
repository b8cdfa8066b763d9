package com.z.api.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Status bar and soft keyboard helpers.
 */
public class SystemBarHelper {

    /**
     * Applies the app's immersive status bar (translucent, API 19 and later) to an immersive
     * screen, as BaseActivity sets it up. A null activity is ignored.
     */
    public static void apply(Activity activity) {
        if (activity != null && activity.isImmersive() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Applies the status bar again after a view above the page went away, and closes the keyboard
     * that view's input may have left open.
     */
    public static void refresh(Activity activity) {
        if (activity != null) {
            apply(activity);
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                hideKeyboard(activity, focus);
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
