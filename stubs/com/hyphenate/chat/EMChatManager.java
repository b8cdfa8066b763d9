// Stand-in for the Hyphenate chat SDK (not served): conversations and messages kept in memory,
// each user's own, shown while that user is logged in (EMClient's current user); a one-to-one
// message stored while nobody is logged in waits in the conversations of the user it is sent to
// (its to; a sent one's from), as offline messages wait for their user; a group's, or one of nobody
// named, waits for the next user who logs in.
// sendMessage stores the message in its conversation and reports success through the message's
// status callback (failure, when the client is not connected: logged out or the network lost);
// an attachment's copy is kept by the server stand-in (${yzh.server}/chat/files), as on the chat's
// file server, and served from its remote URL.
// Incoming messages come only from receive(...), which a test calls: it stores them (unread) and
// hands them to the registered EMMessageListeners on the caller's thread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    static final int USER_NOT_LOGIN = 201;
    static final int SERVER_NOT_REACHABLE = 300;
    static final int FILE_UPLOAD_FAILED = 402;

    /** The conversations of each user by id; those kept for the next user who logs in under null. */
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** The logged-in user's conversations by id; those kept for the next user who logs in join them. */
    private synchronized Map<String, EMConversation> conversations() {
        String user = EMClient.getInstance().getCurrentUser();
        Map<String, EMConversation> conversations = conversationsByUser.computeIfAbsent(user, key -> new LinkedHashMap<>());
        if (user != null && conversationsByUser.containsKey(null)) {
            for (EMConversation waiting : conversationsByUser.remove(null).values()) {
                EMConversation own = conversations.putIfAbsent(waiting.conversationId(), waiting);
                if (own != null)
                    for (EMMessage message : waiting.getAllMessages())
                        own.insertMessage(message);
            }
        }
        return conversations;
    }

    /** The conversation of that id, or null when there is none. */
    public synchronized EMConversation getConversation(String id) {
        return conversations().get(id);
    }

    public EMConversation getConversation(String id, EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation;
        synchronized (this) {
            conversation = conversations().get(id);
            if (conversation != null || !createIfNotExists)
                return conversation;
            conversation = new EMConversation(id, type);
            conversations().put(id, conversation);
        }
        notifyConversationsChanged();
        return conversation;
    }

    /** A copy of the conversations by id, in the order they were created. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations());
    }

    /** Removes the conversation together with its messages. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        boolean removed;
        synchronized (this) {
            removed = conversations().remove(id) != null;
        }
        if (removed)
            notifyConversationsChanged();
        return removed;
    }

    /** As after reading the conversation list at login: each keeps only its newest message loaded. */
    public void loadAllConversations() {
        synchronized (this) {
            for (EMConversation conversation : conversations().values())
                conversation.unloadAllButLast();
        }
        notifyConversationsChanged();
    }

    /** Stores the messages in their conversations (created when missing); held ids are skipped. */
    public void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages)
            saveMessage(message);
    }

    public void saveMessage(EMMessage message) {
        conversationOf(message).insertMessage(message);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations().values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null)
                return message;
        }
        return null;
    }

    /**
     * Stores the message (a command is not stored) in its conversation and completes it: SUCCESS and onSuccess (file messages
     * report 100% first, after their file is copied to the server). When the client is not connected,
     * or the copy fails: FAIL and onError. Runs on the caller's thread.
     */
    public void sendMessage(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        EMCallBack callback = message.getMessageStatusCallback();
        if (message.getFrom() == null)
            message.setFrom(user);
        if (message.getType() != EMMessage.Type.CMD)
            saveMessage(message);
        if (!EMClient.getInstance().isConnected()) {
            fail(message, user == null ? USER_NOT_LOGIN : SERVER_NOT_REACHABLE, "not connected");
            return;
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getBody() instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.getBody();
            String url = upload(body.getLocalUrl());
            if (url == null) {
                fail(message, FILE_UPLOAD_FAILED, "upload failed");
                return;
            }
            body.setRemoteUrl(url);
            body.setDownloadStatus(EMFileMessageBody.EMDownloadStatus.SUCCESSED);
            message.setProgress(100);
            if (callback != null)
                callback.onProgress(100, "");
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        if (callback != null)
            callback.onSuccess();
    }

    private static void fail(EMMessage message, int code, String error) {
        message.setStatus(EMMessage.Status.FAIL);
        if (message.getMessageStatusCallback() != null)
            message.getMessageStatusCallback().onError(code, error);
    }

    /** Posts the file to the server stand-in, which keeps it; its URL there, or null. */
    private static String upload(String path) {
        String server = System.getProperty("yzh.server");
        if (server == null || path == null || !new File(path).isFile())
            return null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/chat/files").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                Files.copy(new File(path).toPath(), out);
            }
            if (connection.getResponseCode() != 200)
                return null;
            try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Sends the read receipt of a received message (marks it acked). */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        EMMessage message = getMessage(msgId);
        if (message == null)
            throw new HyphenateException("message " + msgId + " not found");
        message.setAcked(true);
    }

    public void setMessageListened(EMMessage message) {
        message.setListened(true);
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        conversationListeners.add(listener);
    }

    public void removeConversationListener(EMConversationListener listener) {
        conversationListeners.remove(listener);
    }

    /**
     * The stand-in's only source of incoming messages (called by tests). Messages from a
     * blacklisted user in a one-to-one chat are dropped. An attachment with no remote URL yet is
     * copied to the server, as the sender's SDK did. The others get status SUCCESS; CMD
     * messages go to onCmdMessageReceived without being stored, the rest are stored unread in their
     * conversations and go to onMessageReceived. Listeners run on the caller's thread.
     */
    public void receive(EMMessage... messages) {
        List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
        List<EMMessage> received = new ArrayList<>();
        List<EMMessage> commands = new ArrayList<>();
        for (EMMessage message : messages) {
            if (message.getChatType() == EMMessage.ChatType.Chat && blackList.contains(message.getFrom()))
                continue;
            message.setStatus(EMMessage.Status.SUCCESS);
            if (message.getType() == EMMessage.Type.CMD) {
                commands.add(message);
            } else {
                String url = message.getBody() instanceof EMFileMessageBody && ((EMFileMessageBody) message.getBody()).getRemoteUrl().isEmpty()
                        ? upload(((EMFileMessageBody) message.getBody()).getLocalUrl()) : null;
                if (url != null)
                    ((EMFileMessageBody) message.getBody()).setRemoteUrl(url);
                message.setUnread(true);
                saveMessage(message);
                received.add(message);
            }
        }
        for (EMMessageListener listener : messageListeners) {
            if (!received.isEmpty())
                listener.onMessageReceived(received);
            if (!commands.isEmpty())
                listener.onCmdMessageReceived(commands);
        }
    }

    private EMConversation conversationOf(EMMessage message) {
        String owner = message.direct() == EMMessage.Direct.RECEIVE ? message.getTo() : message.getFrom();
        if (EMClient.getInstance().getCurrentUser() == null && message.getChatType() == EMMessage.ChatType.Chat && owner != null) {
            synchronized (this) {
                return conversationsByUser.computeIfAbsent(owner, key -> new LinkedHashMap<>())
                        .computeIfAbsent(message.conversationId(), id -> new EMConversation(id, EMConversationType.Chat));
            }
        }
        EMConversationType type = message.getChatType() == EMMessage.ChatType.GroupChat ? EMConversationType.GroupChat
                : message.getChatType() == EMMessage.ChatType.ChatRoom ? EMConversationType.ChatRoom
                : EMConversationType.Chat;
        return getConversation(message.conversationId(), type, true);
    }

    private void notifyConversationsChanged() {
        for (EMConversationListener listener : conversationListeners)
            listener.onCoversationUpdate();
    }
}
