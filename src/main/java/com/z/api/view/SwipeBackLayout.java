/*
 * SlidingPaneLayout that takes over touch only for drags near the left edge of the screen.
 * onInterceptTouchEvent sets the swiping flag, and onTouchEvent forwards events to the pane only
 * while that flag is set, clearing it on ACTION_UP.
 */
package com.z.api.view;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MotionEvent;

public class SwipeBackLayout extends SlidingPaneLayout {
    private boolean swipeEnabled = true;
    private boolean swiping = false;
    private float downPoint[]; //按下时x,y坐标

    public SwipeBackLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates of the press are kept so that a later move can tell whether the
        // finger has actually moved.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) downPoint = new float[]{ev.getRawX(), ev.getRawY()};
        // A swipe starts only when a move lands within 60 raw pixels of the screen's left edge,
        // differs from the press point, and swiping is enabled. For example, a move at x 45 starts
        // it, but a move at x 80 does not.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getRawX() < 60 && (ev.getRawX() != downPoint[0] || ev.getRawY() != downPoint[1]) && swipeEnabled)
            swiping = true;
        try {
            // The parent still sees every event, so its drag state stays current, but its answer
            // is ignored and its exceptions are swallowed.
            super.onInterceptTouchEvent(ev);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (swiping) {
            result = super.onTouchEvent(ev);
            if (ev.getAction() == MotionEvent.ACTION_UP) swiping = false;
        }
        return result;
    }

    /**
     * 设置是否可以滑动关闭
     *
     * @param swipeEnabled true可以
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
