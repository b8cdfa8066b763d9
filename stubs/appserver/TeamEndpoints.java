/*
 * Part of the app's server stand-in (see AppServer.java): teams, i.e. studios (工作站), academic
 * committees (学术委员会) and doctor groups (医生集团). A created team is kept in memory and stays
 * under review ("wait") until a test's own call, review(...), passes or rejects it; a studio's
 * authentication likewise waits for authorizeStudio(...). Members, roles and followers are what
 * the app posted; join applications wait in the host's inbox (GroupEndpoints). Whoever joins or
 * leaves the team joins or leaves the team's group chat with it.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The team endpoints of the server stand-in, and the test's calls that stand for the server's reviews. */
public class TeamEndpoints {
    static final String STUDIO = "工作站";
    static final String COMMITTEE = "学术委员会";
    static final String BLOC = "医生集团";
    private static final String[] KINDS = {STUDIO, COMMITTEE, BLOC};
    /** The getFriends keys of the teams a user hosts; with "_o", of those the user joined. */
    private static final String[] FRIEND_KEYS = {"work_studio", "work_committee", "work_group"};
    /** Posted fields that are not part of the team record. */
    private static final String[] NOT_STORED = {"logo_file", "response", "is_edit", "role_members", "id"};

    /** One team: its kind, its record as the app reads it, and who belongs to it. */
    private static class Team {
        String kind;
        JSONObject info = new JSONObject();
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> followers = new LinkedHashSet<>();
        /** Invitations of people not registered yet: the role by mobile number. */
        final Map<String, String> invitations = new HashMap<>();

        String id() {
            return info.optString("id");
        }

        String host() {
            return info.optString("host");
        }

        boolean approved() {
            return "done".equals(info.optString("state")) && info.optBoolean("is_pass");
        }
    }

    private final AppServer server;
    private final List<Team> teams = new ArrayList<>();

    TeamEndpoints(AppServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ the test's own calls

    /** The server's review of the team named groupName: passes or rejects it. */
    public void review(String groupName, boolean pass) throws Exception {
        synchronized (server) {
            named(groupName).info.put("state", "done").put("is_pass", pass);
        }
    }

    /** The server's answer to a studio's authentication application: the studio is authenticated. */
    public void authorizeStudio(String groupName) throws Exception {
        synchronized (server) {
            named(groupName).info.put("is_auth", true).put("auth_state", "done");
        }
    }

    /** A team as another phone creates it (its host's createStudio/Com/Bloc request); returns its id. */
    public String create(String hostId, String kind, JSONObject form) throws Exception {
        synchronized (server) {
            return save(null, kind, form, hostId).id();
        }
    }

    /** The user asks to join the team named groupName with the reason and role, as from the team's home on another phone. */
    public void apply(String groupName, String userId, String reason, String role) throws Exception {
        synchronized (server) {
            apply(named(groupName), userId, reason, role);
        }
    }

    /** The members of the team named groupName, or null when there is no such team. */
    public Set<String> members(String groupName) {
        synchronized (server) {
            for (Team team : teams) {
                if (team.info.optString("group_name").equals(groupName)) {
                    absorbInvitations(team);
                    return new LinkedHashSet<>(team.members);
                }
            }
            return null;
        }
    }

    private Team named(String groupName) {
        for (Team team : teams) {
            if (team.info.optString("group_name").equals(groupName)) {
                return team;
            }
        }
        throw new IllegalArgumentException("no team " + groupName);
    }

    // ------------------------------------------------------------------ what AppServer asks

    /** The applicant joins the team named groupName with the role chosen, as its host accepted the application (GroupEndpoints). */
    void accept(String groupName, String userId, String role) throws Exception {
        enroll(named(groupName), userId, role);
    }

    /** Whether the user hosts an approved team. */
    boolean hosts(String userId) {
        for (Team team : teams) {
            if (team.approved() && team.host().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** getFriends' team arrays: the teams the user hosts (in any review state), joined, and the count followed. */
    JSONObject putFriendTeams(JSONObject answer, String userId) throws Exception {
        int followed = 0;
        for (int k = 0; k < KINDS.length; k++) {
            JSONArray mine = new JSONArray();
            JSONArray joined = new JSONArray();
            for (Team team : teams) {
                if (team.kind.equals(KINDS[k]) && team.host().equals(userId)) {
                    mine.put(record(team));
                } else if (team.kind.equals(KINDS[k]) && team.approved() && member(team, userId)) {
                    joined.put(record(team));
                }
                if (team.kind.equals(KINDS[k]) && team.approved() && team.followers.contains(userId)) {
                    followed++;
                }
            }
            answer.put(FRIEND_KEYS[k], mine).put(FRIEND_KEYS[k] + "_o", joined);
        }
        return answer.put("followed_num", followed);
    }

    // ------------------------------------------------------------------ endpoints

    static void register(AppServer server) {
        TeamEndpoints t = server.teams;
        on(server, "/v1/app/role/get", r -> AppServer.success().put("list", rolesOf(r.body.optString("type"))));
        on(server, "/v1/app/team/name/can/use", r -> AppServer.success()
                .put("can_use", t.nameFree(r.body.optString("type"), r.body.optString("group_name"), r.userId)));
        String[] paths = {"workstudio", "workcommittee", "workgroup"};
        for (int k = 0; k < KINDS.length; k++) {
            final String kind = KINDS[k];
            AppServer.Endpoint submit = r -> t.submit(kind, r);
            on(server, "/v1/app/" + paths[k] + "/add", submit);
            on(server, "/v1/app/" + paths[k] + "/edit", submit);
            on(server, "/v1/app/" + paths[k] + "/update", submit);
        }
        on(server, "/v1/app/team/info", t::info);
        on(server, "/v1/app/team/members", r -> AppServer.success().put("members", t.memberList(t.team(r))));
        on(server, "/v1/app/team/role/list", r -> {
            JSONArray names = new JSONArray();
            JSONArray roles = t.team(r).info.getJSONArray("role_members");
            for (int i = 0; i < roles.length(); i++) {
                names.put(roles.getJSONObject(i).getString("name"));
            }
            return AppServer.success().put("list", names);
        });
        on(server, "/v1/app/team/follow", r -> {
            Team team = t.team(r);
            if (r.body.optBoolean("follow")) {
                team.followers.add(r.userId);
            } else {
                team.followers.remove(r.userId);
            }
            return AppServer.success();
        });
        on(server, "/v1/app/user/team/apply", r -> {
            Team team = t.team(r);
            if (t.member(team, r.userId)) {
                return AppServer.fail("您已是该团队成员");
            }
            t.apply(team, r.userId, r.body.optString("apply_info"), r.body.optString("role"));
            return AppServer.success();
        });
        on(server, "/v1/app/team/member/level", r -> {
            Team team = t.team(r);
            if (team.host().equals(r.userId)) {
                if (team.members.size() > 1) {
                    return AppServer.fail("请先指定接替者");
                }
                t.teams.remove(team);
            }
            t.leave(team, r.userId);
            return AppServer.success();
        });
        on(server, "/v1/app/team/host/level", r -> {
            Team team = t.team(r);
            String next = r.body.optString("new_host");
            if (!team.host().equals(r.userId) || next.equals(r.userId) || !team.members.contains(next)) {
                return AppServer.fail("无法转让");
            }
            team.info.put("host", next);
            t.leave(team, r.userId);
            return AppServer.success();
        });
        on(server, "/v1/app/team/dissolve", r -> {
            Team team = t.team(r);
            if (!team.host().equals(r.userId)) {
                return AppServer.fail("只有创建人可以解散");
            }
            t.teams.remove(team);
            return AppServer.success();
        });
        on(server, "/v1/app/team/job/edit", r -> {
            Team team = t.hosted(r);
            team.info.put("job_info", r.body.optString("job_info"));
            return AppServer.success();
        });
        on(server, "/v1/app/team/member/add", r -> {
            Team team = t.hosted(r);
            JSONArray ids = r.body.optJSONArray("userids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                t.admit(team, ids.getString(i));
            }
            return AppServer.success();
        });
        on(server, "/v1/app/team/member/delete", r -> {
            Team team = t.hosted(r);
            JSONArray ids = r.body.optJSONArray("userids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.getString(i).equals(team.host())) {
                    return AppServer.fail("不能删除创建人");
                }
                t.leave(team, ids.getString(i));
            }
            return AppServer.success();
        });
        on(server, "/v1/app/team/member/addone", r -> {
            Team team = t.hosted(r);
            String userId = server.userIdOf(r.body.optString("mobile"));
            if (userId == null) {
                return AppServer.fail("该用户还未注册").put("register", false);
            }
            t.enroll(team, userId, r.body.optString("role"));
            return AppServer.success();
        });
        on(server, "/v1/app/team/member/invite", r -> {
            t.hosted(r).invitations.put(r.body.optString("mobile"), r.body.optString("role"));
            return AppServer.success();
        });
        on(server, "/v1/app/team/members/contact/invite", r -> {
            Team team = t.hosted(r);
            JSONArray mobiles = r.body.optJSONArray("mobiles");
            for (int i = 0; mobiles != null && i < mobiles.length(); i++) {
                team.invitations.put(mobiles.getString(i), "");
            }
            t.absorbInvitations(team);
            return AppServer.success();
        });
        on(server, "/v1/app/workstudio/vip/set", r -> {
            Team team = t.hosted(r);
            JSONObject vip = r.body.getJSONObject("studio_vip");
            JSONArray companies = vip.optJSONArray("vip_company");
            for (int i = 0; companies != null && i < companies.length(); i++) {
                JSONObject company = companies.getJSONObject(i);
                JSONArray uploaded = company.optJSONArray("response");
                if (uploaded != null && uploaded.length() > 0) {
                    company.put("logo", uploaded.getJSONObject(0).optString("url"));
                }
                company.remove("response");
                company.remove("logo_file");
            }
            team.info.put("studio_vip", vip);
            return AppServer.success();
        });
        on(server, "/v1/app/workstudio/auth/apply", r -> {
            t.hosted(r).info.put("auth_state", "wait");
            return AppServer.success();
        });
        on(server, "/v1/app/contact/friend/other/list", r -> {
            String kind = r.body.optString("type");
            JSONArray list = new JSONArray();
            for (Team team : t.teams) {
                if (team.kind.equals(kind) && team.approved() && !team.host().equals(r.userId) && t.member(team, r.userId)) {
                    list.put(t.record(team));
                }
            }
            return AppServer.success().put(FRIEND_KEYS[java.util.Arrays.asList(KINDS).indexOf(kind)] + "_o", list);
        });
        on(server, "/v1/app/team/followed", r -> {
            JSONArray list = new JSONArray();
            for (Team team : t.teams) {
                if (team.kind.equals(r.body.optString("type")) && team.approved() && team.followers.contains(r.userId)) {
                    list.put(t.record(team));
                }
            }
            return AppServer.success().put("list", list);
        });
        on(server, "/v1/app/team/activity", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject event : server.events.events) {
                JSONObject team = event.optJSONObject("team");
                if (team != null && team.optString("id").equals(t.team(r).id())) {
                    list.put(event);
                }
            }
            return AppServer.success().put("activitys", list);
        });
        on(server, "/v1/app/team/square/list", r -> {
            JSONArray best = new JSONArray();
            for (Team team : t.square(r.body.optString("type"), "")) {
                if (team.info.getBoolean("is_auth")) {
                    best.put(t.record(team));
                }
            }
            return AppServer.success().put("best", best).put("jobs", t.page(t.recruiting(r.body.optString("type")), 0))
                    .put("list", t.page(t.square(r.body.optString("type"), ""), 0));
        });
        on(server, "/v1/app/team/square/more", r -> AppServer.success()
                .put("list", t.page(t.square(r.body.optString("type"), ""), r.body.optInt("count"))));
        on(server, "/v1/app/team/square/search", r -> AppServer.success()
                .put("list", t.page(t.square(r.body.optString("type"), r.body.optString("key")), r.body.optInt("count"))));
        on(server, "/v1/app/team/job/more", r -> AppServer.success()
                .put("jobs", t.page(t.recruiting(r.body.optString("type")), r.body.optInt("count"))));
    }

    /** The approved teams of the kind whose name holds the key, newest first, as the square lists them. */
    private List<Team> square(String kind, String key) {
        List<Team> found = new ArrayList<>();
        for (Team team : teams) {
            if (team.kind.equals(kind) && team.approved() && team.info.optString("group_name").contains(key)) {
                found.add(0, team);
            }
        }
        return found;
    }

    /** The approved teams of the kind that post a recruitment text. */
    private List<Team> recruiting(String kind) {
        List<Team> found = new ArrayList<>();
        for (Team team : square(kind, "")) {
            if (!team.info.optString("job_info").isEmpty()) {
                found.add(team);
            }
        }
        return found;
    }

    /** Ten records from the offset. */
    private JSONArray page(List<Team> found, int offset) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + 10; i++) {
            list.put(record(found.get(i)));
        }
        return list;
    }

    // ------------------------------------------------------------------ the store

    /** A create, edit or update of the kind: a posted id is a team of the user's own, else a new team. */
    private JSONObject submit(String kind, AppServer.Request r) throws Exception {
        Team team = null;
        if (!r.body.optString("id").isEmpty()) {
            team = hosted(r);
        }
        String name = groupName(kind, r.body);
        if (team == null || !team.approved()) {
            if (!nameFree(kind, name, r.userId)) {
                return AppServer.fail("名称重复");
            }
        }
        save(team, kind, r.body, r.userId);
        return AppServer.success();
    }

    /**
     * Stores a new team (team null) or the new form of one. A team not yet approved goes (back)
     * under review; an approved one keeps its name.
     */
    private Team save(Team team, String kind, JSONObject form, String hostId) throws Exception {
        if (team == null) {
            team = new Team();
            team.kind = kind;
            String id = server.nextId("t");
            team.info.put("id", id).put("host", hostId).put("logo", "")
                    .put("is_auth", false).put("auth_state", "").put("job_info", "").put("job_info_detail", "")
                    .put("studio_vip", new JSONObject().put("vip_member", new JSONArray()).put("vip_company", new JSONArray()));
            for (String field : new String[]{"name", "theme", "main_subject", "project", "major_project", "intr", "group_desc", "group_aim"}) {
                team.info.put(field, "");
            }
            teams.add(team);
        }
        boolean approved = team.approved();
        for (java.util.Iterator<String> keys = form.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!java.util.Arrays.asList(NOT_STORED).contains(key) && !key.equals("is_pass") && !key.equals("state")
                    && !key.equals("host") && !key.equals("is_auth") && !key.equals("auth_state") && !key.equals("group")) {
                team.info.put(key, form.get(key));
            }
        }
        JSONArray uploaded = form.optJSONArray("response");
        if (uploaded != null && uploaded.length() > 0) {
            team.info.put("logo", uploaded.getJSONObject(0).optString("url"));
        }
        if (!approved) {
            team.info.put("group_name", groupName(kind, form)).put("state", "wait").put("is_pass", false);
        }
        if (!team.info.has("group")) {
            // The team's group chat, which leads to the team's page.
            String group = server.groups.addGroup(hostId);
            server.groups.linkGroup(group, "", team.id(), team.info.getString("group_name"));
            team.info.put("group", group);
            admit(team, hostId);
        }
        JSONArray roles = form.optJSONArray("role_members");
        if (roles != null || !team.info.has("role_members")) {
            setRoles(team, roles != null ? roles : new JSONArray());
        }
        return team;
    }

    /** Keeps the roles with their people (nicks for the form), who join the team. */
    private void setRoles(Team team, JSONArray roles) throws Exception {
        JSONArray stored = new JSONArray();
        for (int i = 0; i < roles.length(); i++) {
            JSONObject role = roles.getJSONObject(i);
            JSONArray ids = role.optJSONArray("userids") != null ? role.getJSONArray("userids") : new JSONArray();
            JSONArray people = new JSONArray();
            for (int j = 0; j < ids.length(); j++) {
                JSONObject user = server.users.get(ids.getString(j));
                if (user != null) {
                    people.put(new JSONObject().put("userid", ids.getString(j)).put("nick", user.getString("nick")));
                    admit(team, ids.getString(j));
                }
            }
            stored.put(new JSONObject().put("name", role.optString("name")).put("userids", ids).put("members", people));
        }
        team.info.put("role_members", stored);
    }

    /** The name the app previews: studio theme + name, committee name + subject + project, group name + subject. */
    private static String groupName(String kind, JSONObject form) {
        String name = form.optString("name");
        if (STUDIO.equals(kind)) {
            return form.optString("theme") + name + STUDIO;
        } else if (COMMITTEE.equals(kind)) {
            return name + form.optString("main_subject") + form.optString("project") + COMMITTEE;
        }
        return name + form.optString("main_subject") + BLOC;
    }

    /** A name is free unless a team of the kind holds it, other than the user's own team under review or rejected. */
    private boolean nameFree(String kind, String groupName, String userId) {
        for (Team team : teams) {
            if (team.kind.equals(kind) && team.info.optString("group_name").equals(groupName)
                    && (team.approved() || !team.host().equals(userId))) {
                return false;
            }
        }
        return true;
    }

    private JSONObject info(AppServer.Request r) throws Exception {
        Team team = team(r);
        JSONArray members = new JSONArray();
        for (String id : team.members) {
            members.put(server.record(server.users.get(id), r.userId));
        }
        return AppServer.success().put("info", record(team)).put("members", members).put("num", team.members.size())
                .put("is_follow", team.followers.contains(r.userId)).put("is_member", member(team, r.userId))
                .put("is_apply", !member(team, r.userId) && server.groups.waits(team.info.getString("group_name"), r.userId));
    }

    /** The members as the member list shows them: each with its role names, the host first as "创建人". */
    private JSONArray memberList(Team team) throws Exception {
        absorbInvitations(team);
        JSONArray list = new JSONArray();
        List<String> ids = new ArrayList<>(team.members);
        ids.remove(team.host());
        ids.add(0, team.host());
        for (String id : ids) {
            JSONArray roleNames = new JSONArray();
            if (id.equals(team.host())) {
                roleNames.put("创建人");
            }
            JSONArray roles = team.info.getJSONArray("role_members");
            for (int i = 0; i < roles.length(); i++) {
                if (roles.getJSONObject(i).getJSONArray("userids").toString().contains("\"" + id + "\"")) {
                    roleNames.put(roles.getJSONObject(i).getString("name"));
                }
            }
            list.put(server.record(server.users.get(id), team.host()).put("role_names", roleNames));
        }
        return list;
    }

    private JSONObject record(Team team) throws Exception {
        return new JSONObject(team.info.toString());
    }

    /** The application waits in the host's inbox of team applications (GroupEndpoints) until the host answers it. */
    private void apply(Team team, String userId, String reason, String role) throws Exception {
        server.groups.addTeamApply(team.host(), userId, team.info.getString("group_name"), reason, role);
    }

    private boolean member(Team team, String userId) {
        absorbInvitations(team);
        return team.members.contains(userId);
    }

    /** The user joins the team and its group chat. */
    private void admit(Team team, String userId) throws Exception {
        team.members.add(userId);
        server.groups.addMember(team.info.getString("group"), userId);
    }

    /** The user joins with the role, if the team has a role of that name. */
    private void enroll(Team team, String userId, String role) throws Exception {
        admit(team, userId);
        JSONArray roles = team.info.getJSONArray("role_members");
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).getString("name").equals(role)) {
                roles.getJSONObject(i).getJSONArray("userids").put(userId);
                roles.getJSONObject(i).getJSONArray("members").put(new JSONObject().put("userid", userId)
                        .put("nick", server.users.get(userId).getString("nick")));
            }
        }
    }

    /** Invited people who have registered since become members. */
    private void absorbInvitations(Team team) {
        try {
            for (String mobile : new ArrayList<>(team.invitations.keySet())) {
                String userId = server.userIdOf(mobile);
                if (userId != null) {
                    enroll(team, userId, team.invitations.remove(mobile));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the team, its group chat and its roles. */
    private void leave(Team team, String userId) throws Exception {
        team.members.remove(userId);
        server.groups.removeMember(team.info.getString("group"), userId);
        JSONArray roles = team.info.getJSONArray("role_members");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < roles.length(); i++) {
            JSONObject role = roles.getJSONObject(i);
            JSONArray ids = new JSONArray();
            for (int j = 0; j < role.getJSONArray("userids").length(); j++) {
                if (!role.getJSONArray("userids").getString(j).equals(userId)) {
                    ids.put(role.getJSONArray("userids").getString(j));
                }
            }
            kept.put(new JSONObject().put("name", role.getString("name")).put("userids", ids));
        }
        setRoles(team, kept);
    }

    /** The team the request names by "id"; a missing team ends the request with a failure. */
    private Team team(AppServer.Request r) throws Exception {
        for (Team team : teams) {
            if (team.id().equals(r.body.optString("id"))) {
                return team;
            }
        }
        throw new Failure(AppServer.fail("团队不存在"));
    }

    /** The team the request names, which the requesting user must host. */
    private Team hosted(AppServer.Request r) throws Exception {
        Team team = team(r);
        if (!team.host().equals(r.userId)) {
            throw new Failure(AppServer.fail("只有创建人可以操作"));
        }
        return team;
    }

    /** The roles a team of the kind offers when it is created, from reference.json. */
    private static JSONArray rolesOf(String kind) throws Exception {
        JSONArray all = AppServer.reference("teamRoles");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("type").equals(kind)) {
                list.put(new JSONObject().put("name", all.getJSONObject(i).getString("name")));
            }
        }
        return list;
    }

    /** A failure answer thrown from deep inside an endpoint. */
    static class Failure extends Exception {
        final JSONObject answer;

        Failure(JSONObject answer) {
            super(answer.optString("toast"));
            this.answer = answer;
        }
    }

    /** Registers an endpoint whose Failure becomes its answer. */
    private static void on(AppServer server, String path, AppServer.Endpoint endpoint) {
        server.authed(path, r -> {
            try {
                return endpoint.handle(r);
            } catch (Failure failure) {
                return failure.answer;
            }
        });
    }
}
