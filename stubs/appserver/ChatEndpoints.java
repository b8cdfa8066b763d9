/*
 * Stand-in for the app's own server, messages and chat (t_01_msg): pinned chats, the names and
 * photos of the people behind conversations, system messages and the event assistant's feed. Part
 * of AppServer (see there); answers from what was stored. Also the clinic's system behind the
 * consultation chat: its patients' check items and the notices it sends them.
 */
package appserver;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static appserver.AppServer.success;

/** The message and chat endpoints. */
public final class ChatEndpoints {
    private static final int PAGE = 10;
    /** Each user's pinned chats: {"sid", "type"}, in the order they were pinned. */
    private final Map<String, JSONArray> chatTops = new HashMap<>();
    /** Each user's system messages, oldest first: {"content", "time", "aid"}. */
    private final Map<String, JSONArray> systemMessages = new HashMap<>();
    /** Each event's notices to its members, oldest first: {"content", "time", "aid"}. */
    private final Map<String, JSONArray> eventNotices = new HashMap<>();
    /** The clinic's check-item applications by the patient's user id there: {"id", "itemList": [{"itemName"}]}. */
    private final Map<String, JSONArray> checkItems = new HashMap<>();
    /** The notices the clinic was asked to send its patients, oldest first. */
    private final JSONArray clinicNotices = new JSONArray();
    private int nextApplyId = 1;
    private final AppServer server;

    private ChatEndpoints(AppServer server) {
        this.server = server;
    }

    /** The server tells the user something (a review passed, a payment arrived ...), about the event aid or none (""). */
    public synchronized void addSystemMessage(String userId, String content, String aid) throws Exception {
        systemMessages.computeIfAbsent(userId, id -> new JSONArray()).put(notice(content, aid));
    }

    /** The organiser of the event aid posts a notice to its members. */
    public synchronized void addEventNotice(String aid, String content) throws Exception {
        eventNotices.computeIfAbsent(aid, id -> new JSONArray()).put(notice(content, aid));
    }

    /**
     * The server's command message (e.g. "update_userinfo") to the user, through the chat server:
     * it reaches the chat stand-in, which shares this process, when the user is logged in there.
     */
    void sendCommand(String userId, String action) throws Exception {
        if (server.users.get(userId).getString("emid").equals(EMClient.getInstance().getCurrentUser())) {
            EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
            message.setFrom("admin");
            message.addBody(new EMCmdMessageBody(new JSONObject().put("action", action).toString()));
            EMClient.getInstance().chatManager().receive(message);
        }
    }

    /** The clinic adds an application of check items for its patient (their user id there); returns its id. */
    public synchronized int addCheckItems(String patientUserId, String... itemNames) throws Exception {
        JSONArray items = new JSONArray();
        for (String name : itemNames) {
            items.put(new JSONObject().put("itemName", name));
        }
        checkItems.computeIfAbsent(patientUserId, id -> new JSONArray()).put(new JSONObject().put("id", nextApplyId).put("itemList", items));
        return nextApplyId++;
    }

    /** The notices the clinic was asked to send (a copy), oldest first. */
    public synchronized JSONArray clinicNotices() throws Exception {
        return new JSONArray(clinicNotices.toString());
    }

    /** The patient's applications, each with its items whose name holds the keyword (all of them for an empty one). */
    private synchronized JSONObject applyList(AppServer.Request r) throws Exception {
        JSONArray applies = checkItems.get(r.body.optString("userId"));
        JSONArray found = new JSONArray();
        for (int i = 0; applies != null && i < applies.length(); i++) {
            JSONArray all = applies.getJSONObject(i).getJSONArray("itemList");
            JSONArray items = new JSONArray();
            for (int j = 0; j < all.length(); j++) {
                if (all.getJSONObject(j).getString("itemName").contains(r.body.optString("keyword"))) {
                    items.put(all.get(j));
                }
            }
            if (items.length() > 0) {
                found.put(new JSONObject().put("id", applies.getJSONObject(i).getInt("id")).put("itemList", items));
            }
        }
        return success().put("data", found);
    }

    private static JSONObject notice(String content, String aid) throws Exception {
        return new JSONObject().put("content", content).put("time", System.currentTimeMillis()).put("aid", aid);
    }

    /** The page of the list that starts at "count", ten at most. */
    private static JSONArray page(JSONArray all, AppServer.Request r) throws Exception {
        JSONArray page = new JSONArray();
        for (int i = r.body.optInt("count", 0); all != null && i < all.length() && page.length() < PAGE; i++) {
            page.put(all.get(i));
        }
        return page;
    }

    static ChatEndpoints register(AppServer server) {
        ChatEndpoints chat = new ChatEndpoints(server);
        server.authed("/v1/app/contact/stick/get", r -> success().put("list", chat.tops(r.userId)));
        server.authed("/v1/app/contact/stick/save", r -> {
            chat.unpin(r.userId, r.body.getString("sid"));
            chat.tops(r.userId).put(new JSONObject().put("sid", r.body.getString("sid")).put("type", r.body.optString("type", "user")));
            return success();
        });
        server.authed("/v1/app/contact/stick/del", r -> {
            chat.unpin(r.userId, r.body.getString("sid"));
            return success();
        });
        server.authed("/v1/app/message/info/update", chat::conversationInfo);
        server.authed("/v1/app/message/system/msg", r -> {
            synchronized (chat) {
                return success().put("msgs", page(chat.systemMessages.get(r.userId), r));
            }
        });
        server.authed("/v1/app/message/activity/msg/info", r -> {
            String aid = r.body.optString("aid");
            for (JSONObject event : server.events.events) {
                if (event.getString("id").equals(aid)) {
                    synchronized (chat) {
                        return success().put("msgs", page(chat.eventNotices.get(aid), r)).put("activity", event);
                    }
                }
            }
            return AppServer.fail("活动不存在");
        });
        server.open("/api/third/inspection/apply_list", chat::applyList);
        server.open("/api/third/inspection/send_clinic_consult", r -> {
            synchronized (chat) {
                chat.clinicNotices.put(r.body);
            }
            return success();
        });
        return chat;
    }

    private JSONArray tops(String userId) {
        return chatTops.computeIfAbsent(userId, id -> new JSONArray());
    }

    private void unpin(String userId, String sid) throws Exception {
        JSONArray tops = tops(userId);
        for (int i = tops.length() - 1; i >= 0; i--) {
            if (tops.getJSONObject(i).getString("sid").equals(sid)) {
                tops.remove(i);
            }
        }
    }

    /** The users behind the chat ids posted under "users", as the asking user sees them, and the groups posted under "groups". */
    private JSONObject conversationInfo(AppServer.Request r) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray emids = r.body.optJSONArray("users");
        for (int i = 0; emids != null && i < emids.length(); i++) {
            for (JSONObject user : server.users.values()) {
                if (user.getString("emid").equals(emids.getString(i))) {
                    found.put(server.record(user, r.userId));
                }
            }
        }
        return success().put("users", found).put("groups", server.groups.records(r.body.optJSONArray("groups")));
    }
}
