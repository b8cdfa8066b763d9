/*
 * Hosts three team-list fragments in a ViewPager under three tab labels. The pages come from
 * createFragments, which subclasses override. Tapping a tab row moves the pager to that page, and
 * a page change recolors the tabs. Scrolling slides an indicator line under the tabs. initViews
 * must build the fragments before the adapter is filled, so the call order in it matters.
 */
package com.dw.yzh.t_02_mail.team.other;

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

public class OtherActivity extends BaseActivity2 implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	@_ViewInject(R.id.av_vp)
	protected ViewPager pager;

	@_ViewInject(R.id.av_line_selected)
	protected View selectedLine;

	@_ViewInject(R.id.av_tab_01)
	protected TextView tabFirst;

	@_ViewInject(R.id.av_tab_02)
	protected TextView tabSecond;

	@_ViewInject(R.id.av_tab_03)
	protected TextView tabThird;

	/**
	 * Index i lines up with pager page i; the array is filled in initViews and read by
	 * highlightTab and onPageScrolled.
	 */
	protected TextView[] tabViews;

	/**
	 * Added to the adapter in this order, so tab 1 shows firstPage, tab 2 secondPage and tab 3
	 * thirdPage.
	 */
	protected BaseFragment firstPage, secondPage, thirdPage;

	protected MainPagerAdapter pagerAdapter;

	/**
	 * Finds the fragment's index with equals and moves the pager only if that page is not already
	 * showing; a fragment that is not in the adapter is ignored.
	 */
	private void selectFragment(Fragment fragment) {
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			Fragment f = pagerAdapter.getItem(i);
			if (f.equals(fragment)) {
				if (pager.getCurrentItem() != i) {
					pager.setCurrentItem(i);
				}
				break;
			}
		}
	}

	/**
	 * The position must be a valid index into tabViews; that tab gets the theme color and every
	 * other tab turns gray.
	 */
	private void highlightTab(int position) {
		tabViews[position].setTextColor(getResources().getColor(
				R.color.themeColor));
		for (int i = 0; i < tabViews.length; i++) {
			if (i != position) {
				tabViews[i].setTextColor(Color.parseColor("#999999"));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixel) {
		// Centres the line under the tab it is moving across; with a 1080 px screen, w = 360, and
		// with a 60 px line at position 0 and offset 0.5, x = 150 + 180 = 330.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedLine
				.getLayoutParams();
		// 每个标签的宽度
		int w = getScreenWidth() / tabViews.length;
		// x = (w - 线宽) / 2 + (position + offset) * w
		int x = (int) ((w - selectedLine.getWidth()) / 2 + (position + offset)
				* w);
		params.setMargins(x, 0, 0, 0);
		selectedLine.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		highlightTab(position);
	}

	@Override
	protected void initViews() {
		// A subclass may replace this title after calling super.
		getActionBarController().setTitleContent("参加的团队");
		getActionBarController().setBackButtonEnabled(true);
		// Must run before addFragments, or the adapter would receive null pages.
		createFragments();
		tabViews = new TextView[] { tabFirst, tabSecond, tabThird };
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragments(firstPage, secondPage, thirdPage);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(this);
		// Three pages with a limit of 3 keeps every page retained while the user switches tabs.
		pager.setOffscreenPageLimit(3);

		// Sets the indicator to 20 dp wide; onPageScrolled reads the laid-out width for its
		// centring.
		selectedLine.getLayoutParams().width = (int) (20 * MainApp.dpUnit);

		setClickListeners(this, R.id.av_tab_01_rl, R.id.av_tab_02_rl, R.id.av_tab_03_rl);
		pager.setCurrentItem(0);
		// Called directly so the first tab is colored even when no page-selected callback fires
		// for the page already showing.
		onPageSelected(0);
	}

	protected void createFragments() {
		firstPage = new StudioTeamList();
		secondPage = new CommitteeTeamList();
		thirdPage = new BlocTeamList();
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_space;
	}

	/**
	 * Each tab row selects the page in the matching slot.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.av_tab_01_rl:
			selectFragment(firstPage);
			break;
		case R.id.av_tab_02_rl:
			selectFragment(secondPage);
			break;
		case R.id.av_tab_03_rl:
			selectFragment(thirdPage);
			break;
		default:
			break;
		}
	}

}
