/*
 * Maps short in-app event keys to broadcast action strings, filled once in the static block;
 * callers look up the action to send or register by key.
 */
package com.z.api.util;

import java.util.HashMap;

public class BroadcastActions {

	/**
	 * Every key and every value occurs once here, so each action string stands for one event.
	 */
	private static HashMap<String, String> ACTIONS = new HashMap<>();

	static {
		ACTIONS.put("logout", "action.app.logout");
		ACTIONS.put("emNewMessage", "action.em.msg.new");
		ACTIONS.put("recvNewEMMeg", "action.em.msg.recv");

		ACTIONS.put("updateChatList", "action.em.chat.update");
		ACTIONS.put("updateLastChatList", "action.em.chat.last.update");
		ACTIONS.put("userInfoUpdate", "action.user.info.update");
		ACTIONS.put("photoUpdate", "action.photo.update");
		ACTIONS.put("recvCmdEMMsg", "action.em.msg.recv.cmd");

		ACTIONS.put("msgGroupPhotoUpdate", "action.msg.group.photo.update");
		ACTIONS.put("delFriend", "action.friend.del.success");
		ACTIONS.put("addFriend", "action.friend.add.success");
		ACTIONS.put("psUpdate", "action.friend.ps.update");
		ACTIONS.put("friendListUpdate", "action.friend.list.update");

		ACTIONS.put("chatMsgUpdate", "action.msg.chat.update");
		ACTIONS.put("changeTab", "action.tab.change");
		ACTIONS.put("updateRecord", "action.record.update");
		ACTIONS.put("treasureTake", "action.treasure.take");
		ACTIONS.put("treasureAdd", "action.treasure.add");

		ACTIONS.put("treasureSrc", "action.treasure.take.src");
		ACTIONS.put("aMapLocationUpdate", "action.amap.location.update");
		ACTIONS.put("noticeUpdate", "action.notice.update");
		ACTIONS.put("treasureUpdate", "action.treasure.post.update");
		ACTIONS.put("wxPaySuccess", "action.pay.wx.success");

		ACTIONS.put("updateGroupNameSuccess", "action.group.name.update.success");
		ACTIONS.put("transferGroupHostSuccess", "action.group.host.transfer.success");
		ACTIONS.put("sureGroupApply", "action.group.apply.sure");
		ACTIONS.put("quiteGroup", "action.group.quite");
		ACTIONS.put("updateGroupPhoto", "action.group.photo.update");

		ACTIONS.put("updateChatTopList", "action.chat.top.update");
	}

	/**
	 * Returns null for a key that is not in the map, so a mistyped key yields null rather than an
	 * error.
	 */
	public static String getAction(String key) {
		return ACTIONS.get(key);
	}
}
