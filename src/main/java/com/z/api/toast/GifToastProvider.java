/*
 * Lazily created singleton provider that shows each message as a GIF-and-text row sliding right to
 * left across the screen at a random height. Each message lasts 7000 ms by default.
 */
package com.z.api.toast;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.app.api.ActionBarController;
import com.app.api.AppBase;

public class GifToastProvider extends ToastProvider {
    private static ToastProvider instance;

    public static ToastProvider getInstance() {
        if (instance == null) {
            instance = new GifToastProvider();
        }
        return instance;
    }

    /**
     * Never changed here, so each slide starts at once.
     */
    private long startOffset = 0;

    protected GifToastView createGifView(Context context) {
        return new GifToastView(context);
    }

    @Override
    protected void showInView(View view, CharSequence str, long duration) {
        showInGifView((GifToastView) view, str, duration);
    }

    protected void showInGifView(final GifToastView gifView, final CharSequence str, final long duration) {
        // Random height within the top third, below the status bar; e.g. a 1920 px screen, random
        // 0.5 and a 72 px status bar give 320 + 72 = 392.
        int y = (int) (AppBase.getScreenHeight() / 3.0f * Math.random() + ActionBarController.getStatusBarHeight());
        Point from = new Point(AppBase.getScreenWidth(), y);
        Point to = new Point(-AppBase.getScreenWidth(), y);
        gifView.showMessage(str, startOffset, duration, from, to);
    }

    @Override
    protected long getDuration() {
        return 7000;
    }

    @Override
    protected View createView(Context context) {
        return createGifView(context);
    }
}
