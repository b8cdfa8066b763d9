package com.app.api;

import android.view.MotionEvent;

/**
 * Sees a view's touch events before the view intercepts them.
 */
public interface OnInterceptTouchListener {
    boolean onInterceptTouchEvent(MotionEvent event);
}
