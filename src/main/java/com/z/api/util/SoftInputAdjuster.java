/*
 * Resizes an activity's root content view to end at the bottom of the visible window area, so
 * content stays above the soft keyboard. attach adds a global layout listener to the first child
 * of the content frame. On each layout pass, adjustLayout sets that view's height whenever the
 * visible bottom has changed since the last pass.
 */
package com.z.api.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

public class SoftInputAdjuster {
    private int lastVisibleBottom = 0;
    private View contentView;
    private FrameLayout.LayoutParams layoutParams;

    private SoftInputAdjuster(Activity activity) {
        contentView = (((FrameLayout) (activity.findViewById(Window.ID_ANDROID_CONTENT))).getChildAt(0));
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        // The child's layout params are cast to FrameLayout.LayoutParams, so its parent must be
        // the content FrameLayout.
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayout() {
        int bottom = computeVisibleBottom();
        if (bottom != lastVisibleBottom) {
            int height = contentView.getRootView().getHeight();
            // With a root height of 1920 and a visible bottom of 1000, the gap of 920 exceeds 480,
            // so the height becomes 1000. A bottom of 1800 leaves a gap of 120, which is treated
            // as no keyboard and gives the full 1920.
            if (height - bottom > (height / 4)) {
                layoutParams.height = height - (height - bottom);
            } else {
                layoutParams.height = height;
            }
            contentView.requestLayout();
            // Caching the bottom stops layout passes with an unchanged frame from requesting
            // layout again.
            lastVisibleBottom = bottom;
        }
    }

    public static void attach(Activity activity) {
        // The instance lives on only through the layout listener it registered.
        new SoftInputAdjuster(activity);
    }

    private int computeVisibleBottom() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }
}
