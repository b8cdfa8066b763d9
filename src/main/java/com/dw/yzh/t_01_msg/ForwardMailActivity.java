/*
 * Reuses the invite friend picker for forwarding and retitles the screen to the choose-friends
 * label.
 */
package com.dw.yzh.t_01_msg;

import com.dw.yzh.t_03_activity.create.InviteActivity;

public class ForwardMailActivity extends InviteActivity {

    @Override
    protected void initViews() {
        super.initViews();
        getActionBarController().setTitleContent("选择好友");
    }
}
