// Stand-in for the Hyphenate chat SDK (not served): one conversation kept in memory. All of its
// messages are held in time order (the SDK's database); the ones "loaded into memory" are the
// newest from a moving start index: getAllMessages returns those, loadMoreMsgFromDB moves the start
// back to take older ones.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private int loadedFrom;

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    /** The messages loaded into memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(loadedFrom, messages.size()));
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages)
            if (message.isUnread())
                count++;
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages)
            message.setUnread(false);
    }

    /**
     * Loads up to pageSize messages older than startMsgId (the newest ones when it is null) into
     * memory and returns them, oldest first; empty when startMsgId is unknown or nothing is older.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = startMsgId == null ? messages.size() : indexOf(startMsgId);
        if (end < 0)
            return new ArrayList<>();
        int start = Math.max(0, end - pageSize);
        loadedFrom = Math.min(loadedFrom, start);
        return new ArrayList<>(messages.subList(start, end));
    }

    /** Adds the message in time order; false when a message of that id is already held. */
    public synchronized boolean insertMessage(EMMessage message) {
        if (indexOf(message.getMsgId()) >= 0)
            return false;
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime())
            i--;
        messages.add(i, message);
        if (i < loadedFrom)
            loadedFrom++;
        return true;
    }

    public synchronized void removeMessage(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            messages.remove(i);
            if (i < loadedFrom)
                loadedFrom--;
        }
    }

    synchronized EMMessage getMessage(String msgId) {
        int i = indexOf(msgId);
        return i >= 0 ? messages.get(i) : null;
    }

    /** Keeps only the newest message loaded, as after reading the conversation list from the database. */
    synchronized void unloadAllButLast() {
        loadedFrom = Math.max(0, messages.size() - 1);
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++)
            if (messages.get(i).getMsgId().equals(msgId))
                return i;
        return -1;
    }
}
