package com.dw.yzh.t_01_msg.chat;

import android.view.View;

import com.dw.yzh.R;
import com.app.api._PageName;

@_PageName("无回复聊天页面")
public class EMNoChatActivity extends EMChatActivity {

    @Override
    protected void initViews() {
        super.initViews();

        // Runs after super.initViews(), so these settings apply on top of the parent's setup.
        getActionBarController().setRightVisible(false);
        findViewById(R.id.bar_bottom).setVisibility(View.GONE);
    }
}
