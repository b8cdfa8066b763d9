/*
 * Lets the user pick an activity template from two pages in a ViewPager: the first holds
 * SelfTempFragment and the second TempListFragment. Tapping a tab header scrolls the pager to that
 * tab's fragment. Page callbacks recolour the tab texts and slide the indicator line under the
 * current tab. initViews must build the tabs array before any page callback, because both
 * highlightTab and onPageScrolled index it.
 */
package com.dw.yzh.t_03_activity.temp;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.MainPagerAdapter;
import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.app.api.BaseFragment;
import com.app.api.BaseActivity2;

public class TempListActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener {

    @_ViewInject(R.id.atl_vp)
    private ViewPager viewPager;
    @_ViewInject(R.id.atl_line_selected)
    private View selectedLine;
    @_ViewInject(R.id.atl_tab_01)
    private TextView tab01;
    @_ViewInject(R.id.atl_tab_02)
    private TextView tab02;
    /**
     * Same order as the fragments in the adapter, so page i highlights tabs[i].
     */
    private TextView[] tabs;

    private MainPagerAdapter adapter;

    /**
     * Created once with the activity; selectFragment finds them in the adapter by equality.
     */
    private BaseFragment selfFragment = new SelfTempFragment();
    private BaseFragment tempFragment = new TempListFragment();

    /**
     * Searches the adapter for the fragment and moves only when it isn't already shown; a fragment
     * not in the adapter leaves the pager as it is.
     */
    private void selectFragment(Fragment fragment) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(fragment)) {
                if (viewPager.getCurrentItem() != i)
                    viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    private void highlightTab(int position) {
        tabs[position].setTextColor(getResources().getColor(R.color.themeColor));
        for (int i = 0; i < tabs.length; i++) {
            if (i != position) {
                tabs[i].setTextColor(Color.parseColor(""));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Slide the indicator line so it stays centred under the current tab
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedLine.getLayoutParams();
        // Example: a 1080 px screen with two tabs and a 60 px line gives w 540; halfway from page
        // 0 to page 1 the margin is 540 * 0.5 + (540 - 60) / 2 = 510.
        int w = getScreenWidth() / tabs.length;
        int leftMargin = (int) (w * (position + positionOffset) + (w - selectedLine.getWidth()) / 2);
        params.setMargins(leftMargin, 0, 0, 0);
        selectedLine.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        highlightTab(position);
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("选择活动模板");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, new int[]{R.id.atl_tab_01_rl, R.id.atl_tab_02_rl});
        tabs = new TextView[]{tab01, tab02};
        adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragments(selfFragment, tempFragment);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of 3 exceeds the two pages, so both fragments stay alive when switching.
        viewPager.setOffscreenPageLimit(3);
        selectedLine.getLayoutParams().width = (int) (20 * MainApp.dpUnit);
        viewPager.setCurrentItem(0);
        // Called directly so the first tab is highlighted at start without waiting for a page
        // change.
        onPageSelected(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temp_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atl_tab_01_rl:
                selectFragment(selfFragment);
                break;
            case R.id.atl_tab_02_rl:
                selectFragment(tempFragment);
                break;
            default:
                break;
        }
    }
}
