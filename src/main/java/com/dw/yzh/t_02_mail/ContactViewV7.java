/*
 * Shows a contact list with a letter side bar and a search box, backed by a SortAdapterV7 inside a
 * GRecyclerView. setData copies the caller's items into contactList, the master list, and hands
 * that list to the adapter. Each search keystroke rebuilds a filtered list from the master list
 * and replaces the adapter's data, and touching a side bar letter scrolls to that letter's
 * section. Clicks and long clicks are forwarded to the outside listeners together with the
 * adapter, and the selection queries look for state 1 across the master list. initViews creates
 * the adapter, so setData and setOnStateChangeListener need it to have run first.
 */
package com.dw.yzh.t_02_mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.sort.CharacterParser;
import com.dw.yzh.t_02_mail.sort.ClearEditText;
import com.dw.yzh.t_02_mail.sort.OnItemStateListener;
import com.dw.yzh.t_02_mail.sort.SideBar;
import com.dw.yzh.t_02_mail.sort.SortAdapterV7;
import com.dw.yzh.t_02_mail.sort.SortComparator;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.app.api._ViewInject;
import com.z.api.view.BaseRelativeLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 通讯录，
 * <br />含搜索功能
 * <br />含分组头功能
 * 
 */
public class ContactViewV7 extends BaseRelativeLayout implements OnItemClickListener, OnItemLongClickListener {

    /**
     * Created in initViews and null before that, which getItem, refresh and getData check for.
     */
    private SortAdapterV7 adapter;
    @_ViewInject(R.id.vc_rv)
    private GRecyclerView listView;

    /**
     * Master list of every contact: filtering reads from it and setData replaces it, while the
     * adapter may be showing only a filtered subset.
     */
    private ArrayList<SortItem> contactList;
    private CharacterParser characterParser;
    private SortComparator pinyinComparator;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public ContactViewV7(Context context) {
        super(context);
    }

    public ContactViewV7(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContactViewV7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr) {
        ArrayList<SortItem> filterDateList = new ArrayList<SortItem>();
        // An empty filter shows the master list itself rather than a copy, restoring every
        // contact; filtering always starts from contactList, so deleting characters widens the
        // result again.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = contactList;
        } else {
            filterDateList.clear();
            for (SortItem sortModel : contactList) {
                String title = sortModel.getTitle();
                // A contact matches when its title contains the text or its pinyin starts with it,
                // so "张" matches the title "张三" by substring; both checks are case-sensitive.
                if (title.contains(filterStr) || characterParser.toPinyin(title).startsWith(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        adapter.replaceData(filterDateList);
    }

    public Object getItem(int i) {
        // Returns null before initViews has created the adapter.
        return adapter != null ? adapter.getItem(i) : null;
    }

    @Override
    protected void initViews() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new SortComparator();
        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) findViewById(R.id.dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            @SuppressLint("NewApi")
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means no contact
                // falls in that section, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.scrollToItem(position);
                }
            }
        });

        // The adapter starts on an empty list; contacts arrive later through setData.
        contactList = new ArrayList<SortItem>();
        adapter = new SortAdapterV7(context, contactList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        ((ClearEditText) findViewById(R.id.filter_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters, so the results follow the box character by character.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * RecyclerView的简单点击动作列表
     */
    public interface ItemClickListener {
        public void onContactClick(View view, SortAdapterV7 adapter, int position);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onContactClick(view, adapter, position);
        }
    }

    public <T extends SortItem> void setData(List<T> list) {
        // A fresh list means later adds or removes on the caller's list do not change the master
        // list; handing it to the adapter shows every contact again, even while search text is
        // present.
        contactList = new ArrayList<SortItem>();
        contactList.addAll(list);
        adapter.replaceData(contactList);
    }

    /**
     * Redraws the current rows, for example after item states change, without filtering again.
     */
    public void refresh() {
        if (adapter != null) {
            // Does nothing until initViews has created the adapter.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onContactLongClick(view, adapter, position);
        }
    }

    /**
     * Returns the adapter's current items, which may be a filtered subset, or null before
     * initViews.
     */
    public ArrayList<Object> getData() {
        return adapter != null ? adapter.getItems() : null;
    }

    /**
     * RecyclerView的长时间动作列表
     */
    public interface ItemLongClickListener {
        public void onContactLongClick(View view, SortAdapterV7 adapter, int position);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_constacts_v7;
    }

    /**
     * 获取选择的条目数
     * @return 被选择的条目数
     */
    public int getStateSelectedItemCount() {
        // Counts over the master list, so selected contacts hidden by the current filter are still
        // counted; state 1 marks an item as selected.
        int i = 0;
        for (SortItem item : contactList) {
            if (item.getState() == 1) {
                i++;
            }
        }
        return i;
    }

    /**
     * 获取选择的条目们
     * @return 被选择的条目
     */
    public List<SortItem> getStateSelectedItems() {
        // Uses the same test as the count, so the list's size equals getStateSelectedItemCount,
        // and its order follows contactList.
        List<SortItem> selects = new ArrayList<>();
        for (SortItem item : contactList) {
            if (item.getState() == 1) {
                selects.add(item);
            }
        }
        return selects;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setOnStateChangeListener(OnItemStateListener listener) {
        // Must be called after initViews, because the adapter is null before it.
        this.adapter.setListener(listener);
    }

    public void setSearchOnClickListener(OnClickListener listener) {
        findViewById(R.id.vc_search).setOnClickListener(listener);
    }

    public void setSearchVisibility(int visibility) {
        findViewById(R.id.vc_search).setVisibility(visibility);
    }

    /**
     * @param visibility 是否显示选择提示
     */
    public void setTipChoseEnabled(boolean visibility) {
        // GONE also frees the tip's space in the layout, unlike INVISIBLE.
        if (visibility) {
            findViewById(R.id.vc_tip_chose).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.vc_tip_chose).setVisibility(GONE);
        }
    }

    public void setTipChoseOnClickListener(OnClickListener listener) {
        findViewById(R.id.vc_tip_chose).setOnClickListener(listener);
    }

    /**
     * Sets the text of the title view directly.
     */
    public void setTitleHint(String hint) {
        ((TextView) findViewById(R.id.vc_title)).setText(hint);
    }

    /**
     * 设置顶部边距
     * 
     * @param visible 是否显示
     */
    public void setTopMarginEnabled(boolean visible) {
        if (visible) {
            findViewById(R.id.sidrbar_top).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.sidrbar_top).setVisibility(GONE);
        }
    }

}
