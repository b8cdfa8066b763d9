/*
 * Picture viewer for chat that adds a forward button. A click finds the open EMChatActivity
 * through AppBase, asks it to forward the message at the index given in the "position" extra, then
 * hides the long-press panel.
 */
package com.dw.yzh.t_01_msg.chat;

import android.content.Context;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.AppBase;
import com.z.api.pic.PicShowActivity;

public class ChatPicShowActivity extends PicShowActivity {
    @Override
    protected void initViews() {
        super.initViews();
        setClickListeners(this, R.id.aps_long_c_forward);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_show_chat;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.aps_long_c_forward:

                Context context = AppBase.findContextByClass(EMChatActivity.class);
                if (context != null) {
                    EMChatActivity act = (EMChatActivity) context;
                    // When the intent has no "position" extra, -1 is passed.
                    act.forwardMessageAt(getIntent().getIntExtra("position", -1));
                }

                findViewById(R.id.aps_long_c_rl).setVisibility(View.GONE);
                break;
        }
    }
}
