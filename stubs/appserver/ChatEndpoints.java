/*
 * Stand-in for the app's own server, messages and chat (t_01_msg): pinned chats, the names and
 * photos of the people behind conversations, system messages and the event assistant's feed. Part
 * of AppServer (see there); answers from what was stored.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static appserver.AppServer.success;

/** The message and chat endpoints. */
final class ChatEndpoints {
    /** Each user's pinned chats: {"sid", "type"}, in the order they were pinned. */
    private final Map<String, JSONArray> chatTops = new HashMap<>();
    private final AppServer server;

    private ChatEndpoints(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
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

    /** The users behind the chat ids posted under "users", as the asking user sees them. */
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
        return success().put("users", found).put("groups", new JSONArray());
    }
}
