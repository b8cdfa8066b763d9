/*
 * Reuses the member list screen as a sign-up list, titled "报名列表" with the host labeled "发起人".
 */
package com.dw.yzh.t_03_activity.create;

import com.dw.yzh.t_01_msg.chat.group.MemberActivity;

public class AcMemberActivity extends MemberActivity {

    @Override
    protected void initViews() {
        super.initViews();
        getActionBarController().setTitleContent("报名列表");
        adapter.setHostName("发起人");
    }

}
