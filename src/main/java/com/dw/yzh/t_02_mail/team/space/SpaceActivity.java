/*
 * Hosts three team-category fragments in a ViewPager under matching tabs. Tapping a tab pages to
 * its fragment, and paging recolours the tabs and slides an indicator line beneath them.
 * onPageScrolled moves the line continuously, while onPageSelected only changes the tab colours.
 */
package com.dw.yzh.t_02_mail.team.space;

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

public class SpaceActivity extends BaseActivity2 implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private BaseFragment tab01Fragment,
            tab02Fragment,
            tab03Fragment;

    @_ViewInject(R.id.av_tab_01)
    private TextView tab01View;
    @_ViewInject(R.id.av_tab_02)
    private TextView tab02View;
    @_ViewInject(R.id.av_tab_03)
    private TextView tab03View;
    @_ViewInject(R.id.av_line_selected)
    private View selectedLine;

    /**
     * Indexed by page position, so the order here must match the order the fragments are added to
     * the pager.
     */
    private TextView[] tabViews;

    @_ViewInject(R.id.av_vp)
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("医学广场");
        getActionBarController().setBackButtonEnabled(true);

        tab01Fragment = new WorkstationSpaceFragment();
        tab02Fragment = new AcademicCommitteeSpaceFragment();
        tab03Fragment = new MedicalTeamSpaceFragment();

        tabViews = new TextView[]{
                tab01View,
                tab02View,
                tab03View
        };

        // init pager view
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(
                tab01Fragment,
                tab02Fragment,
                tab03Fragment
        );
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // A limit of 3 with three pages keeps every fragment alive, so switching tabs does not
        // rebuild the fragments.
        viewPager.setOffscreenPageLimit(3);

        // Fixes the indicator at 20dp. With dpUnit 3, that is 60px.
        selectedLine.getLayoutParams().width = (int) (20 * MainApp.dpUnit);

        setClickListeners(this,
                R.id.av_tab_01_rl,
                R.id.av_tab_02_rl,
                R.id.av_tab_03_rl
        );
        viewPager.setCurrentItem(0);

        // Called directly so the first tab is highlighted at start-up without depending on the
        // listener firing for the initial page.
        onPageSelected(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_space;
    }

    private void selectFragment(Fragment fragment){
        // Finds the fragment's page by linear search. A fragment absent from the adapter changes
        // nothing, and paging to a new page triggers onPageSelected, which recolours the tabs.
        for(int i=0;i<pagerAdapter.getCount();i++){
            if(pagerAdapter.getItem(i).equals(fragment)){
                if(viewPager.getCurrentItem() != i)
                    viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Expects index in 0..2. The chosen tab takes the theme colour, and the others are reset to
     * grey.
     */
    private void highlightTab(int index) {
        //select target
        tabViews[index].setTextColor(getResources().getColor(R.color.themeColor));
        //reset others
        for(int i=0;i<tabViews.length;i++)
            if(i!=index)
                tabViews[i].setTextColor(Color.parseColor("#999999"));
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedLine.getLayoutParams();
        int s = getScreenWidth() / tabViews.length;
        // The line is centred within a tab slot and offset by the fractional page. For a 1080px
        // width, s=360, and with a 60px line the margin is 150 on page 0, 330 halfway to page 1,
        // and 510 on page 1.
        layoutParams.setMargins((int) ((s - selectedLine.getWidth()) / 2 + (position + positionOffset) * s), 0, 0, 0);
        selectedLine.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int position) {
        highlightTab(position);
    }

    @Override
    public void onClick(View v) {
        // Each tab's surrounding layout, not its TextView, receives the click and maps to its
        // fragment.
        switch (v.getId()) {
            case R.id.av_tab_01_rl:
                selectFragment((Fragment) tab01Fragment);
                break;
            case R.id.av_tab_02_rl:
                selectFragment((Fragment) tab02Fragment);
                break;
            case R.id.av_tab_03_rl:
                selectFragment((Fragment) tab03Fragment);
                break;
        }
    }
}
