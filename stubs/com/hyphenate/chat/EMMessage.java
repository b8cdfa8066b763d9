// Stand-in for the Hyphenate chat SDK (not served): a chat message kept in memory (type, body,
// sender/receiver, time, state flags and "ext" attributes). Sent messages are made by the
// create*SendMessage factories with the logged-in user as sender; incoming ones by
// createReceiveMessage, then handed to EMChatManager.receive. Parcelled by id: the copy read back
// is the stored message of that id.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids come from one process-wide counter, and attribute getters without a default throw
 * HyphenateException when the key is missing; with a default, an unparseable value falls back to
 * it.
 */
public class EMMessage implements Parcelable {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    private final Type type;
    private Direct direct;
    private EMMessageBody body;
    private String msgId = String.valueOf(NEXT_ID.incrementAndGet());
    private String from;
    private String to;
    private long msgTime = System.currentTimeMillis();
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private boolean unread;
    private boolean acked;
    private boolean delivered;
    private boolean listened;
    private int progress;
    private final Map<String, Object> ext = new LinkedHashMap<>();
    private EMCallBack statusCallback;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    /** An incoming message (unread, addressed to the logged-in user); set its sender with setFrom. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMClient.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage message = createSendMessage(type);
        message.addBody(body);
        message.setTo(to);
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * sendOriginal is ignored in this stub, while the SDK records it on the image body to decide
     * whether the full-size image is sent.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginal, String to) {
        return createSendMessage(Type.IMAGE, new EMImageMessageBody(new File(imagePath)), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int length, String to) {
        return createSendMessage(Type.VIDEO, new EMVideoMessageBody(new File(videoPath), thumbPath, length), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return createSendMessage(Type.FILE, new EMFileMessageBody(new File(filePath)), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return createSendMessage(Type.LOCATION, new EMLocationMessageBody(address, latitude, longitude), to);
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other party: the sender of a received message, the receiver of a sent one. */
    public String getUserName() {
        return direct == Direct.RECEIVE ? from : to;
    }

    /** The conversation the message belongs to: the group or room id, else the other party. */
    public String conversationId() {
        return chatType != ChatType.Chat ? to : getUserName();
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /** The time the phone received the message; nothing in this stand-in orders by it. */
    public void setLocalTime(long localTime) {
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    /**
     * Nothing in this stub sets delivered, so this stays false, whereas the SDK sets it when the
     * receiver's delivery receipt arrives.
     */
    public boolean isDelivered() {
        return delivered;
    }

    public boolean isListened() {
        return listened;
    }

    void setListened(boolean listened) {
        this.listened = listened;
    }

    public int progress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public void setAttribute(String name, String value) {
        ext.put(name, value);
    }

    public void setAttribute(String name, int value) {
        ext.put(name, value);
    }

    public void setAttribute(String name, boolean value) {
        ext.put(name, value);
    }

    public void setAttribute(String name, JSONArray value) {
        ext.put(name, value);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        return String.valueOf(attribute(name));
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = ext.get(name);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    public int getIntAttribute(String name) throws HyphenateException {
        Object value = attribute(name);
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new HyphenateException("attribute " + name + " is not an int: " + value);
        }
    }

    public int getIntAttribute(String name, int defaultValue) {
        try {
            return getIntAttribute(name);
        } catch (HyphenateException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = ext.get(name);
        return value instanceof Boolean ? (Boolean) value
                : value != null ? Boolean.parseBoolean(String.valueOf(value)) : defaultValue;
    }

    private Object attribute(String name) throws HyphenateException {
        Object value = ext.get(name);
        if (value == null)
            throw new HyphenateException("attribute " + name + " not found");
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            return EMClient.getInstance().chatManager().getMessage(source.readString());
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
