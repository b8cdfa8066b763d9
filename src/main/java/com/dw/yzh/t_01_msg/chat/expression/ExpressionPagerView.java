/*
 * Builds the full expression panel: a tab strip, a ViewPager holding every tab's pages, and a row
 * of page dots. setup must be called first. It loads the tabs from Expression2.getTabs, builds
 * grid pages for each tab, and registers them under ids equal to their list index. Because ids
 * equal indices, a tab's id, its strip position and its key in the page adapter are all the same
 * number. Swiping goes through onPageSelected, which moves the tab highlight and the dots. Tapping
 * a tab jumps to that tab's first page.
 */
package com.dw.yzh.t_01_msg.chat.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.z.api.database.Expression2;
import com.z.api.view.BaseRelativeLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * tabView + viewPager
 *
 */
public class ExpressionPagerView extends BaseRelativeLayout implements ViewPager.OnPageChangeListener, OnItemClickListener{

    private ViewPager viewPager;
    private EditText editText;

    //选择表情回调接口
    private OnExpressionClickListener clickListener;

    //选择的tab
    private int selectedTabId = -1;

    //tab栏
    private ExpressionTabAdapter tabAdapter;

    private ExpressionPageAdapter pageAdapter;

    private ArrayList<ExpressionTab> tabs;

    public ExpressionPagerView(Context context) {
        super(context);
    }

    public ExpressionPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpressionPagerView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {}

    //更新分页位置指示圆点
    private void updatePoints(int tabId, int position)
    {
        // Draws one dot per page of the tab and lights the one at position. A tab with no
        // registered pages leaves the row empty.
        List<View> views = pageAdapter.getPageViews(tabId);
        LinearLayout pointsLL = (LinearLayout) findViewById(R.id.vep_pager_points);
        pointsLL.removeAllViews();
        // Dots are 5 dp square, with a 5 dp gap on the left and on the right of each.
        int size = (int)(5 * MainApp.dpUnit);
        for (int i = 0; views != null && i < views.size() ; i++)
        {
            View point = new View(context);
            if (i == position)
            {
                point.setBackgroundResource(R.drawable.ex_point_on);
            }
            else
            {
                point.setBackgroundResource(R.drawable.ex_point_off);
            }
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams (size, size);
            pp.setMargins(size, 0, size, 0);
            point.setLayoutParams(pp);
            pointsLL.addView(point);
        }
    }

    private List<View> buildTabPages(int tabPosition)
    {
        ExpressionTab tab = tabs.get(tabPosition);
        // Slots per page are columns × rows, minus one when a delete cell is reserved. For
        // example, 7 columns and 3 rows with delete give 20 expressions per page.
        int pageSize = tab.columns * tab.rows;
        if(tab.hasDeleteButton)
        {
            pageSize --;
        }

        ArrayList<Expression2> expressions = tab.expressions;
        List<View> views = new ArrayList<View>();
        // The page count is size / pageSize + 1. With 45 expressions and 20 per page, that gives 3
        // pages holding 20, 20 and 5. With exactly 40 there are still 3 pages, and the last holds
        // no expressions, only the delete cell if there is one.
        for (int i = 0 ; i < expressions.size() / pageSize + 1 ; i++)
        {
            List<Expression2> exs = new ArrayList<Expression2>();
            if ( (i+1) * pageSize > expressions.size() )
            {
                exs.addAll(expressions.subList(i * pageSize, expressions.size()));
            } else {
                exs.addAll(expressions.subList(i * pageSize, (i + 1) * pageSize));
            }
            if(tab.hasDeleteButton)
            {
                exs.add(Expression2.createDeleteButton());
            }

            // Every page gets the field and listener held at build time, so setup assigns both
            // before calling this.
            ExpressionGridView ev = new ExpressionGridView(context);
            ev.setOnExpressionClickListener(clickListener);
            ev.setEditText(editText);
            ev.setExpressions(exs, tab.columns, tab.itemSize);
            views.add(ev);
        }
        return views;
    }



    //ViewPager 分页回调
    @Override
    public void onPageScrolled(int tabPosition, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {}

    @Override
    public void onPageSelected(int position) {
        int tabId = pageAdapter.getTabId(position);
        int indexInTab = pageAdapter.getPageIndexInTab(position);
        // A tab change rebuilds the dots because the new tab may have a different page count.
        // Within the same tab only the colours change.
        if (selectedTabId != tabId)
        {
            // No view is passed, so the highlight is applied when notifyDataSetChanged rebinds the
            // strip.
            tabAdapter.selectTab(tabId, null);
            tabAdapter.notifyDataSetChanged();
            updatePoints(tabId, indexInTab);
        }
        else //同一tab内只更新指示圆点
        {
            LinearLayout pointsLL = (LinearLayout) findViewById(R.id.vep_pager_points);
            for (int i = 0 ; i < pointsLL.getChildCount() ; i++)
            {
                View child = pointsLL.getChildAt(i);
                if (i == indexInTab)
                {
                    child.setBackgroundResource(R.drawable.ex_point_on);
                }
                else
                {
                    child.setBackgroundResource(R.drawable.ex_point_off);
                }
            }
        }
        selectedTabId = tabId;
    }

    //监听选择tab
    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view,
                int position) {
        // The strip position equals the tab id, because setup registers tabs by index.
        setCurrentItem(position);
    }

    private void setCurrentItem(int position)
    {
        int startItem = pageAdapter.getTabStartPosition(position);
        // An unknown id makes getTabStartPosition return the total count, which this check turns
        // into no move.
        if(startItem < pageAdapter.getCount() )
        {
            viewPager.setCurrentItem(startItem);
        }
    }

    public void setup(EditText editText, OnExpressionClickListener clickListener)
    {
        this.editText = editText;
        this.clickListener = clickListener;
        tabs = Expression2.getTabs();

        tabAdapter = new ExpressionTabAdapter(context);

        GRecyclerView rcTab = (GRecyclerView) findViewById(R.id.vep_tab_rv);
        rcTab.setAdapter(tabAdapter);
        rcTab.setOnItemClickListener(this);
        tabAdapter.setItems(tabs);

        pageAdapter = new ExpressionPageAdapter();
        viewPager = (ViewPager) findViewById(R.id.vep_vp);
        viewPager.addOnPageChangeListener(this);
        // The adapter is attached while still empty; notifyDataSetChanged below makes the pager
        // pick up the pages added afterwards.
        viewPager.setAdapter(pageAdapter);

        for (int i = 0 ; i < tabs.size() ; i++)
        {
            List<View> tabViews = buildTabPages(i);
            pageAdapter.addTab(i, tabViews);
        }
        pageAdapter.notifyDataSetChanged();

        setCurrentItem(0);

        // The first tab's dots are drawn directly here rather than left to onPageSelected.
        updatePoints(pageAdapter.getTabId(0), 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_expression_pager;
    }
}
