/*
 * Part of the server stand-in (see AppServer.java): events (t_03_activity) with their banners,
 * types, tickets, hotels, message boards, templates and orders, and the payment endpoints that
 * create a paid order's Alipay or WeChat request. What the organizer's web back end holds (tickets,
 * hotel rooms, banners) comes in through the test's own calls below. An order is paid only by the
 * test's own call to pay (a payment service's notice); Alipay and WeChat Pay answer unpaid here.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Events, their registrations, hotels and templates, and orders. */
public class EventEndpoints {
    /** An unpaid order may be paid for this long after it was made, unless its event sets its own "pay_time". */
    static final long PAY_TIME = 30 * 60 * 1000L;
    /** The end time of an event whose end is still open ("待定"). */
    static final long OPEN_END = 9000000000000L;

    private final AppServer server;
    final List<JSONObject> events = new ArrayList<>();
    final List<JSONObject> banners = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> templates = new ArrayList<>();
    final List<JSONObject> comments = new ArrayList<>();
    /** Collected events, by "userId/eventId". */
    final Set<String> collects = new HashSet<>();
    /** The trips the organizers arranged for attendees, with their waiter and driver. */
    final List<JSONObject> trips = new ArrayList<>();
    /** When each attendee was checked in, by "userId/eventId", in check-in order. */
    final java.util.Map<String, Long> signins = new java.util.LinkedHashMap<>();
    private int nextNumber = 1;

    EventEndpoints(AppServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ the test's own calls

    /** Stores an event as the organizer's web back end would; returns its id. */
    public String addEvent(JSONObject event) throws Exception {
        synchronized (server) {
            return store(event, event.optString("userid"));
        }
    }

    /** Sets, as the organizer's back end would, how long an order for the event may wait for payment. */
    public void setPayTime(String eventId, long millis) throws Exception {
        synchronized (server) {
            find(eventId).put("pay_time", millis);
        }
    }

    /** The user collects the event, as their phone's collect button would. */
    public void collect(String userId, String eventId) {
        synchronized (server) {
            collects.add(userId + "/" + eventId);
        }
    }

    /**
     * Arranges, as the organizer's back end would, a trip of the user to the event: "from", "to",
     * "time", "trip_type", "flight", and a "waiter" and "driver" with name, mobile and location
     * (lat, lon). Returns the trip's id.
     */
    public int addTrip(String userId, String eventId, JSONObject trip) throws Exception {
        synchronized (server) {
            int id = nextNumber++;
            JSONObject stored = new JSONObject(trip.toString()).put("id", id).put("userid", userId).put("aid", eventId)
                    .put("title", event(eventId).getString("title"));
            String[] texts = {"job_state", "未出发", "destination", event(eventId).getString("address"), "remind", ""};
            for (int i = 0; i < texts.length; i += 2) {
                if (!stored.has(texts[i])) {
                    stored.put(texts[i], texts[i + 1]);
                }
            }
            for (String person : new String[] {"waiter", "driver"}) {
                if (!stored.has(person)) {
                    stored.put(person, new JSONObject().put("name", "").put("mobile", "").put("location", new JSONObject()));
                }
            }
            trips.add(stored);
            return id;
        }
    }

    /** Adds a ticket to an event; returns the ticket's id. */
    public int addTicket(String eventId, String name, double price) throws Exception {
        synchronized (server) {
            int id = nextNumber++;
            event(eventId).getJSONArray("tickets").put(new JSONObject().put("id", id).put("name", name).put("price", price));
            return id;
        }
    }

    /** Adds a hotel with one kind of room to an event; returns the room's id. */
    public int addHotel(String eventId, String hotel, String room, double price, int rooms, long begin, long end) throws Exception {
        synchronized (server) {
            int roomId = nextNumber++;
            event(eventId).getJSONArray("hotel").put(new JSONObject().put("id", nextNumber++).put("name", hotel)
                    .put("photo", "").put("address", event(eventId).getString("address"))
                    .put("rooms", new JSONArray().put(new JSONObject().put("id", roomId).put("name", room).put("price", price)
                            .put("time_begin", begin).put("time_end", end).put("num_last", rooms))));
            return roomId;
        }
    }

    /** Adds a banner to the events tab: type "活动" opens the event whose id is its url, "链接" a web page. */
    public void addBanner(String photo, String type, String title, String url) throws Exception {
        synchronized (server) {
            banners.add(new JSONObject().put("photo", photo).put("type", type).put("title", title).put("url", url));
        }
    }

    /** An order as the server holds it, or null. */
    public JSONObject order(String orderId) throws Exception {
        synchronized (server) {
            for (JSONObject order : orders) {
                if (order.getString("id").equals(orderId)) {
                    return new JSONObject(order.toString());
                }
            }
            return null;
        }
    }

    /** The templates a user made. */
    public List<JSONObject> templatesOf(String userId) throws Exception {
        synchronized (server) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject template : templates) {
                if (template.getString("userid").equals(userId)) {
                    list.add(new JSONObject(template.toString()));
                }
            }
            return list;
        }
    }

    /** A payment service's notice that the order is paid: the registration or booking then counts. */
    public void pay(String orderId) throws Exception {
        synchronized (server) {
            for (JSONObject order : orders) {
                if (order.getString("id").equals(orderId)) {
                    order.put("pay_state", "已支付");
                    joinGroup(order);
                }
            }
        }
    }

    // ------------------------------------------------------------------ endpoints

    static void register(AppServer server) {
        EventEndpoints e = server.events;
        server.authed("/v1/app/activity/type/list", r -> AppServer.success().put("list", AppServer.reference("activityTypes")));
        server.authed("/v1/app/activity/index", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject event : e.events) {
                if (!event.optBoolean("privacy") || event.getString("userid").equals(r.userId)) {
                    list.put(event);
                }
            }
            return AppServer.success().put("activitys", e.page(list, r.body.optInt("count"), r.userId))
                    .put("banners", new JSONArray(e.banners));
        });
        server.authed("/v1/app/activity/search", r -> {
            String key = r.body.optString("key");
            JSONArray list = new JSONArray();
            for (JSONObject event : e.events) {
                if (!key.isEmpty() && !event.optBoolean("privacy") && (event.getString("title").contains(key)
                        || event.getString("organizer").contains(key) || event.getString("location").contains(key))) {
                    list.put(event);
                }
            }
            return AppServer.success().put("activitys", e.page(list, r.body.optInt("count"), r.userId));
        });
        server.authed("/v1/app/activity/info", r -> {
            JSONObject event = e.find(r.body.optString("id"));
            if (event == null) {
                return AppServer.fail("活动不存在");
            }
            JSONArray members = new JSONArray();
            for (String userId : e.applicants(event.getString("id"))) {
                members.put(server.record(server.users.get(userId), r.userId));
            }
            return AppServer.success().put("activity", e.view(event, r.userId)).put("members", members)
                    .put("hotel", event.getJSONArray("hotel"));
        });
        server.authed("/v1/app/activity/collect", r -> {
            String key = r.userId + "/" + r.body.optString("id");
            if (r.body.optBoolean("type")) {
                e.collects.add(key);
            } else {
                e.collects.remove(key);
            }
            return AppServer.success();
        });
        server.authed("/v1/app/activity/del", r -> {
            JSONObject event = e.find(r.body.optString("id"));
            if (event == null || !event.getString("userid").equals(r.userId)) {
                return AppServer.fail("只有发起人可以删除活动");
            }
            e.events.remove(event);
            return AppServer.success();
        });
        server.authed("/v1/app/activity/add", r -> {
            if (!server.users.get(r.userId).optBoolean("is_auth")) {
                return AppServer.fail("资质认证通过后才能发布活动");
            }
            JSONObject event = e.fromPost(r, new JSONObject());
            String id = e.store(event, r.userId);
            return server.groups.photosToUpdate(event.getString("group")).put("id", id);
        });
        server.authed("/v1/app/activity/update", r -> {
            JSONObject event = e.find(r.body.optString("id"));
            if (event == null || !event.getString("userid").equals(r.userId)) {
                return AppServer.fail("只有发起人可以修改活动");
            }
            e.fromPost(r, event);
            return server.groups.photosToUpdate(event.getString("group"));
        });
        server.authed("/v1/app/activity/comment/list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject comment : e.comments) {
                if (comment.getString("aid").equals(r.body.optString("aid"))) {
                    list.put(new JSONObject(comment.toString())
                            .put("user", server.record(server.users.get(comment.getString("userid")), r.userId)));
                }
            }
            return AppServer.success().put("list", page(list, r.body.optInt("count")));
        });
        server.authed("/v1/app/activity/comment/add", r -> {
            String aid = r.body.optString("aid");
            if (e.find(aid) == null || !e.applicants(aid).contains(r.userId)) {
                return AppServer.fail("报名后才能留言");
            }
            e.comments.add(0, new JSONObject().put("aid", aid).put("userid", r.userId)
                    .put("content", r.body.optString("content")).put("time", System.currentTimeMillis()));
            return AppServer.success();
        });
        server.authed("/v1/app/template/add", r -> {
            JSONObject event = e.find(r.body.optString("aid"));
            if (event == null || !event.getString("userid").equals(r.userId)) {
                return AppServer.fail("只有发起人可以设为模版");
            }
            JSONObject template = new JSONObject();
            for (String key : new String[]{"title", "type", "scale", "invite", "photo", "intr"}) {
                template.put(key, event.get(key));
            }
            e.templates.add(0, template.put("id", server.nextId("t")).put("userid", r.userId));
            return AppServer.success();
        });
        server.authed("/v1/app/template/list", r -> {
            boolean self = "self".equals(r.body.optString("type"));
            JSONArray list = new JSONArray();
            for (JSONObject template : e.templates) {
                if (!self || template.getString("userid").equals(r.userId)) {
                    list.put(template);
                }
            }
            return AppServer.success().put("list", page(list, r.body.optInt("count")));
        });
        server.authed("/v1/app/template/search", r -> {
            String key = r.body.optString("key");
            JSONArray list = new JSONArray();
            for (JSONObject template : e.templates) {
                if (!key.isEmpty() && template.getString("title").contains(key)) {
                    list.put(template);
                }
            }
            return AppServer.success().put("list", page(list, r.body.optInt("count")));
        });
        server.authed("/v1/app/ticket/list", r -> {
            JSONObject event = e.find(r.body.optString("aid"));
            return event == null ? AppServer.fail("活动不存在") : AppServer.success().put("list", event.getJSONArray("tickets"));
        });
        server.authed("/v1/app/hotel/list", r -> {
            JSONObject event = e.find(r.body.optString("aid"));
            return event == null ? AppServer.fail("活动不存在") : AppServer.success().put("list", event.getJSONArray("hotel"));
        });
        server.authed("/v1/app/activity/contacts", r -> {
            // The people the user registered before, each once (by mobile), latest first.
            JSONArray list = new JSONArray();
            Set<String> mobiles = new HashSet<>();
            for (int i = e.orders.size() - 1; i >= 0; i--) {
                JSONObject order = e.orders.get(i);
                JSONArray infos = order.optJSONArray("apply_infos");
                for (int j = 0; order.getString("userid").equals(r.userId) && infos != null && j < infos.length(); j++) {
                    JSONObject info = infos.getJSONObject(j);
                    if (mobiles.add(info.getString("mobile"))) {
                        String userId = server.userIdOf(info.getString("mobile"));
                        list.put(new JSONObject(info.toString()).put("userid", userId != null ? userId : ""));
                    }
                }
            }
            return AppServer.success().put("list", page(list, r.body.optInt("count")));
        });
        server.authed("/v1/app/activity/order/apply", r -> {
            JSONObject event = e.find(r.body.optString("aid"));
            JSONArray infos = r.body.optJSONArray("apply_infos");
            if (event == null || infos == null || infos.length() == 0) {
                return AppServer.fail("报名信息不全");
            }
            double total = 0;
            for (int i = 0; i < infos.length(); i++) {
                JSONObject ticket = e.ticket(event, infos.getJSONObject(i).optInt("ticket_id"));
                if (ticket == null) {
                    return AppServer.fail("票种不存在");
                }
                total += ticket.getDouble("price");
            }
            JSONObject order = e.order(r, event, "apply", total).put("apply_infos", infos);
            return AppServer.success().put("order", order);
        });
        server.authed("/v1/app/activity/order/hotel", r -> {
            JSONObject event = e.find(r.body.optString("aid"));
            JSONObject info = r.body.optJSONObject("hotel_info");
            JSONObject room = event == null || info == null ? null : e.room(event, info.optInt("room_id"));
            if (room == null) {
                return AppServer.fail("房间不存在");
            }
            int num = info.optInt("num");
            if (num < 1 || num > room.getInt("num_last")) {
                return AppServer.fail("房间数量不足");
            }
            long nights = (info.getLong("time_end") - info.getLong("time_begin")) / (24 * 3600 * 1000L);
            if (nights < 1) {
                return AppServer.fail("入住日期错误");
            }
            room.put("num_last", room.getInt("num_last") - num);
            JSONObject order = e.order(r, event, "hotel", room.getDouble("price") * num * nights).put("hotel_info", info);
            return AppServer.success().put("order", order);
        });
        server.authed("/v1/app/alipay/create", r -> {
            JSONObject order = e.unpaid(r);
            if (order == null) {
                return AppServer.fail("订单不能支付");
            }
            // A real order string for the Alipay SDK carries the merchant's app data and a
            // signature. This one holds only the order id and the amount, with no signature.
            return AppServer.success().put("order_info", "out_trade_no=" + order.getString("id") + "&total_fee=" + order.getDouble("total_fee"));
        });
        server.authed("/v1/app/wechat/create", r -> {
            JSONObject order = e.unpaid(r);
            if (order == null) {
                return AppServer.fail("订单不能支付");
            }
            // A real server takes the prepay id from WeChat Pay's unified order and signs these
            // fields with the merchant's key. Here the prepay id is only "wx" and the order id,
            // and the merchant id and sign are fixed texts, so no real payment can be made with
            // them.
            return AppServer.success().put("result", new JSONObject().put("mch_id", "stand-in").put("prepayid", "wx" + order.getString("id"))
                    .put("package", "Sign=WXPay").put("noncestr", server.nextId("n")).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", "unsigned"));
        });
    }

    // ------------------------------------------------------------------ helpers

    private String store(JSONObject event, String userId) throws Exception {
        JSONObject user = server.users.get(userId);
        String id = server.nextId("a");
        String[] texts = {"title", "", "photo", "", "intr", "", "location", "", "address", "", "details", "",
                "organizer", user != null ? user.getString("nick") : "", "contact", user != null ? user.getString("nick") : "",
                "mobile", user != null ? user.getString("mobile") : "", "type", "", "scale", ""};
        for (int i = 0; i < texts.length; i += 2) {
            if (!event.has(texts[i])) {
                event.put(texts[i], texts[i + 1]);
            }
        }
        for (String key : new String[]{"schedules2", "guest_members", "labels", "invite", "tickets", "hotel"}) {
            if (!event.has(key)) {
                event.put(key, new JSONArray());
            }
        }
        if (!event.has("time_begin")) {
            event.put("time_begin", System.currentTimeMillis());
        }
        if (!event.has("time_end")) {
            event.put("time_end", OPEN_END);
        }
        if (!event.has("time_apply")) {
            event.put("time_apply", event.getLong("time_end"));
        }
        if (!event.has("location_")) {
            event.put("location_", new JSONObject().put("lat", 0).put("lon", 0));
        }
        // The event's group chat, which leads to the event and lists its sign-ups.
        String group = server.groups.addGroup(userId);
        server.groups.linkGroup(group, id, "", "");
        event.put("id", id).put("userid", userId).put("group", group).put("limit_num", event.optInt("limit_num"))
                .put("is_paper", event.optBoolean("is_paper")).put("webedit", event.optBoolean("webedit"));
        events.add(0, event);
        return id;
    }

    /** Copies what the create and edit screens post onto the event. */
    private JSONObject fromPost(AppServer.Request r, JSONObject event) throws Exception {
        for (java.util.Iterator<String> keys = r.body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("id") && !key.equals("userid") && !key.equals("response")) {
                event.put(key, r.body.get(key));
            }
        }
        JSONArray uploads = r.body.optJSONArray("response");
        if (uploads != null && uploads.length() > 0) {
            event.put("photo", server.getUrl() + "/files/" + uploads.getJSONObject(0).getString("key"));
        }
        return event;
    }

    JSONObject find(String id) throws Exception {
        for (JSONObject event : events) {
            if (event.getString("id").equals(id)) {
                return event;
            }
        }
        return null;
    }

    private JSONObject event(String id) throws Exception {
        JSONObject event = find(id);
        if (event == null) {
            throw new IllegalArgumentException("no event " + id);
        }
        return event;
    }

    /** An event as the viewer sees it: whether they registered or collected it, and its counts. */
    private JSONObject view(JSONObject event, String viewerId) throws Exception {
        String id = event.getString("id");
        int collected = 0;
        for (String key : collects) {
            if (key.endsWith("/" + id)) {
                collected++;
            }
        }
        JSONObject view = new JSONObject(event.toString());
        view.remove("tickets");
        view.remove("hotel");
        return view.put("is_apply", applicants(id).contains(viewerId)).put("is_collect", collects.contains(viewerId + "/" + id))
                .put("apply_num", applicants(id).size()).put("collect_num", collected).put("signin_num", signed(id));
    }

    JSONArray page(JSONArray events, int count, String viewerId) throws Exception {
        JSONArray page = page(events, count);
        for (int i = 0; i < page.length(); i++) {
            page.put(i, view(page.getJSONObject(i), viewerId));
        }
        return page;
    }

    /** Ten items from the offset count. */
    static JSONArray page(JSONArray list, int count) throws Exception {
        JSONArray page = new JSONArray();
        for (int i = count; i < list.length() && i < count + 10; i++) {
            page.put(list.get(i));
        }
        return page;
    }

    /** How many attendees were checked in at the event. */
    int signed(String eventId) {
        int signed = 0;
        for (String key : signins.keySet()) {
            if (key.endsWith("/" + eventId)) {
                signed++;
            }
        }
        return signed;
    }

    /** The users whose registration for the event counts: free, or paid. */
    Set<String> applicants(String eventId) throws Exception {
        Set<String> users = new java.util.LinkedHashSet<>();
        for (JSONObject order : orders) {
            if (order.getString("aid").equals(eventId) && "apply".equals(order.getString("type"))
                    && "已支付".equals(order.getString("pay_state"))) {
                users.add(order.getString("userid"));
            }
        }
        return users;
    }

    private JSONObject ticket(JSONObject event, int id) throws Exception {
        JSONArray tickets = event.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            if (tickets.getJSONObject(i).getInt("id") == id) {
                return tickets.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject room(JSONObject event, int id) throws Exception {
        JSONArray hotels = event.getJSONArray("hotel");
        for (int i = 0; i < hotels.length(); i++) {
            JSONArray rooms = hotels.getJSONObject(i).getJSONArray("rooms");
            for (int j = 0; j < rooms.length(); j++) {
                if (rooms.getJSONObject(j).getInt("id") == id) {
                    return rooms.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** A new order of the user for the event; one with nothing to pay counts as paid at once. */
    private JSONObject order(AppServer.Request r, JSONObject event, String type, double total) throws Exception {
        long now = System.currentTimeMillis();
        JSONObject order = new JSONObject().put("id", server.nextId("o")).put("aid", r.body.getString("aid"))
                .put("userid", r.userId).put("type", type).put("total_fee", total).put("time", now)
                .put("expire", now + event.optLong("pay_time", PAY_TIME))
                .put("pay_state", total == 0 ? "已支付" : "待支付").put("bill", r.body.optBoolean("bill"));
        if (r.body.has("bill_info")) {
            order.put("bill_info", r.body.getJSONObject("bill_info"));
        }
        orders.add(order);
        if (total == 0) {
            joinGroup(order);
        }
        return order;
    }

    /** A registration that counts puts the attendee in the event's group chat, which lists the event's members. */
    private void joinGroup(JSONObject order) throws Exception {
        JSONObject event = find(order.getString("aid"));
        if ("apply".equals(order.getString("type")) && event != null) {
            server.groups.addMember(event.getString("group"), order.getString("userid"));
        }
    }

    /** The user's order of the request's "order_id" while it waits for payment, or null. */
    private JSONObject unpaid(AppServer.Request r) throws Exception {
        for (JSONObject order : orders) {
            if (order.getString("id").equals(r.body.optString("order_id")) && order.getString("userid").equals(r.userId)
                    && "待支付".equals(order.getString("pay_state")) && System.currentTimeMillis() < order.getLong("expire")) {
                return order;
            }
        }
        return null;
    }
}
