/*
 * Stand-in for the app's server, part two: group chats, join invitations and requests, and the
 * applications to join a user's team (the t_01_msg endpoints of com.z.api.util.ApiClient). Groups
 * and their members are kept in memory; a group made here is also made known to the chat SDK
 * stand-in (EMGroupManager), which shares this process, as the real server registers it with the
 * chat server. Only the owner ("ghost") may rename, transfer or remove; an invitation by another
 * member, and a request by QR code, wait until the owner confirms them (dealGroupApply). Team
 * applications come in through TeamEndpoints' teamApply and stay "wait" until the team's host
 * handles them (or a test's acceptTeamApply stands for the host's phone); an approved applicant
 * joins the team with the role chosen.
 */
package appserver;

import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Group chat and team application endpoints of the server stand-in. */
public class GroupEndpoints {
    private static final int PAGE = 20;

    /** A group: its record as the app reads it, its members (the owner first) and who saved it. */
    private static class Group {
        final JSONObject info;
        final List<String> members = new ArrayList<>();
        final Set<String> savedBy = new LinkedHashSet<>();
        /** The members' photos the app was last asked to draw the group photo from; null until then. */
        String drawn;

        Group(JSONObject info) {
            this.info = info;
        }

        String owner() {
            return info.optString("ghost");
        }
    }

    private final AppServer server;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** Invitations by members and requests by QR code that wait for the owner, by id. */
    private final Map<String, JSONObject> groupApplies = new LinkedHashMap<>();
    /** Applications to join a team, newest first. */
    private final List<JSONObject> teamApplies = new ArrayList<>();

    GroupEndpoints(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        GroupEndpoints g = server.groups;
        server.authed("/v1/app/user/create/group", g::createGroup);
        server.authed("/v1/app/message/group/photo/update", g::updateGroupPhoto);
        server.authed("/v1/app/message/group/info", g::getGroupInfo);
        server.authed("/v1/app/message/group/members", g::getGroupMembers);
        server.authed("/v1/app/message/group/info2", r -> {
            JSONArray found = g.records(new JSONArray().put(r.body.optString("group")));
            return found.length() == 0 ? AppServer.fail("群聊不存在") : AppServer.success().put("group", found.get(0));
        });
        server.authed("/v1/app/user/group/name/update", g::updateGroupName);
        server.authed("/v1/app/user/group/host/update", g::transferGroupHost);
        server.authed("/v1/app/user/group/members/del", g::removeGroupMember);
        server.authed("/v1/app/user/group/out", g::quiteGroup);
        server.authed("/v1/app/group/apply/invite", g::inviteGroupMember);
        server.authed("/v1/app/group/apply/qrcode", g::applyGroupQrCode);
        server.authed("/v1/app/group/host/check", g::getGroupApplyMsg);
        server.authed("/v1/app/group/host/deal", g::dealGroupApply);
        server.authed("/v1/app/contact/group/save", r -> g.saveGroupChat(r, true));
        server.authed("/v1/app/contact/group/del", r -> g.saveGroupChat(r, false));
        server.authed("/v1/app/contact/group/get", r -> AppServer.success().put("groups", g.records(new JSONArray(g.savedGroupsOf(r.userId)))));
        server.authed("/v1/app/user/team/apply/list", g::getTeamApplyList);
        server.authed("/v1/app/user/team/apply/handle", g::opTeamApply);
    }

    // ------------------------------------------------------------------ the test's own calls

    /** An application of the applicant to join the team of its host, from TeamEndpoints' teamApply. */
    void addTeamApply(String hostId, String applicantId, String teamName, String content, String role) throws Exception {
        teamApplies.add(0, new JSONObject().put("aid", server.nextId("ta")).put("host", hostId).put("userid", applicantId)
                .put("team", teamName).put("apply_info", "申请加入" + teamName).put("content", content).put("role", role).put("state", "wait"));
    }

    /** The host accepts the waiting application of the user to the team named teamName, as on the host's phone (opTeamApply). */
    public void acceptTeamApply(String teamName, String userId) throws Exception {
        synchronized (server) {
            answer(waiting(teamName, userId), "已同意", "");
        }
    }

    /** A group that the owner made with the members, as the app makes it; returns its id. */
    public String addGroup(String ownerId, String... memberIds) throws Exception {
        synchronized (server) {
            return newGroup(ownerId, new JSONArray(memberIds)).info.getString("groupid");
        }
    }

    /**
     * Links a group to the event of aid, or to the team of wid and type (e.g. "心内科工作站"), as
     * the servers of events and teams do with the groups they make: it is no longer a user's group.
     */
    public void linkGroup(String groupId, String aid, String wid, String type) throws Exception {
        synchronized (server) {
            groups.get(groupId).info.put("by_user", false).put("aid", aid).put("wid", wid).put("type", type);
        }
    }

    /** The ids of the groups the server records the user as a member of, oldest first. */
    public List<String> groupsOf(String userId) {
        return groupIds(group -> group.members.contains(userId));
    }

    /** The ids of the groups the user saved to the contacts. */
    public List<String> savedGroupsOf(String userId) {
        return groupIds(group -> group.savedBy.contains(userId));
    }

    private List<String> groupIds(java.util.function.Predicate<Group> test) {
        synchronized (server) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, Group> entry : groups.entrySet()) {
                if (test.test(entry.getValue())) {
                    ids.add(entry.getKey());
                }
            }
            return ids;
        }
    }

    /** A group's record and its member ids, as the server holds them, or null. */
    public JSONObject group(String groupId) throws Exception {
        synchronized (server) {
            Group group = groups.get(groupId);
            return group == null ? null : new JSONObject(group.info.toString()).put("members", new JSONArray(group.members));
        }
    }

    // ------------------------------------------------------------------ groups

    private JSONObject createGroup(AppServer.Request r) throws Exception {
        JSONArray users = r.body.optJSONArray("users");
        if (users == null || users.length() == 0) {
            return AppServer.fail("请选择好友");
        }
        return photosToUpdate(newGroup(r.userId, users));
    }

    /** A group of the owner and the users, named after its members, also known to the chat server. */
    private Group newGroup(String ownerId, JSONArray users) throws Exception {
        String groupId = server.nextId("g");
        Group group = new Group(new JSONObject().put("groupid", groupId).put("id", groupId.substring(1))
                .put("ghost", ownerId).put("aid", "").put("photo", "").put("by_user", true));
        group.members.add(ownerId);
        addMembers(group, users);
        StringBuilder name = new StringBuilder();
        for (String id : group.members) {
            name.append(name.length() > 0 ? "、" : "").append(server.users.get(id).getString("nick"));
        }
        group.info.put("name", name.toString());
        groups.put(groupId, group);
        EMClient.getInstance().groupManager().addGroup(groupId, name.toString());
        return group;
    }

    /** The user leaves the group of that id: a group left empty is gone, an owner hands it to the next member; false if not in it. */
    boolean removeMember(String groupId, String userId) throws Exception {
        Group group = groups.get(groupId);
        if (group == null || !group.members.remove(userId)) {
            return false;
        }
        group.savedBy.remove(userId);
        if (group.members.isEmpty()) {
            groups.remove(groupId);
        } else if (group.owner().equals(userId)) {
            group.info.put("ghost", group.members.get(0));
        }
        return true;
    }

    /** The photo answer (see below) of the group of that id. */
    JSONObject photosToUpdate(String groupId) throws Exception {
        return photosToUpdate(groups.get(groupId));
    }

    /** The user joins the group of that id, as the servers of events and teams put their people in. */
    void addMember(String groupId, String userId) throws Exception {
        addMembers(groups.get(groupId), new JSONArray().put(userId));
    }

    /** The answer that asks the app to draw the group photo again if the members' photos changed since it was last drawn. */
    private JSONObject photosToUpdate(Group group) throws Exception {
        JSONArray photos = new JSONArray();
        for (String id : group.members) {
            String photo = server.users.get(id).optString("photo");
            if (!photo.isEmpty() && photos.length() < 9) {
                photos.put(photo);
            }
        }
        boolean update = !photos.toString().equals(group.drawn);
        group.drawn = photos.toString();
        return AppServer.success().put("update", update).put("groupid", group.info.getString("groupid")).put("photos", photos);
    }

    private void addMembers(Group group, JSONArray userIds) throws Exception {
        for (int i = 0; i < userIds.length(); i++) {
            String id = userIds.getString(i);
            if (server.users.containsKey(id) && !group.members.contains(id)) {
                group.members.add(id);
            }
        }
    }

    private JSONObject updateGroupPhoto(AppServer.Request r) throws Exception {
        Group group = groups.get(r.body.getJSONObject("param").getString("groupid"));
        JSONArray uploads = r.body.optJSONArray("response");
        if (group == null || !group.members.contains(r.userId) || uploads == null || uploads.length() == 0) {
            return AppServer.fail("更新失败");
        }
        group.info.put("photo", uploads.getJSONObject(0).getString("url"));
        return AppServer.success();
    }

    /** The name and photo of each known group of the ids, as the conversation list reads them. */
    JSONArray records(JSONArray groupIds) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; groupIds != null && i < groupIds.length(); i++) {
            Group group = groups.get(groupIds.getString(i));
            if (group != null) {
                found.put(new JSONObject().put("groupid", groupIds.getString(i)).put("name", group.info.getString("name"))
                        .put("photo", group.info.getString("photo")));
            }
        }
        return found;
    }

    private JSONObject getGroupInfo(AppServer.Request r) throws Exception {
        Group group = groups.get(r.body.optString("group"));
        if (group == null) {
            return AppServer.fail("群聊不存在");
        }
        JSONObject info = new JSONObject(group.info.toString()).put("member_num", group.members.size())
                .put("is_save", group.savedBy.contains(r.userId));
        return AppServer.success().put("group", info).put("members", members(group, 0, group.members.size(), r.userId));
    }

    private JSONArray members(Group group, int from, int count, String viewerId) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = from; i < group.members.size() && i < from + count; i++) {
            list.put(server.record(server.users.get(group.members.get(i)), viewerId));
        }
        return list;
    }

    private JSONObject getGroupMembers(AppServer.Request r) throws Exception {
        Group group = groups.get(r.body.optString("group"));
        if (group == null) {
            return AppServer.fail("群聊不存在");
        }
        return AppServer.success().put("members", members(group, r.body.optInt("count", 0), PAGE, r.userId));
    }

    /** The group that the owner named in "groupid" may change, or null. */
    private Group ownedGroup(AppServer.Request r) {
        Group group = groups.get(r.body.optString("groupid"));
        return group != null && group.owner().equals(r.userId) ? group : null;
    }

    private JSONObject updateGroupName(AppServer.Request r) throws Exception {
        Group group = ownedGroup(r);
        String name = r.body.optString("name").trim();
        if (group == null) {
            return AppServer.fail("只有群主可以修改群名称");
        }
        if (name.isEmpty()) {
            return AppServer.fail("群名称不能为空");
        }
        group.info.put("name", name);
        return AppServer.success();
    }

    private JSONObject transferGroupHost(AppServer.Request r) throws Exception {
        Group group = ownedGroup(r);
        String host = r.body.optString("ghost");
        if (group == null) {
            return AppServer.fail("只有群主可以转让群主");
        }
        if (!group.members.contains(host)) {
            return AppServer.fail("新群主不在群中");
        }
        group.members.remove(host);
        group.members.add(0, host);
        group.info.put("ghost", host);
        return AppServer.success();
    }

    private JSONObject removeGroupMember(AppServer.Request r) throws Exception {
        Group group = ownedGroup(r);
        if (group == null) {
            return AppServer.fail("只有群主可以删除群成员");
        }
        JSONArray users = r.body.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (!users.getString(i).equals(group.owner())) {
                group.members.remove(users.getString(i));
            }
        }
        return photosToUpdate(group);
    }

    private JSONObject quiteGroup(AppServer.Request r) throws Exception {
        if (!removeMember(r.body.optString("groupid"), r.userId)) {
            return AppServer.fail("你不在该群中");
        }
        return AppServer.success();
    }

    private JSONObject saveGroupChat(AppServer.Request r, boolean save) throws Exception {
        Group group = groups.get(r.body.optString("groupid"));
        if (group == null || !group.members.contains(r.userId)) {
            return AppServer.fail("你不在该群中");
        }
        if (save) {
            group.savedBy.add(r.userId);
        } else {
            group.savedBy.remove(r.userId);
        }
        return AppServer.success();
    }

    // ------------------------------------------------------------------ joining a group

    private JSONObject inviteGroupMember(AppServer.Request r) throws Exception {
        Group group = groups.get(r.body.optString("groupid"));
        JSONArray userIds = r.body.optJSONArray("userids");
        if (group == null || !group.members.contains(r.userId)) {
            return AppServer.fail("你不在该群中");
        }
        if (userIds == null || userIds.length() == 0) {
            return AppServer.fail("请选择好友");
        }
        if (group.owner().equals(r.userId)) {
            addMembers(group, userIds);
            return photosToUpdate(group);
        }
        String id = server.nextId("s");
        groupApplies.put(id, new JSONObject().put("id", id).put("type", "invite").put("groupid", group.info.getString("groupid"))
                .put("byuser", r.userId).put("users", userIds).put("done", false));
        return AppServer.success().put("sureid", id);
    }

    private JSONObject applyGroupQrCode(AppServer.Request r) throws Exception {
        Group group = groups.get(r.body.optString("groupid"));
        if (group == null) {
            return AppServer.fail("群聊不存在");
        }
        if (group.members.contains(r.userId)) {
            return AppServer.fail("你已在该群中");
        }
        String id = server.nextId("s");
        groupApplies.put(id, new JSONObject().put("id", id).put("type", "qrcode").put("groupid", group.info.getString("groupid"))
                .put("user", r.userId).put("done", false));
        return AppServer.success().put("sureid", id);
    }

    /** The invitation or request of "id" if the requesting user owns its group, or null. */
    private JSONObject ownersApply(AppServer.Request r) {
        JSONObject apply = groupApplies.get(r.body.optString("id"));
        Group group = apply == null ? null : groups.get(apply.optString("groupid"));
        return group != null && group.owner().equals(r.userId) ? apply : null;
    }

    private JSONObject getGroupApplyMsg(AppServer.Request r) throws Exception {
        JSONObject apply = ownersApply(r);
        if (apply == null) {
            return AppServer.fail("只有群主可以确认");
        }
        JSONObject answer = AppServer.success().put("info", new JSONObject().put("type", apply.getString("type"))
                .put("done", apply.getBoolean("done")).put("groupid", apply.getString("groupid")));
        if ("qrcode".equals(apply.getString("type"))) {
            return answer.put("user", server.record(server.users.get(apply.getString("user")), r.userId));
        }
        JSONArray list = new JSONArray();
        JSONArray users = apply.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = server.users.get(users.getString(i));
            if (user != null) {
                list.put(server.record(user, r.userId));
            }
        }
        return answer.put("byuser", server.record(server.users.get(apply.getString("byuser")), r.userId)).put("list", list);
    }

    private JSONObject dealGroupApply(AppServer.Request r) throws Exception {
        JSONObject apply = ownersApply(r);
        if (apply == null) {
            return AppServer.fail("只有群主可以确认");
        }
        if (apply.getBoolean("done")) {
            return AppServer.fail("已确认");
        }
        apply.put("done", true);
        Group group = groups.get(apply.getString("groupid"));
        addMembers(group, "qrcode".equals(apply.getString("type")) ? new JSONArray().put(apply.getString("user")) : apply.getJSONArray("users"));
        return photosToUpdate(group);
    }

    // ------------------------------------------------------------------ team applications

    /** Whether an application of the user to the team named teamName waits for its host. */
    boolean waits(String teamName, String userId) throws Exception {
        return waiting(teamName, userId) != null;
    }

    /** The application of the user to the team named teamName that waits for its host, or null. */
    private JSONObject waiting(String teamName, String userId) throws Exception {
        for (JSONObject apply : teamApplies) {
            if (apply.getString("team").equals(teamName) && apply.getString("userid").equals(userId) && "wait".equals(apply.getString("state"))) {
                return apply;
            }
        }
        return null;
    }

    private JSONObject getTeamApplyList(AppServer.Request r) throws Exception {
        int from = r.body.optInt("count", 0);
        JSONArray list = new JSONArray();
        int index = 0;
        for (JSONObject apply : teamApplies) {
            if (apply.getString("host").equals(r.userId) && index++ >= from && list.length() < PAGE) {
                list.put(new JSONObject(apply.toString()).put("user", server.record(server.users.get(apply.getString("userid")), r.userId)));
            }
        }
        return AppServer.success().put("list", list);
    }

    private JSONObject opTeamApply(AppServer.Request r) throws Exception {
        String state = r.body.optString("state");
        for (JSONObject apply : teamApplies) {
            if (apply.getString("aid").equals(r.body.optString("aid")) && apply.getString("host").equals(r.userId)) {
                return answer(apply, state, r.body.optString("reject"));
            }
        }
        return AppServer.fail("申请不存在");
    }

    /** The host's answer to the application: 已同意 makes the applicant a member with the role chosen. */
    private JSONObject answer(JSONObject apply, String state, String reject) throws Exception {
        if (!"wait".equals(apply.getString("state"))) {
            return AppServer.fail("该申请已处理");
        }
        if (!"已同意".equals(state) && !"已拒绝".equals(state)) {
            return AppServer.fail("操作失败");
        }
        apply.put("state", state).put("reject", reject);
        if ("已同意".equals(state)) {
            server.teams.accept(apply.getString("team"), apply.getString("userid"), apply.getString("role"));
        }
        return AppServer.success();
    }
}
