/*
 * Stores one row per chat conversation for the signed-in user, keyed by the conversation id
 * together with the owning user id. Each row holds the unread count, the last message and its
 * time, display info and a reply flag. Static finders load a row by its emid column or list all
 * rows newest first by last message time. The reply flag is written on its own through setReply,
 * and save() reloads it from the stored row with the same emid before writing. isTop and mAtMe
 * have no column annotation and only live on the instance.
 */
package com.z.api.database;

import com.hyphenate.chat.EMConversation.EMConversationType;

import java.util.List;

public class Conversations extends BaseDbModel {
	private static final String TABLE_NAME = "Conversations";

	@SerializedDbInfo(colName = "conuserid", dataType = "String", isKey = true)
	private String mConUserId;

	@SerializedDbInfo(colName = "contype", dataType = "String", isKey = false)
	private String mConType;

	@SerializedDbInfo(colName = "unreadnum", dataType = "integer", isKey = false)
	private int mUnReadNum;

	@SerializedDbInfo(colName = "lastmsgtime", dataType = "long", isKey = false)
	private long mLastMsgTime;

	@SerializedDbInfo(colName = "lastmsg", dataType = "String", isKey = false)
	private String mLastMsg;

	@SerializedDbInfo(colName = "nickname", dataType = "String", isKey = false)
	private String mNickName;

	@SerializedDbInfo(colName = "promoter", dataType = "String", isKey = false)
	private String mPromoter;

	@SerializedDbInfo(colName = "typefrom", dataType = "String", isKey = false)
	private String mTypeFrom;

	@SerializedDbInfo(colName = "emid", dataType = "String", isKey = false)
	private String mEMId;

	@SerializedDbInfo(colName = "isreply", dataType = "integer", isKey = false)
	private int isReply;

	@SerializedDbInfo(colName = "photo", dataType = "String", isKey = false)
	private String mPhoto;

	/**
	 * Filled from the current user when the object is built, so a row made under one account
	 * carries that account's id as the second key part.
	 */
	@SerializedDbInfo(colName = "userid", dataType = "String", isKey = true)
	private String mUserId = User.getCurrentUserId();

	private boolean isTop = false;
	private String mAtMe;

	/**
	 * 获取环信ID
	 * 
	 * @return
	 */
	public String getEMId() {
		return mEMId;
	}

	/**
	 * 设置头像地址
	 * 
	 * @param photo
	 */
	public void setPhoto(String photo) {
		mPhoto = photo;
	}

	/**
	 * 获取头像地址
	 * 
	 * @return
	 */
	public String getPhoto() {
		return mPhoto;
	}

	/**
	 * 设置昵称
	 * 
	 * @param nickName
	 */
	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	/**
	 * 获取昵称
	 * 
	 * @return
	 */
	public String getNickName() {
		return mNickName;
	}

	/**
	 * 设置最后一条消息内容
	 * 
	 * @param msg
	 */
	public void setLastMsg(String msg) {
		mLastMsg = msg;
	}

	/**
	 * 获取最后一条消息内容，有未读的@提醒时加在前面
	 * 
	 * @return
	 */
	public String getDisplayLastMsg() {
		// The @ prefix shows only while there are unread messages. With 2 unread, mAtMe "[@me]"
		// and mLastMsg "hi", the result is "[@me]hi"; with 0 unread it is just "hi".
		return getUnReadNum() > 0 && mAtMe != null ? mAtMe + mLastMsg : mLastMsg;
	}

	/**
	 * 设置对话ID
	 * 
	 * @param str
	 */
	public void setConUserId(String str) {
		mConUserId = str;
	}

	/**
	 * 获取对话ID
	 * 
	 * @return
	 */
	public String getConUserId() {
		return mConUserId;
	}

	/**
	 * 获取最后一条消息时间
	 * 
	 * @return
	 */
	public long getLastMsgTime() {
		return mLastMsgTime;
	}

	/**
	 * 设置来源
	 * 
	 * @param from
	 */
	public void setTypeFrom(String from) {
		mTypeFrom = from;
	}

	/**
	 * 获取未读消息数量
	 * 
	 * @return
	 */
	public int getUnReadNum() {
		return mUnReadNum;
	}

	/**
	 * 设置对话类型
	 * 
	 * @param type
	 */
	public void setConType(String type) {
		mConType = type;
	}

	@Override
	public String tableName() {
		return TABLE_NAME;
	}

	public void setUnReadNum(int num) {
		mUnReadNum = num;

		// Setting the unread count to zero also drops the pending @ prefix, so getDisplayLastMsg
		// stops showing it.
		if (num == 0) {
			mAtMe = null;
		}
	}

	public void setLastMsgTime(long time) {
		mLastMsgTime = time;
	}

	public static Conversations findByEmId(String emId) {
		return BaseDbModel.findOne(Conversations.class, "emid", emId);
	}

	public static List<Conversations> listRecent() {
		return BaseDbModel.findAllOrdered(Conversations.class, "lastmsgtime", "desc");
	}

	public void setReply(boolean isReply) {
		this.isReply = isReply ? 1 : 0;

		// Writes this single column right away, without needing a full save().
		updateColumn("isreply", this.isReply);
	}

	public void setEMId(String id) {
		mEMId = id;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public void setAtMe(String atMe) {
		mAtMe = atMe;
	}

	public boolean isReplied() {
		return isReply == 1;
	}

	@Override
	public boolean save() {
		// Keeps the reply flag already stored for this emid, so saving a rebuilt object whose
		// isReply is still 0 does not reset it. When no row exists, the in-memory value is
		// written.
		Conversations conv = findByEmId(mEMId);

		if (conv != null) {
			isReply = conv.isReply;
		}

		return super.save();
	}

	public EMConversationType getConversationType() {
		// Any value other than the four names, including null, maps to Chat.
		return "ChatRoom".equals(mConType) ? EMConversationType.ChatRoom
				: "DiscussionGroup".equals(mConType) ? EMConversationType.DiscussionGroup
						: "GroupChat".equals(mConType) ? EMConversationType.GroupChat
								: "HelpDesk".equals(mConType) ? EMConversationType.HelpDesk : EMConversationType.Chat;
	}

	public boolean isGroup() {
		EMConversationType type = getConversationType();

		// DiscussionGroup and HelpDesk are not counted as groups here.
		return type == EMConversationType.GroupChat || type == EMConversationType.ChatRoom;
	}

	public boolean isChat() {
		return EMConversationType.Chat == getConversationType();
	}

	public boolean isTop() {
		return isTop;
	}
}
