/*
 * Keeps one stored conversation record in step with its live chat SDK conversation. refresh()
 * reads the SDK side: the last message gives a preview text and time, group text messages are
 * checked for an @ of the current user, and the peer or group identity is filled in on the first
 * call only. It then copies the unread count and conversation type and saves the record.
 * handleAtUsers is its helper for the @ check.
 */
package com.dw.yzh.t_01_msg;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.z.api.database.Conversations;
import com.z.api.database.Expression2;
import com.z.api.database.User;

import java.util.List;

import org.json.JSONArray;

public class ConversationItem {

    /**
     * Stored record that refresh() writes into and saves; it must be non-null whenever
     * emConversation is set.
     */
    public Conversations conversation;
    /**
     * Live SDK conversation read by refresh(); when null, refresh() changes nothing and returns
     * false.
     */
    public EMConversation emConversation;


    /**
     * 设置是否有@我的Tip
     */
    private void handleAtUsers(String atUsers) {
        // atUsers is a JSON array of user ids, and an empty string skips parsing. The tip is set
        // on the first id equal to the current user. Bad JSON is printed and ignored, and this
        // method only ever sets the tip, never clears it.
        if (!"".equals(atUsers)) {
            try {
                JSONArray array = new JSONArray(atUsers);
                for (int j = 0; j < array.length(); j++) {
                    if (array.getString(j).equals(User.getCurrentUserId())) {
                        conversation.setAtMe("<font color='#f6394b'>[有人@我]</font>");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false without touching or saving the record when there is no SDK conversation;
     * otherwise updates and saves it and returns true.
     */
    public boolean refresh() {
        if (emConversation != null) {
            if (emConversation.getLastMessage() != null) {
                if (emConversation.getLastMessage().getType() == EMMessage.Type.TXT) {
                    EMTextMessageBody txtBody = (EMTextMessageBody) emConversation.getLastMessage().getBody();
                    if (emConversation.isGroup()) {
                        // 只有未读一条时直接判断
                        if (emConversation.getUnreadMsgCount() == 1) {
                            // With exactly one unread message, that message is the last one, so
                            // only it is checked for an @.
                            String atUsers = emConversation.getLastMessage().getStringAttribute("at_users", "");
                            handleAtUsers(atUsers);
                        }
                        // 多条时遍历判断
                        else if (emConversation.getUnreadMsgCount() > 1) {
                            // The @ check only runs when the last message is text, even though
                            // older unread messages may be of other types.
                            List<EMMessage> msgs = emConversation.getAllMessages();
                            int unread = emConversation.getUnreadMsgCount();
                            int last = msgs.size() - 1;
                            // Walks back from the newest message over the unread ones. With 5
                            // loaded and 3 unread, i runs 4, 3, 2; with 8 unread but only 5
                            // loaded, the i >= 0 bound stops it at 0.
                            for (int i = last; i >= msgs.size() - unread && i >= 0; i--) {
                                EMMessage msg = msgs.get(i);
                                String atUsers = msg.getStringAttribute("at_users", "");
                                handleAtUsers(atUsers);
                            }
                        }
                    }
                    conversation.setLastMsg(Expression2.expandIntrText(txtBody.getMessage()));
                } else if (emConversation.getLastMessage().getType() == EMMessage.Type.LOCATION) {
                    EMLocationMessageBody locationBody = (EMLocationMessageBody) emConversation.getLastMessage().getBody();
                    conversation.setLastMsg("位置信息[" + locationBody.getAddress() + "]");
                } else if (emConversation.getLastMessage().getType() == EMMessage.Type.IMAGE) {
                    conversation.setLastMsg("[图片]");
                } else if (emConversation.getLastMessage().getType() == EMMessage.Type.VOICE) {
                    conversation.setLastMsg("[语音]");
                } else if (emConversation.getLastMessage().getType() == EMMessage.Type.VIDEO) {
                    conversation.setLastMsg("[视频]");
                } else if (emConversation.getLastMessage().getType() == EMMessage.Type.FILE) {
                    conversation.setLastMsg("[文件]");
                } else {
                    conversation.setLastMsg("[未知消息]");
                }
                // The time is taken from the same last message whose type chose the preview.
                conversation.setLastMsgTime(emConversation.getLastMessage().getMsgTime());
            } else {
                // An empty conversation gets an empty preview and a time of -1.
                conversation.setLastMsg("");
                conversation.setLastMsgTime(-1);
            }
            // Once conUserId is set, this identity lookup is skipped on every later refresh.
            if (conversation.getConUserId() == null) { // 仅在没有UserId的情况下加载UserId
                // 只有Chat加载友信息
                if (emConversation.getType() == EMConversation.EMConversationType.Chat) {
                    // Single chats scan messages newest first for the latest one sent by the peer,
                    // whose ext attributes carry its id, nickname, photo and source type.
                    String userId = null;
                    String nickName = null;
                    String photo = null;
                    String typeFrom = null;
                    //首先遍历所有消息，提取出非自己发送的消息，
                    // 由这些消息中的ext中获取userid、nickname、photo
                    List<EMMessage> msg = emConversation.getAllMessages();
                    for (int i = 0; i < msg.size(); i++) {
                        if (msg.get(msg.size() - i - 1).getFrom().equals(conversation.getEMId())) {
                            try {
                                // These reads can throw; the first failure skips the reads after
                                // it, so those values stay null and fall back to the defaults
                                // below.
                                nickName = msg.get(msg.size() - i - 1).getStringAttribute("nickname");
                                photo = msg.get(msg.size() - i - 1).getStringAttribute("photo");
                                userId = msg.get(msg.size() - i - 1).getStringAttribute("userid");
                                typeFrom = msg.get(msg.size() - i - 1).getStringAttribute("typefrom");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            conversation.setNickName(nickName == null ? "[某人]" : nickName);
                            conversation.setPhoto(photo == null ? "" : photo);
                            conversation.setConUserId(userId == null ? emConversation.conversationId() : userId);
                            conversation.setTypeFrom(typeFrom == null ? "" : typeFrom);
                            break;
                        }
                    }
                    // Covers the case where no peer message was found: the conversation id becomes
                    // the user id, and nickname and photo are left as they were.
                    if (userId == null) {
                        conversation.setConUserId(emConversation.conversationId());
                    }
                } else {
                    // 非Chat会话加载Group数据
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(emConversation.conversationId());
                    // The group comes from the SDK group manager. If it is unknown there, the
                    // record's own EM id is used as the id and the name is left unchanged.
                    if (group != null) {
                        conversation.setConUserId(group.getGroupId());
                        conversation.setNickName(group.getGroupName());
                    } else {
                        conversation.setConUserId(conversation.getEMId());
                    }
                }
            }
            // Unread count and type are copied on every refresh, not only on the first one.
            conversation.setUnReadNum(emConversation.getUnreadMsgCount());
            conversation.setConType(emConversation.getType().toString());
            conversation.save();
            return true;
        }
        return false;
    }
}
