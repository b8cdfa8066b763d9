/*
 * Turns the SDK's conversation map into lists for the message screens: either every conversation,
 * or only those matching given items.
 */
package com.dw.yzh.t_01_msg;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ConversationUtil {

    /**
     * Returns every SDK conversation in the map's iteration order, with no filtering or sorting.
     */
    static List getAllConversations2() {
        List cons = new ArrayList();
        for (Map.Entry<String, EMConversation> e : EMClient.getInstance().chatManager().getAllConversations().entrySet()) {
            cons.add(e.getValue());
        }
        return cons;
    }

    /**
     * Keeps the items' order and looks each one up by EM id. Items with no SDK conversation are
     * dropped, so the result can be shorter than items.
     */
    static List getConversationsFor(List<ConversationItem> items) {
        List cons = new ArrayList<>();
        Map<String, EMConversation> es = EMClient.getInstance().chatManager().getAllConversations();
        for (int i = 0; i < items.size(); i++) {
            EMConversation e = es.get(items.get(i).conversation.getEMId());
            if (e != null) {
                cons.add(e);
            }
        }
        return cons;
    }
}
