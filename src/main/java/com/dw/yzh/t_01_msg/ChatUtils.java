/*
 * Wraps the EMClient chat SDK and local preferences for chat features: blacklist changes, login
 * and logout, per-conversation notice switches in the "chat_notice" preferences, message
 * visibility, and sending text and command messages. Pinned chats are mirrored locally as a JSON
 * array under "top_list" in the "chat" preferences. saveChatTop and removeChatTop change that
 * array only after the server answers ok, then broadcast "updateChatTopList". isChatTop only reads
 * the array. The media helpers read audio duration and video size through MediaMetadataRetriever
 * and release it on every path.
 */
package com.dw.yzh.t_01_msg;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.app.api.AppBase;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonArrayUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.database.User;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat utils.
 *
 */
public class ChatUtils {
    /**
     * Any SDK exception is printed and swallowed, so callers get no signal of whether the user was
     * blacklisted.
     */
    public static void addToBlacklist(String emId) {
        try {
            EMClient.getInstance().contactManager().addUserToBlackList(emId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with addToBlacklist, failures are only printed; the caller cannot tell whether the
     * removal took effect.
     */
    public static void removeFromBlacklist(String emId) {
        try {
            EMClient.getInstance().contactManager().removeUserFromBlackList(emId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆Chat服务器
     */
    public static void loginChatClient() {
        final User user = User.getCurrentUser();
        // Skips the login when the SDK already holds a session for the current user's emid. A
        // session for any other id falls through to a fresh login with the current user's
        // credentials.
        if (EMClient.getInstance().isLoggedInBefore() && EMClient.getInstance().getCurrentUser().equals(user.getEmid()))
            return;
        try {
            EMClient.getInstance().login(user.getEmid(), user.getEmPassword(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Conversations and groups are loaded into the SDK only inside the success
                    // callback, so they are available only after the login completes.
                    EMClient.getInstance().chatManager().loadAllConversations();
                    EMClient.getInstance().groupManager().loadAllGroups();
                    System.out.println("EMChat login success！");
                }

                @Override
                public void onError(int code, String msg) {
                    // Login errors are only printed; there is no retry and the error code is
                    // dropped.
                    System.out.println("EMChat login fail！");
                }

                @Override
                public void onProgress(int progress, String msg) {
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously by the login call itself, as distinct from
            // errors reported through onError.
            System.out.println("EMChat login exception:" + e.toString());
        }
    }

    /**
     * 注销Chat服务器
     */
    public static void logoutChatClient() {
        // Calls logout only when the SDK reports an earlier login, so calling this while logged
        // out does nothing.
        if (EMClient.getInstance() != null && EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().logout(true);
        }
    }

    /**
     * 设置消息提醒开关（保存到本地）
     *
     * @param conversationType 会话类型：0 单聊，1 群聊，2 其他
     * @param id               Any string id
     * @param enabled          true or false value
     */
    public static void setNoticeEnabled(int conversationType, String id, boolean enabled) {
        // The key joins type and id with an underscore, e.g. type 1 and id "g42" give "1_g42". A
        // single chat and a group with the same id therefore keep separate switches.
        new UserPreferences("chat_notice").edit().putBoolean(conversationType + "_" + id, enabled).apply();
    }

    /**
     * 获取消息提醒开关（从本地）
     *
     * @param conversationType 会话类型：0 单聊，1 群聊，2 其他
     * @param id               Any string id
     * @return true or false value
     */
    public static boolean isNoticeEnabled(int conversationType, String id) {
        // Keys that were never set read as true, so notices stay on until explicitly switched off.
        return new UserPreferences("chat_notice").getPrefs().getBoolean(conversationType + "_" + id, true);
    }

    /**
     * 获取消息提醒开关（从本地）
     *
     * @param conversationType 会话类型
     * @param id               Any string id
     * @return true or false value
     */
    public static boolean isNoticeEnabledFor(EMMessage.ChatType conversationType, String id) {
        // Maps the SDK chat type to the codes used by setNoticeEnabled: Chat to 0, GroupChat to 1,
        // and any other type to 2.
        return EMMessage.ChatType.Chat == conversationType ? isNoticeEnabled(0, id) :
                EMMessage.ChatType.GroupChat == conversationType ? isNoticeEnabled(1, id) :
                        isNoticeEnabled(2, id);
    }

    /**
     * 判断消息对当前用户是否可见
     *
     * @param message EMMessage object
     * @return true or false value
     */
    public static boolean isVisibleToCurrentUser(EMMessage message) {
        // A message is hidden only when it carries visible_limit=true and its "limit" attribute
        // differs from the current user id. Messages without the flag are visible to everyone.
        boolean visibleLimit = message.getBooleanAttribute("visible_limit", false);
        String limit = message.getStringAttribute("limit", "");
        return !visibleLimit || limit.equals(User.getCurrentUserId());
    }

    /**
     * 发送纯文本消息
     *
     * @param content      纯文本消息
     * @param emid         目标用户 Easemob id
     * @param attrName     扩展属性名称
     * @param attrValue    扩展属性值
     */
    public static void sendTextMessage(String content, String emid, String attrName, String attrValue) {
        // Empty content sends nothing. Exactly one extension attribute pair is attached to each
        // sent message.
        if (content.length() > 0) {
            // 创建一条文本消息
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            // 设置消息body
            EMTextMessageBody txtBody = new EMTextMessageBody(content);
            message.addBody(txtBody);
            // 设置接收人
            message.setTo(emid);
            // 设置扩展属性
            message.setAttribute(attrName, attrValue);
            // 发送消息
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /**
     * 发送命令消息
     *
     * @param action 命令动作
     * @param emid   目标用户 Easemob id
     */
    public static void sendCommandMessage(String action, String emid) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The command body is a JSON object with a single "action" field, e.g.
        // {"action":"refresh"}, which the receiver reads from the CMD body.
        JsonWrapper j = new JsonWrapper();
        j.put("action", action);
        EMCmdMessageBody body = new EMCmdMessageBody(j.toString());
        message.setTo(emid);
        message.addBody(body);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 保存聊天置顶信息
     *
     * @param sid  标志
     * @param type 类型
     */
    public static void saveChatTop(String sid, String type) {
        final JsonWrapper params = new JsonWrapper();
        params.put("type", type);
        params.put("sid", sid);
        // The request runs through execute2; the local list changes only inside the listener, and
        // only when the result is ok.
        HttpTask task = new HttpTask(ApiClient.getUrl("saveChatTop"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean ok) throws JSONException {
                if (ok) {
                    UserPreferences up = new UserPreferences("chat");
                    String top_list_str = up.getPrefs().getString("top_list", "");
                    JSONArray top_list = new JSONArray(top_list_str);
                    // Appends the same params object ({type, sid}) that was sent to the server. No
                    // check for an existing entry happens here.
                    top_list.put(params.getJson());
                    up.edit().putString("top_list", top_list.toString()).apply();
                    // Lets any screen showing the pinned list know it should reload from
                    // preferences.
                    Intent intent = new Intent(BroadcastActions.getAction("updateChatTopList"));
                    AppBase.getInstance().sendBroadcast(intent);
                }
            }
        });
        task.execute2();
    }

    /**
     * 判断是否作为聊天置顶
     *
     * @param sid  标志
     * @return boolean 该项目是否被置顶
     */
    public static boolean isChatTop(String sid) {
        boolean ret = false;
        try {
            UserPreferences up = new UserPreferences("chat");
            String top_list_str = up.getPrefs().getString("top_list", "");
            JSONArray top_list = new JSONArray(top_list_str);
            // Matches on sid alone, ignoring type, and returns at the first hit. Any read or parse
            // exception is printed and the method returns false.
            for (int i = 0; i<top_list.length(); i++) {
                if (top_list.getJSONObject(i).getString("sid").equals(sid))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 保存群聊信息
     *
     * @param groupid 群ID
     */
    public static void saveGroupChat(String groupid) {
        final JsonWrapper params = new JsonWrapper();
        params.put("groupid", groupid);
        // Only sends the request; no listener is set and no local state changes, whatever the
        // result.
        HttpTask task = new HttpTask(ApiClient.getUrl("saveGroupChat"));
        task.setParams(params);
        task.execute2();
    }

    /**
     * 删除保存的群聊信息
     *
     * @param groupid 群ID
     */
    public static void removeGroupChat(String groupid) {
        final JsonWrapper params = new JsonWrapper();
        params.put("groupid", groupid);
        HttpTask task = new HttpTask(ApiClient.getUrl("removeGroupChat"));
        task.setParams(params);
        task.execute2();
    }

    /**
     * 移除聊天置顶
     *
     * @param sid  标志
     * @param type 类型
     */
    public static void removeChatTop(final String sid, final String type) {
        final JsonWrapper params = new JsonWrapper();
        params.put("type", type);
        params.put("sid", sid);
        HttpTask task = new HttpTask(ApiClient.getUrl("removeChatTop"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean ok) throws JSONException {
                if (ok) {
                    UserPreferences up = new UserPreferences("chat");
                    String top_list_str = up.getPrefs().getString("top_list", "");
                    JSONArray top_list = new JSONArray(top_list_str);
                    // Removes only the first entry matching both sid and type. The array is
                    // written back and the broadcast sent even when nothing matched.
                    for (int i = 0; i<top_list.length(); i++) {
                        if (top_list.getJSONObject(i).getString("sid").equals(sid) &&
                                top_list.getJSONObject(i).getString("type").equals(type)) {
                            JsonArrayUtils.remove(top_list, i);
                            break;
                        }
                    }
                    up.edit().putString("top_list", top_list.toString()).apply();
                    Intent intent = new Intent(BroadcastActions.getAction("updateChatTopList"));
                    AppBase.getInstance().sendBroadcast(intent);
                    return;
                }
            }
        });
        task.execute2();
    }

    /**
     * 获取音频播放时长（秒）
     *
     * @param path 音频文件路径
     * @param uri  类型：0 本地文件路径，1 网络地址
     * @return int 被播放音频时长（秒）
     */
    public static int getAudioDurationSeconds(String path, int uri) {
        String dur = null;
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        try {
            // uri 1 uses the network overload with empty headers, and 0 uses a local file path.
            // Any other value sets no data source.
            if (uri == 1)
                mediaRetriever.setDataSource(path, new HashMap<String, String>());
            else if (uri == 0)
                mediaRetriever.setDataSource(path);
            dur = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed even when
                // setup or extraction threw.
                mediaRetriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The duration metadata is in milliseconds and integer division truncates, e.g. "2999"
        // gives 2. Missing metadata or a failed read gives 0.
        return !TextUtils.isEmpty(dur) ? Integer.valueOf(dur) / 1000 : 0;
    }

    /**
     * 获取视频文件尺寸
     *
     * @param path 视频文件路径
     * @param uri  类型：0 本地文件路径，1 网络地址
     * @return [w, h] 元组，若无法获取返回[0, 0]
     */
    public static int[] getVideoSize(String path, int uri) throws IOException {
        String k1 = null;
        String k2 = null;
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        try {
            if (uri == 1)
                mediaRetriever.setDataSource(path, new HashMap<String, String>());
            else if (uri == 0)
                mediaRetriever.setDataSource(path);
            // Width and height come back as strings, or null when the source has no such metadata.
            k1 = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            k2 = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                mediaRetriever.release();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        // Both values must be present, e.g. "1920" and "1080" give {1920, 1080}. If either is
        // empty, the result is {0, 0}.
        return (!TextUtils.isEmpty(k1) && !TextUtils.isEmpty(k2)) ? new int[] {Integer.valueOf(k1), Integer.valueOf(k2)} :
                new int[] {0, 0};
    }
}
