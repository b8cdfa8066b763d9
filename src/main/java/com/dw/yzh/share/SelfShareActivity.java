/*
 * Reuses the invite friend picker as the in-app share target, answering true to isGroupChatEnabled
 * and retitling the screen to the choose-friends label.
 */
package com.dw.yzh.share;

import com.dw.yzh.t_03_activity.create.InviteActivity;

public class SelfShareActivity extends InviteActivity {

    @Override
    public boolean isGroupChatEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        getActionBarController().setTitleContent("选择好友");
    }
}
