/*
 * Background service that listens to the Hyphenate chat SDK and turns its callbacks into app
 * broadcasts and notifications. registerListeners attaches it as message, conversation and group
 * listener and registers a receiver for incoming calls; onDestroy detaches the same set. Command
 * messages carry JSON whose "action" field selects a broadcast, a user refresh or a locally built
 * group notice. Local notices are written into the group conversation and then passed through
 * onMessageReceived, so they reach notifications and chat screens the same way as received
 * messages.
 */
package com.dw.yzh.t_01_msg.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.dw.yzh.t_01_msg.chat.notify.config.NotifyConfig;
import com.dw.yzh.t_01_msg.chat.video.VideoAnswerActivity;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMTextMessageBody;
import com.app.api.BaseService;
import com.z.api.database.User;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMReceiverService extends BaseService implements EMConversationListener, EMGroupChangeListener , EMMessageListener {
    /**
     * Kept in a field so that onDestroy unregisters the same instance that registerListeners
     * registered.
     */
    private VideoCallReceiver videoCallReceiver = new VideoCallReceiver();

    /**
     * Opens the answer screen for an incoming call and passes the caller from the broadcast's
     * "from" extra as "userid".
     */
    private class VideoCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            Intent intent2 = new Intent(EMReceiverService.this, VideoAnswerActivity.class);
            intent2.putExtra("userid", from);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; without it
            // startActivity throws.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //启动Activity
            startActivity(intent2);
        }
    }

    /**
     * Builds a text message in group gid that appears already received and unread, with txt as its
     * body, stores it, and dispatches it like an incoming message.
     */
    private void showGroupToast(String gid, String txt) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(txt);

        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setFrom("4");
        msg.setTo(gid);
        // Status, times and the unread flag are set by hand because this message never goes
        // through the SDK's send path.
        msg.setStatus(EMMessage.Status.SUCCESS);
        msg.setMsgTime(System.currentTimeMillis());
        // The id is the prefix followed by the current time in milliseconds.
        msg.setMsgId("dgt_" + System.currentTimeMillis());
        msg.setLocalTime(System.currentTimeMillis());
        msg.setUnread(true);
        msg.addBody(body);

        // Passing true creates the group conversation if it does not exist yet, so insertMessage
        // always has a target.
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(gid, EMConversation.EMConversationType.GroupChat, true);
        conversation.insertMessage(msg);

        List<EMMessage> messages = new ArrayList<>();
        messages.add(msg);

        // After inserting, the message is also imported and then pushed through onMessageReceived,
        // which posts the notification and the new-message broadcasts.
        EMClient.getInstance().chatManager().importMessages(messages);
        onMessageReceived(messages);
    }

    /**
     * Fetches the details of the join request or invitation identified by sureId. On success it
     * adds a local notice to groupId built from those details. Nothing is added when the request
     * fails.
     */
    private void sendGroupInviteNotice(final String groupId, final String sureId) {
        JsonWrapper params = new JsonWrapper();
        params.put("id", sureId);

        HttpTask task = new HttpTask(ApiClient.getUrl("getGroupApplyMsg"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean isSucceed) throws JSONException {
                if (isSucceed) {
                    String type = jsonObject.getJSONObject("info").getString("type");

                    EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                    EMTextMessageBody body;

                    // A "qrcode" type names the requesting user. Any other type names the inviter
                    // from "byuser" and the invitees from "list".
                    if ("qrcode".equals(type)) {
                        JSONObject obj = jsonObject.getJSONObject("user");
                        body = new EMTextMessageBody("“" + obj.getString("nick") + "”请求加入群聊");
                    } else {
                        JSONObject obj = jsonObject.getJSONObject("byuser");
                        JSONArray array = jsonObject.getJSONArray("list");

                        // With one invitee the notice names that person; otherwise it gives the
                        // count. For example, a list of 3 puts the number 3 in the text and in the
                        // "num" attribute.
                        if (array.length() == 1) {
                            body = new EMTextMessageBody("“" + obj.getString("nick")
                                    + "”邀请“" + array.getJSONObject(0).getString("nick")
                                    + "”加入群聊");
                        } else {
                            body = new EMTextMessageBody("“" + obj.getString("nick") + "”邀请" + array.length() + "人加入群聊");
                        }
                        msg.setAttribute("num", array.length());
                    }

                    msg.setChatType(EMMessage.ChatType.GroupChat);
                    msg.setFrom("4");
                    msg.setTo(groupId);
                    msg.setStatus(EMMessage.Status.SUCCESS);
                    msg.setMsgTime(System.currentTimeMillis());
                    msg.setMsgId("tjr_" + System.currentTimeMillis());
                    msg.setLocalTime(System.currentTimeMillis());
                    msg.setUnread(true);
                    msg.addBody(body);
                    // These attributes mark the message as built locally and keep the request type
                    // and sureId on it, for code that reads the message later.
                    msg.setAttribute("local", true);
                    msg.setAttribute("type", type);
                    msg.setAttribute("sure_id", sureId);

                    EMConversation conversation = EMClient.getInstance().chatManager()
                            .getConversation(groupId, EMConversation.EMConversationType.GroupChat, true);
                    conversation.insertMessage(msg);

                    List<EMMessage> messages = new ArrayList<>();
                    messages.add(msg);

                    EMClient.getInstance().chatManager().importMessages(messages);
                    onMessageReceived(messages);
                }
            }
        });
        task.execute2();
    }

    /**
     * Each registration here has a matching removal in onDestroy. Adding one here without removing
     * it there leaves the service attached to the SDK after it is destroyed.
     */
    @Override
    protected void registerListeners() {
        EMClient.getInstance().chatManager().addMessageListener(this);
        EMClient.getInstance().chatManager().addConversationListener(this);
        EMClient.getInstance().groupManager().addGroupChangeListener(this);

        // The action string comes from the SDK's call manager, so the receiver fires on its
        // incoming-call broadcast.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        registerReceiver(videoCallReceiver, callFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        // Each message is handled inside its own try, so a body that is not JSON or lacks a field
        // skips only that message.
        for (EMMessage message : list) {
            try {
                // A message whose body is not a command body makes this cast throw, and the catch
                // below absorbs it.
                String str = ((EMCmdMessageBody) message.getBody()).action();
                JSONObject jsonObject = new JSONObject(str);

                String action = jsonObject.getString("action");
                // Actions not listed here fall through the switch and are ignored.
                switch (action) {
                    case "new_friend":
                        Intent intent = new Intent(BroadcastActions.getAction("recvCmdEMMsg"));
                        intent.putExtra("num", jsonObject.getInt("num"));
                        sendBroadcast(intent);
                        break;
                    case "friend_list_update":
                        sendBroadcast(new Intent(BroadcastActions.getAction("friendListUpdate")));
                        break;
                    case "update_userinfo":
                        User.refreshCurrentUserSilently();
                        break;
                    case "update_chat_msg":
                        sendBroadcast(new Intent(BroadcastActions.getAction("chatMsgUpdate")));
                        break;
                    case "invite_to_group":
                        // Invitations take the same path as join requests in
                        // onRequestToJoinReceived.
                        sendGroupInviteNotice(jsonObject.getString("groupid"), jsonObject.getString("sureid"));
                        break;
                    case "group_toast":
                        showGroupToast(jsonObject.getString("groupid"), jsonObject.getString("msg"));
                        break;
                    case "update_group_photo":
                        Intent update = new Intent(BroadcastActions.getAction("updateGroupPhoto"));
                        update.putExtra("groupid", jsonObject.getString("groupid"));
                        sendBroadcast(update);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        // For each message it posts a notification, sends a general new-message broadcast, then
        // sends a targeted broadcast that carries the conversation id and the message itself.
        for (EMMessage message : list) {
            NotifyConfig.getInstance().getNotifier().notifyMessage(message);

            sendBroadcast(new Intent(BroadcastActions.getAction("emNewMessage")));

            // Group and chat-room messages are keyed by their target, the group id; one-to-one
            // messages are keyed by their sender.
            String username =
                    message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom ?
                            message.getTo() : message.getFrom();

            Intent newIntent = new Intent(BroadcastActions.getAction("recvNewEMMeg"));
            newIntent.putExtra("username", username);
            newIntent.putExtra("action", "onMessageReceived");

            Bundle bundle = new Bundle();
            // EMMessage is Parcelable, so the whole message travels in the broadcast's extras.
            bundle.putParcelable("message", message);
            newIntent.putExtras(bundle);
            sendBroadcast(newIntent);
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
    }

    /**
     * Apart from join requests, which onRequestToJoinReceived handles, the group events below are
     * only logged or ignored.
     */
    @Override
    public void onInvitationAccepted(String s, String s1, String s2) {
        Log.e("group_msg", "群组邀请被同意");
    }

    @Override
    public void onInvitationDeclined(String s, String s1, String s2) {
        Log.e("group_msg", "群组邀请被拒绝");
    }

    @Override
    public void onUserRemoved(String s, String s1) {

    }

    @Override
    public void onGroupDestroyed(String s, String s1) {

    }

    @Override
    public void onAutoAcceptInvitationFromGroup(String s, String s1, String s2) {
        Log.e("group_msg", "接收邀请时自动加入到群组的通知");
    }

    @Override
    public void onMuteListAdded(String s, List<String> list, long l) {
        Log.e("group_msg", "成员禁言的通知");
    }

    @Override
    public void onMuteListRemoved(String s, List<String> list) {
        Log.e("group_msg", "成员从禁言列表里移除通知");
    }

    @Override
    public void onAdminAdded(String s, String s1) {
        Log.e("group_msg", "增加管理员的通知");
    }

    @Override
    public void onAdminRemoved(String s, String s1) {
        Log.e("group_msg", "管理员移除的通知");
    }

    @Override
    public void onOwnerChanged(String s, String s1, String s2) {
        Log.e("group_msg", "群所有者变动通知");
    }

    @Override
    public void onMemberJoined(String s, String s1) {
        Log.e("group_msg", "群组加入新成员通知");
    }

    @Override
    public void onMemberExited(String s, String s1) {
        Log.e("group_msg", "群成员退出通知");
    }

    @Override
    public void onAnnouncementChanged(String s, String s1) {
        Log.e("group_msg", "群公告变动通知");
    }

    @Override
    public void onSharedFileAdded(String s, EMMucSharedFile emMucSharedFile) {
        Log.e("group_msg", "增加共享文件的通知");
    }

    @Override
    public void onSharedFileDeleted(String s, String s1) {
        Log.e("group_msg", "群共享文件删除通知");
    }

    @Override
    public void onCoversationUpdate() {

    }

    @Override
    public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
        Log.e("group_msg", "接收到群组加入邀请");
    }

    @Override
    public void onRequestToJoinAccepted(String groupId, String accepter, String applicant) {
        Log.e("group_msg", "加群申请被同意");
    }

    @Override
    public void onRequestToJoinDeclined(String groupId, String decliner, String applicant, String reason) {
        Log.e("group_msg", "加群申请被拒绝");
    }

    @Override
    public void onRequestToJoinReceived(String groupId, String applicant, String reason, String sureId) {
        Log.e("group_msg", "用户申请加入群：" + groupId + " " + applicant + " " + reason + " " + sureId);
        // A join request triggers the same notice fetch as the invite_to_group command.
        sendGroupInviteNotice(groupId, sureId);
    }

    @Override
    public void onDestroy() {
        // Removes the three listeners and the call receiver added in registerListeners before the
        // base service tears down.
        EMClient.getInstance().chatManager().removeConversationListener(this);
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EMClient.getInstance().groupManager().removeGroupChangeListener(this);
        unregisterReceiver(videoCallReceiver);

        super.onDestroy();
    }
}
