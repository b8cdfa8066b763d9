/*
 * Part of the stand-in for the app's own server (see AppServer.java): the endpoints of the user's
 * own pages (t_04_mine): profile, qualification certification, ... They answer from what the app
 * posted and what the test's own calls on AppServer put in; a certification stays pending until
 * the test approves it.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The endpoints of the "mine" pages and their store. */
class MineEndpoints {
    private final AppServer server;
    /** A certification being filled in or waiting for review, by user id. */
    private final Map<String, JSONObject> pendingAuth = new HashMap<>();
    /** The feedback users sent: user id, text and picture URLs. */
    final JSONArray suggestions = new JSONArray();
    /** Each user's CV, by user id. */
    private final Map<String, JSONObject> records = new HashMap<>();
    /** The user who confirmed a web page's login code, by the code. */
    final Map<String, String> webLogins = new HashMap<>();
    /** The papers submitted on the events' paper website, oldest first. */
    private final List<JSONObject> papers = new ArrayList<>();
    /** The papers the organizers handed to experts to score: task id, paper id, expert, deadline, score. */
    private final List<JSONObject> tasks = new ArrayList<>();
    /** Each user's location as their phone last posted it (lat, lon), by user id. */
    private final Map<String, JSONObject> locations = new HashMap<>();

    private MineEndpoints(AppServer server) {
        this.server = server;
    }

    static MineEndpoints register(AppServer server) {
        MineEndpoints mine = new MineEndpoints(server);
        mine.registerProfile();
        mine.registerAuth();
        mine.registerQr();
        mine.registerRecord();
        mine.registerOrders();
        mine.registerMyEvents();
        mine.registerCheckIn();
        mine.registerTrips();
        mine.registerPapers();
        mine.registerTasks();
        mine.registerDispatch();
        server.authed("/v1/app/person/suggestions/submit", r -> {
            JSONArray pictures = new JSONArray();
            for (int i = 0; uploadedUrl(r.body, i) != null; i++) {
                pictures.put(uploadedUrl(r.body, i));
            }
            mine.suggestions.put(new JSONObject().put("userid", r.userId).put("content", r.body.getString("content"))
                    .put("pictures", pictures));
            return AppServer.success();
        });
        return mine;
    }

    // ------------------------------------------------------------------ profile

    private void registerProfile() {
        // The app posts its whole stored record; only the fields the user may edit are taken.
        server.authed("/v1/app/person/info/updateall", r -> {
            JSONObject user = server.users.get(r.userId);
            for (String field : new String[] {"nick", "sex", "job", "hospital_name", "department", "email"}) {
                if (r.body.has(field)) {
                    user.put(field, r.body.getString(field));
                }
            }
            return AppServer.success();
        });
        server.authed("/v1/app/person/avatar/update", r -> {
            String url = uploadedUrl(r.body, 0);
            if (url == null) {
                return AppServer.fail("上传失败");
            }
            server.users.get(r.userId).put("photo", url).put("photo_s", url);
            return AppServer.success();
        });
        server.authed("/v1/app/identity/list", r -> AppServer.success().put("identitys", AppServer.reference("jobs")));
        server.authed("/v1/app/department/list", r -> AppServer.success().put("department", AppServer.reference("departments")));
        server.authed("/v1/app/department_2/list", r -> {
            JSONArray list = new JSONArray();
            JSONArray all = AppServer.reference("departments2");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("parent_id").equals(r.body.optString("parent_id"))) {
                    list.put(all.getJSONObject(i));
                }
            }
            return AppServer.success().put("department", list);
        });
        server.authed("/v1/app/hospital/search", r -> {
            JSONArray list = new JSONArray();
            JSONArray all = AppServer.reference("hospitals");
            String key = r.body.optString("key");
            int skip = r.body.optInt("count");
            for (int i = 0; i < all.length() && list.length() < 20; i++) {
                if (all.getJSONObject(i).getString("value").contains(key) && skip-- <= 0) {
                    list.put(all.getJSONObject(i));
                }
            }
            return AppServer.success().put("hospitals", list);
        });
    }

    /** The URL of the index-th picture of an ImageUploader's report (the Qiniu answers), or null. */
    private static String uploadedUrl(JSONObject body, int index) {
        JSONArray response = body.optJSONArray("response");
        JSONObject item = response != null ? response.optJSONObject(index) : null;
        return item != null ? item.optString("url", null) : null;
    }

    // ------------------------------------------------------------------ certification

    private JSONObject pendingAuth(String userId) {
        JSONObject auth = pendingAuth.get(userId);
        if (auth == null) {
            auth = new JSONObject();
            pendingAuth.put(userId, auth);
        }
        return auth;
    }

    private void registerAuth() {
        server.authed("/v1/app/person/auth/update", r -> {
            JSONObject auth = pendingAuth(r.userId);
            for (String field : new String[] {"auth_job", "auth_title", "auth_type"}) {
                auth.put(field, r.body.optString(field));
            }
            return AppServer.success();
        });
        String[] photoPaths = {"/v1/app/person/authid/update", "/v1/app/person/authphoto/update", "/v1/app/person/authid2/update"};
        for (int i = 0; i < photoPaths.length; i++) {
            final String field = "photo" + (i + 1);
            server.authed(photoPaths[i], r -> {
                String url = uploadedUrl(r.body, 0);
                if (url == null) {
                    return AppServer.fail("上传失败");
                }
                pendingAuth(r.userId).put(field, url);
                return AppServer.success();
            });
        }
    }

    /**
     * The review of a user's certification: approved, the position and title become the user's and
     * the user is certified. Only an application with its position, title and three photos counts.
     */
    boolean reviewAuth(String userId, boolean approve) throws Exception {
        JSONObject auth = pendingAuth.get(userId);
        if (auth == null || !auth.has("photo1") || !auth.has("photo2") || !auth.has("photo3")
                || auth.optString("auth_job").isEmpty() || auth.optString("auth_title").isEmpty()) {
            return false;
        }
        pendingAuth.remove(userId);
        if (approve) {
            JSONObject user = server.users.get(userId);
            user.put("auth_job", auth.getString("auth_job")).put("auth_title", auth.getString("auth_title"))
                    .put("auth_type", auth.getString("auth_type")).put("is_auth", true).put("auth", true);
        }
        server.chat.sendCommand(userId, "update_userinfo");
        return true;
    }

    // ------------------------------------------------------------------ QR codes

    private void registerQr() {
        // A web page's login code that the phone scanned: confirmed, the page is logged in as the user.
        server.authed("/v1/app/qrcode/login", r -> {
            String qid = r.body.getString("qid");
            if (r.body.optBoolean("confirm")) {
                webLogins.put(qid, r.userId);
            } else {
                webLogins.remove(qid);
            }
            return AppServer.success();
        });
    }

    // ------------------------------------------------------------------ CV

    private void registerRecord() {
        server.authed("/v1/app/lvli/get", r -> {
            String userId = r.body.optString("userid", r.userId);
            JSONObject user = server.users.get(userId);
            if (user == null) {
                return AppServer.fail("用户不存在");
            }
            JSONObject record = records.get(userId);
            // The teams the user leads or joined, as the contacts list them.
            return server.teams.putFriendTeams(AppServer.success().put("info", record != null ? record : new JSONObject())
                    .put("user", server.record(user, r.userId)), userId);
        });
        // An award's pictures: those kept from before ("photos") and the new uploads ("response").
        server.authed("/v1/app/lvli/update", r -> {
            JSONObject record = new JSONObject(r.body.toString());
            JSONArray awards = record.optJSONArray("j_xiang");
            for (int i = 0; awards != null && i < awards.length(); i++) {
                JSONObject award = awards.getJSONObject(i);
                JSONArray photos = award.optJSONArray("photos");
                photos = photos != null ? photos : new JSONArray();
                for (int j = 0; j < 2 && uploadedUrl(award, j) != null; j++) {
                    photos.put(uploadedUrl(award, j));
                }
                award.remove("response");
                award.remove("uris");
                award.put("photos", photos);
            }
            records.put(r.userId, record);
            return AppServer.success();
        });
    }

    // ------------------------------------------------------------------ orders

    /** The order as its owner sees it: unpaid past its time, it has expired. */
    private static JSONObject shown(JSONObject order) throws Exception {
        JSONObject copy = new JSONObject(order.toString());
        copy.remove("userid");
        if ("待支付".equals(copy.getString("pay_state")) && copy.getLong("expire") <= System.currentTimeMillis()) {
            copy.put("pay_state", "已过期");
        }
        return copy;
    }

    private JSONObject order(String userId, String id) {
        for (JSONObject order : server.events.orders) {
            if (order.optString("id").equals(id) && order.optString("userid").equals(userId)) {
                return order;
            }
        }
        return null;
    }

    private void registerOrders() {
        // The user's orders grouped by event, ten events a page from the offset "count".
        server.authed("/v1/app/activity/order/list", r -> {
            Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
            List<JSONObject> newestFirst = new ArrayList<>(server.events.orders);
            java.util.Collections.reverse(newestFirst);
            for (JSONObject order : newestFirst) {
                if (order.getString("userid").equals(r.userId)) {
                    String aid = order.getString("aid");
                    if (!groups.containsKey(aid)) {
                        groups.put(aid, new JSONObject().put("aid", aid).put("title", server.eventTitle(aid))
                                .put("orders", new JSONArray()));
                    }
                    groups.get(aid).getJSONArray("orders").put(shown(order));
                }
            }
            int from = r.body.optInt("count");
            JSONArray list = new JSONArray();
            List<JSONObject> all = new ArrayList<>(groups.values());
            for (int i = from; i < all.size() && i < from + 10; i++) {
                list.put(all.get(i));
            }
            return AppServer.success().put("list", list).put("count", from + list.length());
        });
        server.authed("/v1/app/activity/order/cancel", r -> {
            JSONObject order = order(r.userId, r.body.optString("id"));
            if (order == null || !"待支付".equals(shown(order).getString("pay_state"))) {
                return AppServer.fail("订单不可取消");
            }
            order.put("pay_state", "已取消");
            return AppServer.success();
        });
        // The user's orders of one event and type.
        server.authed("/v1/app/activity/order/info", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject order : server.events.orders) {
                if (order.getString("userid").equals(r.userId) && order.getString("aid").equals(r.body.optString("aid"))
                        && order.getString("type").equals(r.body.optString("type"))) {
                    list.put(shown(order));
                }
            }
            return AppServer.success().put("list", list);
        });
    }

    // ------------------------------------------------------------------ my events

    private void registerMyEvents() {
        EventEndpoints e = server.events;
        // "id" picks the list: 1 the events the user published, 2 those they registered for, 3 those they collected.
        server.authed("/v1/app/activity/get", r -> {
            int list = r.body.optInt("id");
            JSONArray mine = new JSONArray();
            for (JSONObject event : e.events) {
                String id = event.getString("id");
                if (list == 1 ? event.getString("userid").equals(r.userId)
                        : list == 2 ? e.applicants(id).contains(r.userId) : e.collects.contains(r.userId + "/" + id)) {
                    mine.put(event);
                }
            }
            return AppServer.success().put("activitys", e.page(mine, r.body.optInt("count"), r.userId));
        });
        server.authed("/v1/app/activity/info/apply", r -> {
            JSONObject event = e.find(r.body.optString("id"));
            if (event == null) {
                return AppServer.fail("活动不存在");
            }
            JSONArray applys = new JSONArray();
            for (String userId : e.applicants(event.getString("id"))) {
                applys.put(new JSONObject().put("user", server.record(server.users.get(userId), r.userId)).put("signin", e.signins.containsKey(userId + "/" + event.getString("id"))));
            }
            return AppServer.success().put("user", server.record(server.users.get(event.getString("userid")), r.userId))
                    .put("applys", EventEndpoints.page(applys, r.body.optInt("count")));
        });
        server.authed("/v1/app/activity/info/collect", r -> {
            JSONArray collects = new JSONArray();
            for (String key : e.collects) {
                if (key.endsWith("/" + r.body.optString("id"))) {
                    String userId = key.substring(0, key.indexOf('/'));
                    collects.put(new JSONObject().put("user", server.record(server.users.get(userId), r.userId)));
                }
            }
            return AppServer.success().put("collects", EventEndpoints.page(collects, r.body.optInt("count")));
        });
    }

    // ------------------------------------------------------------------ checking attendees in

    private void registerCheckIn() {
        EventEndpoints e = server.events;
        // The events the user manages: those they published.
        server.authed("/v1/app/activity/manage/list", r -> {
            JSONArray managed = new JSONArray();
            for (JSONObject event : e.events) {
                if (event.getString("userid").equals(r.userId)) {
                    managed.put(new JSONObject().put("id", event.getString("id")).put("title", event.getString("title")));
                }
            }
            return AppServer.success().put("activitys", managed);
        });
        // The organizer scanned an attendee's card: "userid" is the attendee, "id" the event.
        server.authed("/v1/app/activity/signin", r -> {
            JSONObject event = e.find(r.body.optString("id"));
            if (event == null || !event.getString("userid").equals(r.userId)) {
                return AppServer.fail("只有发起人可以签到");
            }
            String key = r.body.optString("userid") + "/" + event.getString("id");
            if (!e.applicants(event.getString("id")).contains(r.body.optString("userid"))) {
                return AppServer.fail("该用户未报名此活动");
            }
            if (e.signins.containsKey(key)) {
                return AppServer.fail("该用户已签到");
            }
            e.signins.put(key, System.currentTimeMillis());
            return AppServer.success();
        });
        server.authed("/v1/app/activity/user/signin", r -> {
            JSONArray users = new JSONArray();
            for (Map.Entry<String, Long> signin : e.signins.entrySet()) {
                String[] key = signin.getKey().split("/");
                if (key[1].equals(r.body.optString("id"))) {
                    users.put(server.record(server.users.get(key[0]), r.userId).put("time", signin.getValue()));
                }
            }
            return AppServer.success().put("users", EventEndpoints.page(users, r.body.optInt("count")));
        });
    }

    // ------------------------------------------------------------------ my trips

    private void registerTrips() {
        EventEndpoints e = server.events;
        server.authed("/v1/app/user/trip/list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject trip : e.trips) {
                if (trip.getString("userid").equals(r.userId)) {
                    list.put(trip);
                }
            }
            return AppServer.success().put("list", list);
        });
        // An event's trips: the user's own, or all of them for its organizer.
        server.authed("/v1/app/user/trip/list/2", r -> {
            JSONObject event = e.find(r.body.optString("aid"));
            JSONArray list = new JSONArray();
            for (JSONObject trip : e.trips) {
                if (event != null && trip.getString("aid").equals(event.getString("id"))
                        && (trip.getString("userid").equals(r.userId) || event.getString("userid").equals(r.userId))) {
                    list.put(trip);
                }
            }
            return AppServer.success().put("list", list);
        });
        server.authed("/v1/app/user/trip/info", r -> {
            for (JSONObject trip : e.trips) {
                JSONObject event = e.find(trip.getString("aid"));
                if (trip.getInt("id") == r.body.optInt("id") && event != null && (trip.getString("userid").equals(r.userId)
                        || event.getString("userid").equals(r.userId))) {
                    return AppServer.success().put("info", trip).put("activity", event)
                            .put("waiter", trip.getJSONObject("waiter")).put("driver", trip.getJSONObject("driver"));
                }
            }
            return AppServer.fail("行程不存在");
        });
    }

    // ------------------------------------------------------------------ my papers

    /**
     * A paper the events' paper website took in from the user for the event: "title", "paper_title"
     * (its column, {"title"}), "abstracts" ({name, value}), "key_words", "file"/"file_name" and
     * "file2"/"file_name2"; "state" "审核中" (submitted) unless the website kept it as a draft ("未完成").
     */
    String submitPaper(String userId, String eventId, JSONObject paper) throws Exception {
        // What the website left out has its empty default.
        JSONObject stored = new JSONObject().put("state", "审核中")
                .put("author", new JSONObject().put("name", server.users.get(userId).getString("nick")))
                .put("abstracts", new JSONArray()).put("key_words", new JSONArray())
                .put("file", "").put("file_name", "").put("file2", "").put("file_name2", "");
        for (java.util.Iterator<String> keys = paper.keys(); keys.hasNext(); ) {
            String key = keys.next();
            stored.put(key, paper.get(key));
        }
        stored.put("id", server.nextId("p")).put("userid", userId).put("aid", eventId).put("a_title", server.eventTitle(eventId));
        papers.add(stored);
        return stored.getString("id");
    }

    private JSONObject paper(String id) {
        for (JSONObject paper : papers) {
            if (paper.optString("id").equals(id)) {
                return paper;
            }
        }
        return null;
    }

    /** The user's own paper of the request's "id", or null. */
    private JSONObject ownPaper(AppServer.Request r) {
        JSONObject paper = paper(r.body.optString("id"));
        return paper != null && paper.optString("userid").equals(r.userId) ? paper : null;
    }

    private void registerPapers() {
        server.authed("/v1/app/paper/my/list", r -> {
            JSONArray mine = new JSONArray();
            for (int i = papers.size() - 1; i >= 0; i--) {
                if (papers.get(i).getString("userid").equals(r.userId)) {
                    mine.put(papers.get(i));
                }
            }
            return AppServer.success().put("list", EventEndpoints.page(mine, r.body.optInt("count")));
        });
        server.authed("/v1/app/paper/info", r -> {
            JSONObject paper = ownPaper(r);
            return paper == null ? AppServer.fail("稿件不存在") : AppServer.success().put("paper", paper);
        });
        // A paper under review is withdrawn first; withdrawn, it is a draft again.
        server.authed("/v1/app/paper/repeal", r -> {
            JSONObject paper = ownPaper(r);
            if (paper == null || !"审核中".equals(paper.getString("state"))) {
                return AppServer.fail("稿件不在审核中");
            }
            paper.put("state", "未完成");
            return AppServer.success();
        });
        server.authed("/v1/app/paper/del", r -> {
            JSONObject paper = ownPaper(r);
            if (paper == null || "审核中".equals(paper.getString("state"))) {
                return AppServer.fail("审核中的稿件请先撤回");
            }
            papers.remove(paper);
            return AppServer.success();
        });
    }

    // ------------------------------------------------------------------ reviewing papers

    /** The organizers hand the paper to the expert to score by the deadline (epoch ms); returns the task's id. */
    String assignPaper(String expertId, String paperId, long expire) throws Exception {
        String id = server.nextId("j");
        tasks.add(new JSONObject().put("id", id).put("pid", paperId).put("userid", expertId).put("expire", expire).put("done", false));
        return id;
    }

    /** The task as its expert sees it: the paper's title and event, the deadline, and the score once given. */
    private JSONObject taskView(JSONObject task) throws Exception {
        JSONObject paper = paper(task.getString("pid"));
        JSONObject view = new JSONObject(task.toString()).put("title", paper.getString("title")).put("aid", paper.getString("aid"));
        view.remove("userid");
        return view;
    }

    /** The expert's task of the request's "id" whose paper is still kept, or null. */
    private JSONObject ownTask(AppServer.Request r) {
        for (JSONObject task : tasks) {
            if (task.optString("id").equals(r.body.optString("id")) && task.optString("userid").equals(r.userId)
                    && paper(task.optString("pid")) != null) {
                return task;
            }
        }
        return null;
    }

    /** The score rule (reference data): its parts with their items, each item's score still to be given, and the rule as a page. */
    private static JSONObject scoreRule() throws Exception {
        JSONArray parts = AppServer.reference("scoreRule");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            text.append("<h3>").append(part.getString("type")).append("（").append(part.getInt("score_all")).append("分）</h3>");
            JSONArray items = part.getJSONArray("ruleitems");
            for (int j = 0; j < items.length(); j++) {
                items.getJSONObject(j).put("score", "");
                text.append("<p>").append(items.getJSONObject(j).getString("name")).append("：")
                        .append(items.getJSONObject(j).getInt("score_all")).append("分</p>");
            }
        }
        return new JSONObject().put("text", text.toString()).put("items", parts);
    }

    private void registerTasks() {
        // "id" picks the list: 1 the tasks still to score, 2 those scored.
        server.authed("/v1/app/professor/job/list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject task : tasks) {
                if (task.getString("userid").equals(r.userId) && paper(task.getString("pid")) != null
                        && task.getBoolean("done") == (r.body.optInt("id") == 2)) {
                    list.put(taskView(task));
                }
            }
            return AppServer.success().put("list", EventEndpoints.page(list, r.body.optInt("count")));
        });
        server.authed("/v1/app/professor/job/info", r -> {
            JSONObject task = ownTask(r);
            return task == null ? AppServer.fail("任务不存在")
                    : AppServer.success().put("paper", paper(task.getString("pid"))).put("info", taskView(task));
        });
        server.authed("/v1/app/paper/score/rule/get", r -> AppServer.success().put("info", scoreRule()));
        // The scores of the rule's items ("items", as the rule came) and the comment ("suggest").
        server.authed("/v1/app/paper/score/submit", r -> {
            JSONObject task = ownTask(r);
            if (task == null || task.getBoolean("done") || task.getLong("expire") <= System.currentTimeMillis()) {
                return AppServer.fail("评审已截止");
            }
            JSONArray parts = r.body.getJSONArray("items");
            int total = 0;
            for (int i = 0; i < parts.length(); i++) {
                JSONArray items = parts.getJSONObject(i).getJSONArray("ruleitems");
                for (int j = 0; j < items.length(); j++) {
                    total += items.getJSONObject(j).getInt("score");
                }
            }
            task.put("done", true).put("items", parts).put("suggest", r.body.getString("suggest")).put("score", total);
            return AppServer.success();
        });
    }

    // ------------------------------------------------------------------ dispatch and locations

    /** The user's phone posts where it is, as BackgroundService's postLoc does. */
    void postLocation(String userId, double lat, double lon) throws Exception {
        locations.put(userId, new JSONObject().put("lat", lat).put("lon", lon));
    }

    /** The location the user's phone posted last ({lat, lon}), or an empty one. */
    private JSONObject location(String userId) throws Exception {
        return new JSONObject(locations.containsKey(userId) ? locations.get(userId).toString() : "{}");
    }

    /**
     * The people of the event's trips and registrations of the type: "guest" those the trips take,
     * "conferee" those registered, "driver" and "waiter" the trips' drivers and waiters; each with
     * name, mobile, state and where they are (a driver or waiter who has the app: where their
     * phone was last, else where the organizers last saw them).
     */
    private JSONArray people(JSONObject event, String type) throws Exception {
        EventEndpoints e = server.events;
        String aid = event.getString("id");
        JSONArray list = new JSONArray();
        if ("conferee".equals(type)) {
            for (String userId : e.applicants(aid)) {
                JSONObject user = server.users.get(userId);
                list.put(person(user.getString("nick"), user.getString("mobile"), location(userId))
                        .put("state", e.signins.containsKey(userId + "/" + aid) ? "已签到" : "未签到").put("tab", user.getString("hospital_name")));
            }
            return list;
        }
        java.util.Set<String> guests = new java.util.HashSet<>();
        for (JSONObject trip : e.trips) {
            JSONObject traveller = server.users.get(trip.getString("userid"));
            if (!trip.getString("aid").equals(aid) || ("guest".equals(type) && !guests.add(trip.getString("userid")))) {
                continue;
            }
            if ("guest".equals(type)) {
                list.put(person(traveller.getString("nick"), traveller.getString("mobile"), location(trip.getString("userid")))
                        .put("state", trip.getString("job_state")).put("hospital_name", traveller.getString("hospital_name"))
                        .put("job", traveller.getString("job")));
            } else if (!trip.getJSONObject(type).optString("name").isEmpty()) {
                JSONObject staff = trip.getJSONObject(type);
                String staffId = server.userIdOf(staff.getString("mobile"));
                JSONObject where = locations.containsKey(staffId) ? location(staffId)
                        : staff.optJSONObject("location") != null ? staff.getJSONObject("location") : new JSONObject();
                list.put(person(staff.getString("name"), staff.getString("mobile"), where).put("state", trip.getString("job_state"))
                        .put("tab", traveller.getString("nick") + " " + trip.optString("from") + "—" + trip.optString("to")));
            }
        }
        return list;
    }

    private static JSONObject person(String name, String mobile, JSONObject location) throws Exception {
        return new JSONObject().put("name", name).put("nick", name).put("mobile", mobile).put("location", location);
    }

    /** The user's own event of the request's "aid", or null. */
    private JSONObject ownEvent(AppServer.Request r) throws Exception {
        JSONObject event = server.events.find(r.body.optString("aid"));
        return event != null && event.getString("userid").equals(r.userId) ? event : null;
    }

    private void registerDispatch() {
        server.authed("/v1/app/user/loc/update", r -> {
            postLocation(r.userId, r.body.getDouble("lat"), r.body.getDouble("lon"));
            return AppServer.success();
        });
        // The events the user organizes that have trips, with whether they began or ended.
        server.authed("/v1/app/host/activity/list", r -> {
            JSONArray list = new JSONArray();
            long now = System.currentTimeMillis();
            for (JSONObject event : server.events.events) {
                boolean trips = false;
                for (JSONObject trip : server.events.trips) {
                    trips |= trip.getString("aid").equals(event.getString("id"));
                }
                if (trips && event.getString("userid").equals(r.userId)) {
                    list.put(new JSONObject().put("id", event.getString("id")).put("title", event.getString("title"))
                            .put("time", event.getLong("time_begin")).put("state", now < event.getLong("time_begin") ? "未开始"
                                    : now < event.getLong("time_end") ? "已开始" : "已结束"));
                }
            }
            return AppServer.success().put("activitys", EventEndpoints.page(list, r.body.optInt("count")));
        });
        server.authed("/v1/app/host/trip/list/each", r -> {
            JSONObject event = ownEvent(r);
            return event == null ? AppServer.fail("只有发起人可以调度") : AppServer.success().put("list", people(event, r.body.optString("type")));
        });
        server.authed("/v1/app/host/trip/map", r -> {
            JSONObject event = ownEvent(r);
            return event == null ? AppServer.fail("只有发起人可以调度") : AppServer.success().put("guests", people(event, "guest"))
                    .put("conferees", people(event, "conferee")).put("drivers", people(event, "driver")).put("waiters", people(event, "waiter"));
        });
    }
}
