/*
 * Paged view that wraps a ViewPager with a row of indicator dots, one per page added through
 * addPage or addImagePage. Pages and dots are added together, and the dot at the last scrolled
 * position gets the on drawable. It listens to its own pager and forwards each callback to the
 * listener set by setOnPageChangeListener, updating the dots first on scroll.
 */
package com.z.api.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;

import java.util.ArrayList;

/**
 * ViewPager的Layout，带页面指示点
 */
public class ViewPaperLayout extends BaseRelativeLayout implements ViewPager.OnPageChangeListener {
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ListPagerAdapter pagerAdapter;
    /**
     * Last position from onPageScrolled, which addPage reads to choose the new dot's drawable.
     */
    private int currentPosition = 0;

    public ViewPaperLayout(Context context) {
        super(context);
    }

    public ViewPaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPaperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // This class's field initializers run only after the superclass constructor returns, so
        // anything initViews needs is set up here. An initializer on pagerAdapter would replace
        // this adapter after the pager already holds it.
        pagerAdapter = new ListPagerAdapter();
        ViewPager vp = (ViewPager) findViewById(R.id.vpl_vp);
        vp.setAdapter(pagerAdapter);

        vp.addOnPageChangeListener(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the first page visible. So while dragging from page 2 toward page 3, dot 2
        // stays lit, but dragging back toward page 1 switches to dot 1 at once.
        currentPosition = position;
        LinearLayout ll = (LinearLayout) findViewById(R.id.vpl_points_l);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View point = ll.getChildAt(i);
            if (i == position) {
                point.setBackgroundResource(R.drawable.c_point_on2);
            } else {
                point.setBackgroundResource(R.drawable.c_point_off2);
            }
        }
        if (pageChangeListener != null)
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_paper_layout;
    }

    /**
     * 设置page变化监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * 添加Page
     */
    public void addPage(View view) {
        this.pagerAdapter.addView(view);
        LinearLayout ll = (LinearLayout) findViewById(R.id.vpl_points_l);
        // The dot side is 9 times MainApp.dpUnit pixels, truncated, with half of it as the margin
        // on each side, so dots sit one side-length apart; for example, a side of 27 gives margins
        // of 13.
        int size = (int) (9 * MainApp.dpUnit);
        View point = new View(context);
        // Before adding, the child count equals the new dot's index, so the dot is lit only when
        // it sits at currentPosition, such as the first page added while currentPosition is 0.
        if (currentPosition == ll.getChildCount()) {
            point.setBackgroundResource(R.drawable.c_point_on2);
        } else {
            point.setBackgroundResource(R.drawable.c_point_off2);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 2, 0, size / 2, 0);
        point.setLayoutParams(params);
        ll.addView(point);
        // The pager is notified only after both the view and its dot exist, keeping the page count
        // and dot count equal.
        this.pagerAdapter.notifyDataSetChanged();
    }

    public void addImagePage(int resId) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(resId);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        addPage(iv);
    }

    /**
     * Holds the page views themselves, and each view serves as its own page key, hence the
     * identity check in isViewFromObject.
     */
    private class ListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views = new ArrayList<>();

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same stored view objects are removed and later re-added, so a page keeps its
            // view while off screen.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        /**
         * Only appends to the list; the caller must then call notifyDataSetChanged, as addPage
         * does.
         */
        public void addView(View view) {
            views.add(view);
        }
    }
}
