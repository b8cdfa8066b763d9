/*
 * Lays the pages of several tabs end to end as one ViewPager sequence. Tab order is kept in tabIds
 * and each tab's pages in pagesByTab. A global position is resolved by subtracting each tab's page
 * count in order until it falls inside a tab. getCount, getTabId, getPageIndexInTab,
 * instantiateItem and destroyItem all walk the same way, so they agree on where a page lives. Page
 * views are built by the caller beforehand; this adapter only attaches and detaches them.
 */
package com.dw.yzh.t_01_msg.chat.expression;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpressionPageAdapter extends PagerAdapter
{
    /**
     * HashMap keeps no order, so tabIds alone decides where each tab's pages sit in the sequence.
     */
    private HashMap<Integer, List<View>> pagesByTab = new HashMap<Integer, List<View>>();

    private ArrayList<Integer> tabIds                   = new ArrayList<Integer>();

    /**
     * Sums the page counts of the tabs before tabId. With tabs of 3 and 2 pages, the second tab
     * starts at 3. An unknown tabId yields the total count.
     */
    public int getTabStartPosition(int tabId)
    {
        int startItem = 0;
        for (int i = 0 ; i < tabIds.size(); i++)
        {
            if(tabId == tabIds.get(i))
            {
                break;
            }
            startItem += pagesByTab.get(tabIds.get(i)).size();
        }
        return startItem;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // With tabs of 3 and 2 pages, position 4 skips the first tab (4-3=1) and attaches page 1
        // of the second tab. Past the end it returns null.
        for (int i = 0; i < tabIds.size(); i++)
        {
            List<View> pages = pagesByTab.get(tabIds.get(i));
            if(pages.size() > position)
            {
                container.addView(pages.get(position));
                return pages.get(position);
            }
            else
            {
                position -= pages.size();
            }
        }
        return null;
    }

    public void addTab(int tabId , List<View> views)
    {
        // A repeated tabId is ignored, so the first page list registered for it is kept.
        if( ! pagesByTab.containsKey(tabId))
        {
            pagesByTab.put( tabId , views);
            tabIds.add(tabId);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        for(int i = 0; i < tabIds.size(); i++)
        {
            List<View> pages = pagesByTab.get(tabIds.get(i));
            if (pages.size() > position)
            {
                container.removeView(pages.get(position));
                break;
            }
            else
            {
                position -= pages.size();
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public int getCount()
    {
        int count = 0;
        for (int i = 0 ; i < tabIds.size() ; i++)
        {
            count += pagesByTab.get(tabIds.get(i)).size();
        }
        return count;
    }

    /**
     * Returns the page's index within its own tab. If the position is beyond every tab, the
     * leftover after subtracting all counts is returned.
     */
    public int getPageIndexInTab(int position)
    {
        for(int i = 0; i < tabIds.size() ; i++)
        {
            List<View> views = pagesByTab.get(tabIds.get(i));
            if(views.size() > position)
            {
                break;
            }
            else
            {
                position -= views.size();
            }
        }
        return position;
    }

    public int getTabId(int position)
    {
        // Past the last page the result stays 0, the same value as a tab whose id is 0.
        int tabId = 0;
        for (int i = 0 ; i < tabIds.size() ; i++)
        {
            List<View> views = pagesByTab.get(tabIds.get(i));
            if(views.size() > position)
            {
                tabId = tabIds.get(i);
                break;
            }
            else
            {
                position -= views.size();
            }
        }
        return tabId;
    }

    public List<View> getPageViews(int tabId){
        return pagesByTab.get(tabId);
    }
}
