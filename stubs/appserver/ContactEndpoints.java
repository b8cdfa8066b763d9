/*
 * Part of the stand-in for the app's own server (see AppServer.java): the contacts endpoints
 * outside teams. Finding users, friend requests and their answers, deleting friends, remarks and
 * contact tags, kept in memory and answered from what was stored; reports and SMS invites are
 * checked and answered, and nothing here reads them again.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The contacts endpoints (t_02_mail outside teams) of the server stand-in. */
class ContactEndpoints {
    private static final int APPLY_PAGE = 20;

    private final AppServer server;
    /** Friend requests, oldest first: id, from, to, content, state ("待通过" or "已添加"). */
    private final List<JSONObject> applies = new ArrayList<>();
    /** Contact tags: id, owner, label_name and the member ids. */
    private final List<JSONObject> tips = new ArrayList<>();

    private ContactEndpoints(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        ContactEndpoints c = new ContactEndpoints(server);
        server.authed("/v1/app/contact/friend/user/search", c::searchMailUsers);
        server.authed("/v1/app/contact/friends/search", c::searchUsers);
        server.authed("/v1/app/contact/friend/apply", c::applyFriend);
        server.authed("/v1/app/contact/friend/apply/list", c::getFriendsApply);
        server.authed("/v1/app/contact/friend/reply", c::replyFriendApply);
        server.authed("/v1/app/contact/friend/del", c::delFriend);
        server.authed("/v1/app/contact/friend/remark/add", c::updatePs);
        server.authed("/v1/app/person/complaint/submit", c::postReport);
        server.authed("/v1/app/contact/friend/invite", c::inviteBySMS);
        server.authed("/v1/app/friend/label/list", c::getTips);
        server.authed("/v1/app/friend/label/add", c::createTip);
        server.authed("/v1/app/friend/label/info", r -> {
            JSONObject tip = c.tip(r);
            return tip == null ? AppServer.fail("标签不存在") : AppServer.success().put("info", c.tipAsSeen(tip));
        });
        server.authed("/v1/app/friend/label/name/update", c::updateTipName);
        server.authed("/v1/app/friend/label/users/add", r -> c.changeTipMembers(r, true));
        server.authed("/v1/app/friend/label/users/del", r -> c.changeTipMembers(r, false));
        server.authed("/v1/app/friend/label/del", r -> {
            JSONObject tip = c.tip(r);
            return tip != null && c.tips.remove(tip) ? AppServer.success() : AppServer.fail("标签不存在");
        });
    }

    // ------------------------------------------------------------------ users and friends

    /** As the user types: others whose name holds the key or whose mobile starts with it. */
    private JSONObject searchMailUsers(AppServer.Request r) throws Exception {
        String key = r.body.optString("key").trim();
        JSONArray found = new JSONArray();
        for (JSONObject user : server.users.values()) {
            if (!key.isEmpty() && !user.getString("userid").equals(r.userId)
                    && (user.getString("nick").contains(key) || user.getString("mobile").startsWith(key))) {
                found.put(server.record(user, r.userId));
            }
        }
        return AppServer.success().put("users", found);
    }

    /** The search button: users whose mobile or name is exactly the text. */
    private JSONObject searchUsers(AppServer.Request r) throws Exception {
        String text = r.body.optString("mobile").trim();
        JSONArray found = new JSONArray();
        for (JSONObject user : server.users.values()) {
            if (user.getString("mobile").equals(text) || user.getString("nick").equals(text)) {
                found.put(server.record(user, r.userId));
            }
        }
        return AppServer.success().put("users", found);
    }

    private JSONObject applyFriend(AppServer.Request r) throws Exception {
        String to = r.body.optString("userid_b");
        if (!server.users.containsKey(to) || to.equals(r.userId)) {
            return AppServer.fail("用户不存在");
        }
        if (server.friendsOf(r.userId).contains(to)) {
            return AppServer.fail("已经是好友");
        }
        applies.add(new JSONObject().put("id", Integer.parseInt(server.nextId(""))).put("from", r.userId).put("to", to)
                .put("content", r.body.optString("content")).put("state", "待通过"));
        return AppServer.success();
    }

    /**
     * The user's requests, newest first, one row for each other user: "待通过" to answer,
     * "等待接受" sent and unanswered, "已添加" friends, "添加" accepted once but no longer friends.
     */
    private JSONObject getFriendsApply(AppServer.Request r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            JSONObject apply = applies.get(i);
            boolean incoming = apply.getString("to").equals(r.userId);
            String other = incoming ? apply.getString("from") : apply.getString("to");
            if ((incoming || apply.getString("from").equals(r.userId)) && seen.add(other)) {
                String state = apply.getString("state");
                if ("已添加".equals(state)) {
                    state = server.friendsOf(r.userId).contains(other) ? "已添加" : "添加";
                } else {
                    state = incoming ? "待通过" : "等待接受";
                }
                rows.add(new JSONObject().put("id", apply.getInt("id")).put("content", apply.getString("content"))
                        .put("state", state).put("user", server.record(server.users.get(other), r.userId)));
            }
        }
        JSONArray list = new JSONArray();
        int start = r.body.optInt("count", 0);
        for (int i = start; i < rows.size() && i < start + APPLY_PAGE; i++) {
            list.put(rows.get(i));
        }
        return AppServer.success().put("list", list);
    }

    /** Answers a request sent to the user; "已添加" makes the two friends. */
    private JSONObject replyFriendApply(AppServer.Request r) throws Exception {
        for (JSONObject apply : applies) {
            if (apply.getInt("id") == r.body.optInt("id", -1) && apply.getString("to").equals(r.userId)
                    && "待通过".equals(apply.getString("state"))) {
                String state = r.body.optString("state");
                apply.put("state", state);
                if ("已添加".equals(state)) {
                    server.addFriends(r.userId, apply.getString("from"));
                }
                return AppServer.success();
            }
        }
        return AppServer.fail("请求已处理");
    }

    private JSONObject delFriend(AppServer.Request r) throws Exception {
        String other = r.body.optString("buserid");
        if (!server.friendsOf(r.userId).remove(other)) {
            return AppServer.fail("对方不是您的好友");
        }
        server.friendsOf(other).remove(r.userId);
        return AppServer.success();
    }

    /** The remark the user gives another user; only the user sees it. */
    private JSONObject updatePs(AppServer.Request r) throws Exception {
        String other = r.body.optString("userid_");
        if (!server.users.containsKey(other)) {
            return AppServer.fail("用户不存在");
        }
        server.remarks.put(r.userId + "/" + other, r.body.optString("remark"));
        return AppServer.success();
    }

    private JSONObject postReport(AppServer.Request r) throws Exception {
        String content = r.body.optString("content").trim();
        if (!server.users.containsKey(r.body.optString("userid")) || content.isEmpty()) {
            return AppServer.fail("举报失败");
        }
        return AppServer.success();
    }

    private JSONObject inviteBySMS(AppServer.Request r) throws Exception {
        JSONArray mobiles = r.body.optJSONArray("mobiles");
        if (mobiles == null || mobiles.length() == 0) {
            return AppServer.fail("至少选择1人");
        }
        for (int i = 0; i < mobiles.length(); i++) {
            if (!mobiles.getString(i).matches("\\+?[0-9]+")) {
                return AppServer.fail("手机号格式不正确");
            }
        }
        return AppServer.success();
    }

    // ------------------------------------------------------------------ tags

    private JSONObject getTips(AppServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject tip : tips) {
            if (tip.getString("owner").equals(r.userId)) {
                list.put(tipAsSeen(tip));
            }
        }
        return AppServer.success().put("list", list);
    }

    private JSONObject createTip(AppServer.Request r) throws Exception {
        String name = r.body.optString("label_name").trim();
        if (name.isEmpty()) {
            return AppServer.fail("标签名字不能为空");
        }
        JSONObject tip = new JSONObject().put("id", Integer.parseInt(server.nextId(""))).put("owner", r.userId)
                .put("label_name", name).put("uids", new JSONArray());
        tips.add(tip);
        addMembers(tip, r);
        return AppServer.success().put("id", tip.getInt("id"));
    }

    private JSONObject updateTipName(AppServer.Request r) throws Exception {
        JSONObject tip = tip(r);
        String name = r.body.optString("label_name").trim();
        if (tip == null || name.isEmpty()) {
            return AppServer.fail(tip == null ? "标签不存在" : "标签名字不能为空");
        }
        tip.put("label_name", name);
        return AppServer.success();
    }

    private JSONObject changeTipMembers(AppServer.Request r, boolean add) throws Exception {
        JSONObject tip = tip(r);
        if (tip == null) {
            return AppServer.fail("标签不存在");
        }
        if (add) {
            addMembers(tip, r);
        } else {
            JSONArray uids = r.body.optJSONArray("uids");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < tip.getJSONArray("uids").length(); i++) {
                String uid = tip.getJSONArray("uids").getString(i);
                if (!contains(uids, uid)) {
                    kept.put(uid);
                }
            }
            tip.put("uids", kept);
        }
        return AppServer.success();
    }

    /** Adds the posted "uids" that are users and not yet members. */
    private void addMembers(JSONObject tip, AppServer.Request r) throws Exception {
        JSONArray uids = r.body.optJSONArray("uids");
        for (int i = 0; uids != null && i < uids.length(); i++) {
            String uid = uids.getString(i);
            if (server.users.containsKey(uid) && !contains(tip.getJSONArray("uids"), uid)) {
                tip.getJSONArray("uids").put(uid);
            }
        }
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The user's tag with the posted "id", or null. */
    private JSONObject tip(AppServer.Request r) throws Exception {
        for (JSONObject tip : tips) {
            if (tip.getInt("id") == r.body.optInt("id", -1) && tip.getString("owner").equals(r.userId)) {
                return tip;
            }
        }
        return null;
    }

    /** A tag as the app reads it: id, label_name and its members' records. */
    private JSONObject tipAsSeen(JSONObject tip) throws Exception {
        JSONArray users = new JSONArray();
        for (int i = 0; i < tip.getJSONArray("uids").length(); i++) {
            users.put(server.record(server.users.get(tip.getJSONArray("uids").getString(i)), tip.getString("owner")));
        }
        return new JSONObject().put("id", tip.getInt("id")).put("label_name", tip.getString("label_name")).put("users", users);
    }
}
