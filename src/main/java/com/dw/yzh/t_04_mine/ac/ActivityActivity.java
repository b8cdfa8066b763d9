/*
 * Shows three activity-list pages in a ViewPager under three tab labels, with an indicator line
 * that slides under the tabs. initViews builds the fragments, registers them with the adapter in
 * tab order and wires the page listener and tab clicks. It then opens the page named by the
 * "position" intent extra. A tab click is mapped to its fragment, and selectFragment finds that
 * fragment's index and moves the pager. Pager callbacks then recolour the tabs and move the line.
 * The tabs array and the adapter share one index, so both must keep the same order.
 */
package com.dw.yzh.t_04_mine.ac;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.MainPagerAdapter;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;

/**
 * 我的活动
 */
public class ActivityActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @_ViewInject(R.id.av_vp)
    private ViewPager viewPager;
    @_ViewInject(R.id.av_line_selected)
    private View selectedLine;
    @_ViewInject(R.id.av_tab_01)
    private TextView tabPublished;
    @_ViewInject(R.id.av_tab_02)
    private TextView tabEnrolled;
    @_ViewInject(R.id.av_tab_03)
    private TextView tabCollected;

    private BaseFragment publishedFragment, enrolledFragment, collectedFragment;
    private MainPagerAdapter pagerAdapter;
    private TextView[] tabs;

    /**
     * 设置当前Fragment
     */
    private void selectFragment(Fragment newFragment) {
        // Looks the fragment up by equals over the adapter's items; a fragment that is not
        // registered leaves the pager where it is.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getItem(i).equals(newFragment)) {
                // Skips setCurrentItem when the page is already showing, so tapping the current
                // tab does nothing.
                if (viewPager.getCurrentItem() != i)
                    viewPager.setCurrentItem(i);
                break;
            }

        }

    }

    /**
     * 更新Tab颜色
     *
     * @param position 选中的Tab索引
     */
    private void updateTabColors(int position) {
        // position must be 0 to 2; any other value, for example a bad "position" extra, throws
        // ArrayIndexOutOfBoundsException here.
        tabs[position].setTextColor(getResources().getColor(R.color.themeColor));
        for (int i = 0; i < tabs.length; i++) {
            if (i != position)
                tabs[i].setTextColor(Color.parseColor("#999999"));
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("我的活动");
        getActionBarController().setBackButtonEnabled(true);

        publishedFragment = new PublishedActivityList();
        enrolledFragment = new EnrolledActivityList();
        collectedFragment = new CollectedActivityList();
        tabs = new TextView[]{tabPublished, tabEnrolled, tabCollected};

        //设置Adapter
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(publishedFragment, enrolledFragment, collectedFragment);
        viewPager.setAdapter(pagerAdapter);

        //设置ViewPager监听
        viewPager.addOnPageChangeListener(this);
        // With three pages, a limit of 3 keeps every page alive, so a fragment is not rebuilt when
        // the user swipes away and back.
        viewPager.setOffscreenPageLimit(3);
        // The indicator is 20 dp wide; onPageScrolled centres it using its measured width.
        selectedLine.getLayoutParams().width = (int) (20 * MainApp.dpUnit);

        //设置点击事件
        setClickListeners(this, R.id.av_tab_01_rl, R.id.av_tab_02_rl, R.id.av_tab_03_rl);

        //设置当前选中的Tab
        int selected = getIntent().getIntExtra("position", 0);
        // When the pager is already on that page, setCurrentItem may raise no page-selected
        // callback.
        viewPager.setCurrentItem(selected);
        // Called directly so the tabs are coloured even without that callback.
        onPageSelected(selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.av_tab_01_rl:
                selectFragment((Fragment) publishedFragment);
                break;
            case R.id.av_tab_02_rl:
                selectFragment((Fragment) enrolledFragment);
                break;
            case R.id.av_tab_03_rl:
                selectFragment((Fragment) collectedFragment);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedLine.getLayoutParams();
        int viewWidth = getScreenWidth() / tabs.length;
        // Centres the line in its tab and shifts it by the scroll fraction. Example: screen 1080
        // px gives viewWidth 360; with a 60 px line, position 1 and offset 0.5, the margin is 150
        // + 540 = 690. Before layout getWidth() is 0, so the line starts at the tab's centre.
        params.setMargins((int) ((viewWidth - selectedLine.getWidth()) / 2 + (position + positionOffset) * viewWidth), 0, 0, 0);
        selectedLine.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
    }
}
