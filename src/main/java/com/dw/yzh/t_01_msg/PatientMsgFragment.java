/*
 * Patient group page that, on a forced sync only, replaces the photo and nickname of the visible
 * rows using the "sex" and "name" attributes of each row's last message.
 */
package com.dw.yzh.t_01_msg;

import com.dw.yzh.R;
import com.hyphenate.chat.EMMessage;
import com.z.api.view.BaseDraweeView;

public class PatientMsgFragment extends GroupMsgFragment {

    @Override
    protected void syncConversationStatus(boolean force) {
        if (force) {
            // Walks only the rows currently visible in the adapter. Every item there must have an
            // SDK conversation.
            for (int i = adapter.getFirstVisiblePosition(); i <= adapter.getLastVisiblePosition(); i++) {
                ConversationItem item = (ConversationItem) adapter.getItem(i);
                EMMessage message = item.emConversation.getLastMessage();
                if (message != null && message.ext().containsKey("sex")) {
                    try {
                        // "男" picks the male default image, and any other value picks the female
                        // one. A failed attribute read leaves the rest of the row unchanged.
                        item.conversation.setPhoto(message.getStringAttribute("sex").equals("男") ?
                                BaseDraweeView.resUriFromId(R.mipmap.chat_default_male) :
                                BaseDraweeView.resUriFromId(R.mipmap.chat_default_female));
                        item.conversation.setNickName(message.getStringAttribute("name"));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
        }
    }
}
