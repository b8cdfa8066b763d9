/*
 * Lets the user pick contacts to invite and returns their ids to the caller. The sorted friend
 * list is loaded into ContactViewV7, with ids from the "chosen" extra marked state 2 and those
 * from "invite" marked state 1. The search screen (request 8001) and, when enabled, the group
 * picker (request 1001) feed further selections back through onActivityResult. The ok button
 * returns the ids selected in the contact view as "invite", plus matching "inviter" data.
 */
package com.dw.yzh.t_03_activity.create;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.search.FriendsSearchActivity;
import com.dw.yzh.t_02_mail.ContactViewV7;
import com.dw.yzh.t_02_mail.sort.MailData;
import com.dw.yzh.t_02_mail.sort.MailItem;
import com.dw.yzh.t_02_mail.sort.OnItemStateListener;
import com.dw.yzh.t_02_mail.sort.SortAdapterV7;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.database.Friends;
import com.z.api.database.User;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import java.util.List;

/**
 * 邀请参会人员
 */
public class InviteActivity extends BaseActivity2 implements View.OnClickListener,
        ContactViewV7.ItemClickListener, OnItemStateListener {

    @_ViewInject(R.id.ai_cv)
    protected ContactViewV7 contactView;

    @_ViewInject(R.id.ai_selected)
    private TextView selectedCountText;

    @_ViewInject(R.id.ai_refresh_l)
    private GSwipeRefreshLayout refreshLayout;

    /**
     * invited is applied after chosen, so an id present in both ends in state 1. Each id is
     * compared against every item, so the work grows as ids times contacts.
     */
    private void loadContactList(String[] invited, String[] chosen) {
        List contacts = Friends.getSortedItems(0);
        //是否包括自己
        if (isSelfIncluded()) {
            Friends selfFriend = new Friends();
            selfFriend.setFriendUserId(User.getCurrentUserId());
            selfFriend.setData(User.getCurrentUser().getData());
            // The self entry goes first, and the group-chat entry added next is inserted ahead of
            // it; this is why onContactClick treats position 0 as that entry.
            contacts.add(0, new MailItem(selfFriend, 0));
        }
        //是否支持邀请一组
        if (isGroupChatEnabled()) {
            contacts.add(0, new MailItem(new MailData("选择一个群聊", 0)));
        }
        if (chosen != null) {
            for (String state : chosen) {
                // Casting the raw list assumes every entry is a MailItem.
                for (MailItem friends : (List<MailItem>) contacts) {
                    if (state.equals(friends.getId())) {
                        friends.setState(2);
                    }
                }
            }
        }
        if (invited != null) {
            for (String state : invited) {
                for (MailItem friends : (List<MailItem>) contacts) {
                    if (state.equals(friends.getId())) {
                        friends.setState(1);
                    }
                }
            }
        }
        contactView.setData(contacts);
    }

    /**
     * 获取已选
     */
    private String[] getSelectedStates() {
        // Collects the ids of the items the contact view counts as selected; these are handed to
        // the search screen so it knows what is already picked.
        List<SortItem> list = contactView.getStateSelectedItems();
        String[] states = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            states[i] = list.get(i).getId();
        }
        return states;
    }

    @Override
    public void onItemStateChanged(int key, int state) {
        // The count is re-read from the contact view on every state change rather than tracked
        // here.
        selectedCountText.setText("已选择" + contactView.getStateSelectedItemCount() + "人");
    }

    @Override
    public void onContactClick(View view, SortAdapterV7 multipleAdapter, int position) {
        //选择一组
        if (isGroupChatEnabled() && position == 0) {
            Intent intent = new Intent(this, InviteGroupActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * 支持邀请一组好友参会
     */
    public boolean isGroupChatEnabled() {
        // Both hooks return false here, so the self entry and the group-chat row appear only in
        // subclasses that override them.
        return false;
    }

    /**
     * 支持邀请自己
     */
    public boolean isSelfIncluded() {
        return false;
    }

    /**------------------------------------------------基类重写方法------------------------------------------------------**/
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("邀请参会");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.ai_ok);
        contactView.setOnStateChangeListener(this);
        refreshLayout.setEnabled(false);
        contactView.setOnItemClickListener(this);
        contactView.setSearchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FriendsSearchActivity.class);
                intent.putExtra("states", getSelectedStates());
                startActivityForResult(intent, 8001);
            }
        });

        /**
         * 填充数据
         */
        loadContactList(getIntent().getStringArrayExtra("invite"), getIntent().getStringArrayExtra("chosen"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picking a group replaces any individual selection: the result is a one-element "invite"
        // array holding the group id, with no "inviter" extra.
        if (RESULT_OK == resultCode && requestCode == 1001) {
            Intent intent = new Intent();
            String[] invite = new String[1];
            invite[0] = data.getStringExtra("invite");
            intent.putExtra("invite", invite);
            setResult(RESULT_OK, intent);
            finish();
        } else if (RESULT_OK == resultCode && requestCode == 8001) {
            List list = contactView.getData();
            // Ids chosen in search are set to state 1 in the existing list; the inner break stops
            // after the first match for each item.
            String[] states = data.getStringArrayExtra("states");
            for (Object obj : list) {
                for (String state : states) {
                    if (((MailItem) obj).getId().equals(state)) {
                        ((MailItem) obj).setState(1);
                        break;
                    }
                }
            }
            contactView.refresh();

            selectedCountText.setText("已选择" + contactView.getStateSelectedItemCount() + "人");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ai_ok:
                // With nothing selected, the screen still finishes with RESULT_OK, but the intent
                // carries no extras.
                if (contactView.getStateSelectedItemCount() > 0) {
                    List<SortItem> list = contactView.getStateSelectedItems();
                    String[] invite = new String[list.size()];
                    String[] inviter = new String[list.size()];

                    for (int i = 0; i < list.size(); i++) {
                        invite[i] = list.get(i).getId();
                        if (list.get(i).getData() instanceof Friends) {
                            // inviter stays null at positions whose item data is not a Friends.
                            inviter[i] = ((Friends) list.get(i).getData()).getData();
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("invite", invite);
                    intent.putExtra("inviter", inviter);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
        }
    }
}
