/*
 * Shows the conversations of one MsgGroup, found by the "groupid" extra, as their own list. It
 * registers this fragment's id under that group id in fragmentIdsByGroup and removes the entry
 * again in onDestroy.
 */
package com.dw.yzh.t_01_msg;

import android.view.View;

import com.app.api._PageName;

import java.util.ArrayList;
import java.util.List;

@_PageName("消息合并页面")
public class GroupMsgFragment extends BaseMsgListFragment {

    private MsgGroup group;

    @Override
    protected ArrayList<MsgGroup> getHeaderItems() {
        return null;
    }

    /**
     * The group is looked up before super.bindViews because getFooterItems, getDataList and
     * getTitle all read it. The "parentid" view is refreshed as well.
     */
    @Override
    protected void bindViews(View view) {
        String id = getActivityIntent().getStringExtra("groupid");
        int vgid = getActivityIntent().getIntExtra("parentid",-1);
        group = findAdapterItem(id);
        refreshById(vgid);
        fragmentIdsByGroup.put(id, getId());
        super.bindViews(view);
    }

    @Override
    protected List getFooterItems() {
        return group.getItems();
    }

    @Override
    protected List getDataList() {
        return ConversationUtil.getConversationsFor(group.getItems());
    }

    @Override
    protected String getTitle() {
        return group.getTitle();
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * The footer's right button reads "read" and marks every conversation in the list as read.
     */
    @Override
    protected void setupFooter() {
        getHelper().setMode(4);
        getHelper().setRightContent("已读");
        getHelper().setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                markAllAsRead();
            }
        });
    }

    /**
     * Removes the entry using the same "groupid" extra that bindViews registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentIdsByGroup.remove(getActivityIntent().getStringExtra("groupid"));
    }
}
