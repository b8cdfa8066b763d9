/*
 * Shows a merged message list with the action bar hidden. It picks PatientMsgFragment when the
 * groupid extra is "g_patient" and GroupMsgFragment otherwise.
 */
package com.dw.yzh.t_01_msg;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._PageName;

@_PageName("合并消息页面")
public class GroupMsgActivity extends BaseActivity2 {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void initViews() {
        getActionBarController().hideRoot();
        // Both branches pass GroupMsgFragment.class as the class argument to showFragment.
        if ("g_patient".equals(getIntent().getStringExtra("groupid")))
        showFragment(new PatientMsgFragment(),GroupMsgFragment.class, R.id.am_fl);
        else showFragment(new GroupMsgFragment(),GroupMsgFragment.class, R.id.am_fl);
    }
}
