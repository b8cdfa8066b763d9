package com.dw.yzh;

import android.os.Handler;
import android.os.Looper;

import com.app.api.AppBase;

import org.json.JSONObject;

/**
 * The application: sets up the app once AppBase is ready.
 */
public class MainApp extends AppBase {
    /**
     * Pixels per dp of the screen.
     */
    public static float dpUnit = 1;
    public static Handler messageHandler = new Handler(Looper.getMainLooper());

    public static int toPx(int dp) {
        return (int) (dp * dpUnit + 0.5f);
    }

    @Override
    protected void onReady() {
        dpUnit = getResources().getDisplayMetrics().density;
    }

    public static void showDialog(Object dialog, boolean hideCancel, JSONObject action) {
    }

    public static void postMessage(Object dialog, int id, Object data) {
    }

    public static void showPopup(Object popup) {
    }

    public static void resetState() {
    }
}
