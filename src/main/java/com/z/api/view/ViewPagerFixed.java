package com.z.api.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for auto-playing banners. Touch events that ViewPager fails on (a pointer index out
 * of range in multi-touch) are dropped instead of crashing, and while the user drags
 * (setScrollIdle(pager, false)) animated page changes from code, such as auto-play, are skipped.
 */
public class ViewPagerFixed extends ViewPager {
    private boolean scrollIdle = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Feed it from onPageScrollStateChanged: idle is state == SCROLL_STATE_IDLE.
     */
    public static void setScrollIdle(ViewPagerFixed pager, boolean idle) {
        pager.scrollIdle = idle;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (smoothScroll && !scrollIdle) {
            return;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
