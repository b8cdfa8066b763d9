/*
 * Reuses the base chat screen to send one message to many people. Each message the base screen
 * would send is copied once for every recipient id in the "ids" extra. One MutiSend record is then
 * saved, and the screen closes with RESULT_OK. Recipients arrive as "ids" and "names" extras, from
 * the contact chooser or from the list's "again" button.
 */
package com.dw.yzh.t_01_msg.chat.muti;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.hyphenate.chat.EMMessage;
import com.z.api.util.IdUtils;
import com.z.api.database.MutiSend;

public class MutiSendChatActivity extends EMChatActivity {

    @Override
    protected void sendRawMessage(EMMessage message) {
        String[] ids = getIntent().getStringArrayExtra("ids");
        for (String id : ids) {
            // createMessage gives each recipient its own message, built from the same body and
            // type.
            super.sendRawMessage(createMessage(message.getBody(), message.getType(), id));
        }
        MutiSend send = new MutiSend();
        send.setId(IdUtils.generateId(1));
        send.setNames(getIntent().getStringExtra("names"));
        send.setIds(ids);
        // Saved after the loop, so one record covers the whole send, whatever the recipient count.
        send.setContent(lastContent);
        send.setType(message.getType().ordinal());
        send.setDate(System.currentTimeMillis());
        send.insert();
        // Only one send per screen: finishing with RESULT_OK makes the caller reload its list.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void initViews() {
        // These extras are filled in before super.initViews() runs, so the base chat screen starts
        // as a one-to-one chat with no fixed partner.
        getIntent().putExtra("chatType", EMMessage.ChatType.Chat.ordinal());
        getIntent().putExtra("userId", "");
        getIntent().putExtra("nickName", "");
        super.initViews();
        getActionBarController().setTitleContent("群发");
        getActionBarController().setRightVisible(false);
        findViewById(R.id.ac_muti_layout).setVisibility(View.VISIBLE);
        String names = getIntent().getStringExtra("names");
        ((TextView) findViewById(R.id.ac_muti_names)).setText(names);
        ((TextView) findViewById(R.id.ac_muti_title)).setText("你将发送消息给" + names.split("，").length + "位朋友：");

        // File and location sending are disabled, and each button's grandparent container is
        // dimmed to half opacity to show it.
        findViewById(R.id.btn_file).setEnabled(false);
        ((View) findViewById(R.id.btn_file).getParent().getParent()).setAlpha(0.5f);
        findViewById(R.id.btn_location).setEnabled(false);
        ((View) findViewById(R.id.btn_location).getParent().getParent()).setAlpha(0.5f);
    }
}
