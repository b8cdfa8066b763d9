/*
 * Top-level message list: one patient-consultation group header, stored recent records as footer
 * rows, and every SDK conversation as data. On each data change it pushes the unread total to
 * MainActivity and to the title.
 */
package com.dw.yzh.t_01_msg;

import com.dw.yzh.MainActivity;
import com.app.api._PageName;
import com.z.api.database.Conversations;

import java.util.ArrayList;
import java.util.List;

@_PageName("主消息页面")
public class MainMsgFragment extends BaseMsgListFragment {

    @Override
    protected ArrayList<MsgGroup> getHeaderItems() {
        ArrayList<MsgGroup> groups = new ArrayList<>();
        groups.add(MsgGroup.createPatientGroup());
        return groups;
    }

    @Override
    protected List getFooterItems() {
        return Conversations.listRecent();
    }

    @Override
    protected List getDataList() {
        return ConversationUtil.getAllConversations2();
    }

    @Override
    public void notifyDataChanged() {
        // Assumes the host is MainActivity, and any failure is printed and ignored. With 3 unread
        // the title reads "消息(3)"; with none it reads just "消息".
        try {
            ((MainActivity) getContext()).setChatNotice(getUnreadCount());
            if (getUnreadCount() > 0) {
                getHelper().setTitleContent("消息(" + getUnreadCount() + ")");
            } else {
                getHelper().setTitleContent("消息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
