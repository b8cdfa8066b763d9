/*
 * Two-tab screen paging between UnTaskFragment and EndTaskFragment. Tab clicks go through
 * selectTab to move the ViewPager, onPageSelected recolours the labels via highlight, and
 * onPageScrolled slides the indicator line as the pages move. tvs, pagerAdapter and both fragments
 * are set in initViews and used by every callback.
 */
package com.dw.yzh.t_04_mine.task;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.api.BaseActivity2;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.dw.yzh.MainApp;
import com.dw.yzh.MainPagerAdapter;
import com.dw.yzh.R;

public class MyTaskActivity extends BaseActivity2 implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	@_ViewInject(R.id.av_line_selected)
	private View line;

	@_ViewInject(R.id.av_tab_01)
	private TextView t01;

	@_ViewInject(R.id.av_tab_02)
	private TextView t02;

	@_ViewInject(R.id.av_vp)
	private ViewPager viewPager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_task;
	}

	/**
	 * Finds the page by comparing the adapter's fragments with f, and moves the pager only when it
	 * is not already on that page.
	 */
	private void selectTab(Fragment f) {
		for (int i = 0; i < pagerAdapter.getCount(); i++)
			if (pagerAdapter.getItem(i).equals(f)) {
				if (viewPager.getCurrentItem() != i)
					viewPager.setCurrentItem(i);
				break;
			}
	}

	private void highlight(int index) {
		// index must be within tvs; every other label goes grey.
		tvs[index].setTextColor(getResources().getColor(R.color.themeColor));
		for (int i = 0; i < tvs.length; i++)
			if (i != index)
				tvs[i].setTextColor(Color.parseColor("#999999"));
	}

	private BaseFragment firstFragment;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.av_tab_01_rl:
			selectTab(firstFragment);
			break;
		case R.id.av_tab_02_rl:
			selectTab(secondFragment);
			break;
		default:
			break;
		}
	}

	private BaseFragment secondFragment;
	private TextView[] tvs;
	private MainPagerAdapter pagerAdapter;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line
				.getLayoutParams();
		// Each tab gets an equal share of the screen width; the line is centred in its tab and
		// shifted by the scroll fraction, e.g. width 1080, two tabs, a 60 px line, position 0 and
		// offset 0.5 give (540-60)/2 + 0.5*540 = 510.
		int len = getScreenWidth() / tvs.length;

		int left_x = (int) ((len - line.getWidth()) / 2 + (position + positionOffset) * len);
		params.setMargins(left_x, 0, 0, 0);
		line.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		highlight(position);
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("审稿任务");
		getActionBarController().setBackButtonEnabled(true);
		firstFragment = new UnTaskFragment();
		secondFragment = new EndTaskFragment();
		tvs = new TextView[] { t01, t02 };

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragments(firstFragment, secondFragment);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);
		// A limit of 2 keeps both fragments alive while paging.
		viewPager.setOffscreenPageLimit(2);
		line.getLayoutParams().width = (int) (MainApp.dpUnit * 20);

		setClickListeners(this, new int[] { R.id.av_tab_01_rl, R.id.av_tab_02_rl });
		viewPager.setCurrentItem(0);
		// Called directly so the first label is coloured even if setCurrentItem(0) fires no
		// callback.
		onPageSelected(0);
	}
}
