/*
 * Shows a conference schedule as one tab per day: initViews parses the "schedules2" intent extra
 * as a JSON array and hands it to showSchedules. For each day, showSchedules creates a
 * ScheduleFragment holding that day's "meeting_rooms" and uses the day's "date" as the tab title.
 * It then attaches the pager adapter and links the tab layout to the pager.
 */
package com.dw.yzh.t_03_activity.info;

import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.dw.yzh.MainPagerAdapter;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;

import org.json.JSONArray;

public class SchedulesActivity extends BaseActivity2 {

    private void showSchedules(JSONArray schedules) {
        try {
            XTabLayout tabLayout = (XTabLayout) findViewById(R.id.aia_schedules_item_l2);
            ViewPager viewPager = (ViewPager) findViewById(R.id.aia_schedules_item_l2_vp);
            MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
            // Fragments and titles are parallel arrays, so tab i is titled with the date of the
            // day shown in fragment i.
            ScheduleFragment[] fragments = new ScheduleFragment[schedules.length()];
            String[] title = new String[schedules.length()];
            for (int i = 0; i < schedules.length(); i++) {
                fragments[i] = new ScheduleFragment();
                fragments[i].setSchedules(schedules.getJSONObject(i).getJSONArray("meeting_rooms"));
                title[i] = schedules.getJSONObject(i).getString("date");
            }
            adapter.setTitles(title);
            adapter.addFragments(fragments);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(0);
            tabLayout.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("");
        getActionBarController().setBackButtonEnabled(true);
        try {
            // A malformed extra throws and is caught here, leaving the screen without pages.
            showSchedules(new JSONArray(getIntent().getStringExtra("schedules2")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_schedules;
    }
}
