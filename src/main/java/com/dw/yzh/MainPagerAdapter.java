/*
 * A FragmentPagerAdapter over a list that addFragments appends to, so page positions follow the
 * order of insertion. Titles are an optional array parallel to those positions.
 */
package com.dw.yzh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages of fragments, with optional page titles for a tab strip.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private String[] titles;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragments(Fragment... pages) {
        fragments.addAll(Arrays.asList(pages));
        // Notifying lets an attached pager pick up the new count.
        notifyDataSetChanged();
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With null titles or a position past the array, no title is returned; for example, two
        // titles and position 3 give null.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
