/*
 * Hosts four swipeable list pages, for guests, conferees, drivers and waiters, under a tab bar
 * with a sliding underline. Tab taps select a page through selectFragment. Page changes drive the
 * tab colours in onPageSelected and the underline position in onPageScrolled. The "id" extra from
 * the launching intent is read by the fragments and forwarded to ControlMapActivity.
 */
package com.dw.yzh.t_04_mine.control;

import android.content.Intent;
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

public class ControlListActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The page order added here must match the order of tabs, because page indexes index that
     * array.
     */
    private MainPagerAdapter pagerAdapter;

    private BaseFragment guestFragment;
    private BaseFragment confereeFragment;
    private BaseFragment driverFragment;
    private BaseFragment waiterFragment;

    @_ViewInject(R.id.av_vp)
    private ViewPager viewPager;

    @_ViewInject(R.id.av_line_selected)
    private View selectedLine;

    @_ViewInject(R.id.av_tab_01)
    private TextView tab01;

    @_ViewInject(R.id.av_tab_02)
    private TextView tab02;

    @_ViewInject(R.id.av_tab_03)
    private TextView tab03;

    @_ViewInject(R.id.av_tab_04)
    private TextView tab04;

    /**
     * Filled in initViews in the same order as the pager's fragments.
     */
    private TextView[] tabs;

    /**
     * Finds the page by a linear search comparing with equals. It does nothing if the fragment is
     * not in the adapter. It only moves the pager when the page is not already current.
     */
    private void selectFragment(Fragment f) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getItem(i).equals(f)) {
                // 找到则切换到该页
                if (viewPager.getCurrentItem() != i) {
                    viewPager.setCurrentItem(i);
                }
                break;
            }
        }
    }

    // 导航条切换
    private void updateTabColors(int index) {
        // Highlights the selected tab, and the loop greys every other one.
        tabs[index].setTextColor(getResources().getColor(R.color.themeColor));

        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                continue;
            }
            tabs[i].setTextColor(Color.parseColor("#999999"));
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 下划线滚动
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) selectedLine.getLayoutParams();
        // Each tab takes an equal share of the screen width.
        int itemW = getScreenWidth() / tabs.length;
        // The underline is centred in the cell under the scroll position. For example, with a
        // width of 1080 and 4 tabs, itemW is 270. A 60-px line at position 1 with offset 0.5 gets
        // a margin of 1.5*270 + 105 = 510.
        p.setMargins((int) ((position + offset) * itemW + (itemW - selectedLine.getWidth()) / 2), 0, 0, 0);
        selectedLine.setLayoutParams(p);
    }

    @Override
    public void onPageSelected(int position) {
        updateTabColors(position);
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("总调度");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent("地图");
        getActionBarController().setRightClickListener(this);

        // The base class serves the first tab directly, because its type defaults to "guest".
        guestFragment = new TypedControlFragment();
        confereeFragment = new ConfereeControlFragment();
        driverFragment = new DriverControlFragment();
        waiterFragment = new WaiterControlFragment();

        tabs = new TextView[] {
                tab01, tab02, tab03, tab04
        };

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(guestFragment,confereeFragment,driverFragment,waiterFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of 4 keeps all four pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);

        // The underline is 20 times dpUnit wide. onPageScrolled reads this width to centre it.
        selectedLine.getLayoutParams().width = (int) (20 * MainApp.dpUnit);

        setClickListeners(this, R.id.av_tab_01_rl, R.id.av_tab_02_rl, R.id.av_tab_03_rl, R.id.av_tab_04_rl);

        // A pager already on page 0 reports no change here, so the next line sets the tab colours
        // itself.
        viewPager.setCurrentItem(0);
        // 初始化导航条颜色
        onPageSelected(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_control_list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionBarRightRl:
                Intent intent = new Intent(this, ControlMapActivity.class);
                // Forwards the activity id this screen was opened with.
                intent.putExtra("id",getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
            case R.id.av_tab_01_rl:
                selectFragment((Fragment) guestFragment);
                break;
            case R.id.av_tab_02_rl:
                selectFragment((Fragment) confereeFragment);
                break;
            case R.id.av_tab_03_rl:
                selectFragment((Fragment) driverFragment);
                break;
            case R.id.av_tab_04_rl:
                selectFragment((Fragment) waiterFragment);
                break;
        }
    }
}
