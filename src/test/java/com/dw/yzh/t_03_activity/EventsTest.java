/*
 * Robolectric tests of the events area as a user moves through it, and the helpers that
 * EventRulesTest imports as well. The helpers build server-side events, log a user in to the
 * events tab, find list items by scrolling, take each started intent with next() and hand results
 * back with returnResult. Because next() removes the intent it reads and returnResult calls the
 * parent's result handling directly, a flow is replayed screen by screen in the order the app
 * starts them. The tests cover the list and banners with offline reuse, event details, paid
 * registration, publishing, organizer actions, hotel booking and sharing in a chat.
 */
package com.dw.yzh.t_03_activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.create2.CreateStep01Activity;
import com.dw.yzh.t_03_activity.create2.CreateStep02Activity;
import com.dw.yzh.t_03_activity.create2.CreateSuccessActivity;
import com.dw.yzh.t_03_activity.info.ApplyActivity;
import com.dw.yzh.t_03_activity.info.ApplyOneActivity;
import com.dw.yzh.t_03_activity.info.ApplyPayActivity;
import com.dw.yzh.t_03_activity.info.ContentActivity;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.dw.yzh.t_03_activity.info.MessageActivity;
import com.dw.yzh.t_03_activity.info.OrderPayActivity;
import com.z.api.view.banner.BannerView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.findView;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The events area as a user reaches it from the events tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventsTest {

    /**
     * JUnit applies this rule around each test method of this class.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /** An event of another organizer, ending in a week, with the fields its screens show. */
    static JSONObject event(String organizerId, String title) throws Exception {
        // time_begin is now plus 86400000 ms, one day ahead, and time_end is now plus 7 × 86400000
        // ms, seven days ahead, so every event built here lies wholly in the future. The
        // organizer, place and intro fields are fixed; the intro is the title followed by "的内容",
        // which the content test looks for.
        long now = System.currentTimeMillis();
        return new JSONObject().put("title", title).put("userid", organizerId).put("organizer", "协和医院")
                .put("location", "北京 东城区").put("address", "帅府园1号").put("intr", title + "的内容")
                .put("time_begin", now + 86400000L).put("time_end", now + 7 * 86400000L);
    }

    /**
     * Returns the id the server gives the new event; tests pass it to addTicket, addHotel, the
     * deep link and share checks.
     */
    public static String addEvent(String organizerId, String title) throws Exception {
        return SERVER.addEvent(event(organizerId, title));
    }

    /** Opens the events tab of the main screen. */
    public static MainActivity eventsTab(String mobile) throws Exception {
        // Logs in by mobile number and then taps the events tab, so callers start on the list of
        // events.
        MainActivity main = AppTest.login(mobile).get();
        main.findViewById(R.id.main_tab_ac).performClick();
        return main;
    }

    /** Scrolls the list until the item that shows the text is shown; whether it is. */
    static boolean scrollTo(RecyclerView list, String text) {
        // Scrolls one position at a time, idling the main looper after each step so the list lays
        // out the new rows. It stops once the text is found or every position has been tried; with
        // an empty adapter it only checks the rows already shown.
        for (int i = 0; findText(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return findText(list, text) != null;
    }

    /** Scrolls the list to the item that shows the text and taps it. */
    static void tapItem(RecyclerView list, String text) throws Exception {
        // Retries the scroll inside waitUntil because the list may still be loading when the
        // helper is called.
        waitUntil(() -> scrollTo(list, text));
        View view = findText(list, text);
        // The matched text view is usually a child of the clickable row, so the loop climbs
        // parents until one has a click listener; the caller must pass text inside a clickable
        // item.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The next screen the activity started, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call removes one intent from the activity's started queue, so two next() calls read
        // two different screens. The class check fails fast when the app started something else,
        // and setup() takes the new screen through create, start and resume with the very intent
        // the app sent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the event from the events tab. */
    public static InfoActivity openEvent(MainActivity main, String title) throws Exception {
        // Waits for the "活动内容" row because the detail rows appear only after the event has loaded;
        // callers may tap any of them as soon as this returns.
        tapItem(main.findViewById(R.id.fa_rv), title);
        InfoActivity info = next(main, InfoActivity.class);
        waitUntil(() -> findText(info.findViewById(R.id.aia_rc), "活动内容") != null);
        return info;
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void returnResult(Activity parent, Activity child) {
        // Passes the child's own intent as the request so Robolectric can match it to the request
        // code of the original start; the child's result code and data are then delivered to the
        // parent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Whether the screen shows the text (its messages included). */
    static boolean shows(Activity activity, String text) {
        // Searches the whole decor view of the window, not only the content layout.
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Picks an answer on the picker the view opens (a choice list screen) and hands it back. */
    static void pick(Activity form, int view, String answer) {
        // The picker screen is never built: the intent it would have used is taken from the queue,
        // and RESULT_OK with the answer in the "data" extra is handed straight back to the form.
        form.findViewById(view).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", answer));
    }

    /** Adds an attendee with the second ticket on the registration screen. */
    public static void addAttendee(ApplyActivity apply, String name, String mobile) throws Exception {
        tapItem(apply.findViewById(R.id.aa_rv), "添加");
        ApplyOneActivity one = next(apply, ApplyOneActivity.class);
        // Waits for exactly two ticket rows, so the event needs two tickets; the second row's
        // state view is then tapped to give the attendee that ticket.
        waitUntil(() -> ((ViewGroup) one.findViewById(R.id.aao_tickets_l)).getChildCount() == 2);
        ((ViewGroup) one.findViewById(R.id.aao_tickets_l)).getChildAt(1).findViewById(R.id.iat_state).performClick();
        ((EditText) one.findViewById(R.id.aao_edit_name)).setText(name);
        ((EditText) one.findViewById(R.id.aao_edit_company)).setText("协和医院");
        ((EditText) one.findViewById(R.id.aao_edit_mail)).setText("doctor@example.org");
        pick(one, R.id.aao_job_l, "主治医师");
        pick(one, R.id.aao_ks_l, "心内科");
        pick(one, R.id.aao_sex_l, "女");
        pick(one, R.id.aao_tg_l, "否");
        // A mobile number with a digit too few is refused.
        ((EditText) one.findViewById(R.id.aao_edit_mobile)).setText(mobile.substring(1));
        one.findViewById(R.id.aao_save).performClick();
        AppTest.finishRequests();
        assertFalse(one.isFinishing());
        ((EditText) one.findViewById(R.id.aao_edit_mobile)).setText(mobile);
        one.findViewById(R.id.aao_save).performClick();
        // After the valid save, the form's result is handed to the apply screen, which adds the
        // attendee to its list.
        returnResult(apply, one);
    }

    /** Taps OK on the dialog the screen shows last. */
    static void confirm() {
        // Uses the latest dialog Robolectric recorded, so it must be called right after the action
        // that opens the confirmation dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
    }

    /**
     * Eleven events are added: 内镜培训班 first, then 心衰论坛 and 病例讨论1 to 9. The newest, 病例讨论9, is on the
     * first page, and the first one added comes only after loading more. Two banners are added,
     * one linked to the first event's id and one without an event id.
     */
    @Test
    public void theEventsTabShowsBannersAndEventsAndKeepsThemForOffline() throws Exception {
        String organizer = SERVER.addUser("13800001100", "林医生");
        SERVER.addUser("13800001101", "黄医生");
        String first = addEvent(organizer, "内镜培训班");
        addEvent(organizer, "心衰论坛");
        for (int i = 1; i < 10; i++) {
            addEvent(organizer, "病例讨论" + i);
        }
        SERVER.events.addBanner("", "活动", "培训班报名", first);
        SERVER.events.addBanner("", "活动", "敬请期待", "");
        MainActivity main = eventsTab("13800001101");
        View pager = main.findViewById(R.id.main_pager);
        // The newest first, below the banners; the oldest comes with the next page, scrolled to.
        waitUntil(() -> findText(pager, "病例讨论9") != null);
        RecyclerView list = main.findViewById(R.id.fa_rv);
        // At the end of the first page, a finger drawn up the list asks for the next.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View refresh = main.findViewById(R.id.fa_refresh_l);
        // Presses at y=400 and drags to y=100, a 300-pixel pull up at the end of the list, then
        // cancels the gesture; this is the drag that asks for the next page.
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_CANCEL, 100, 100, 0));
        waitUntil(() -> scrollTo(list, "内镜培训班"));
        list.scrollToPosition(0);
        waitUntil(() -> findView(pager, BannerView.class) != null);

        // The first banner opens its event; the second has no event yet, so a tap opens nothing.
        BannerView banner = findView(pager, BannerView.class);
        // Empties the application's queue of started intents, so the next intent read there comes
        // from the banner tap alone.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened
        }
        banner.performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // The event id travels as the "id" extra and must equal the id of the first event added.
        assertEquals(first, info.getStringExtra("id"));
        android.view.ViewGroup banners = (android.view.ViewGroup) banner.getParent();
        banners.getChildAt(1).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Offline (the server can't be reached), a new start shows the events kept from the last answer.
        String online = System.getProperty("yzh.server");
        System.setProperty("yzh.server", "http://127.0.0.1:1");
        try {
            // A second main screen is built, which is the new start; it must still list 病例讨论9,
            // from what was kept after the earlier answer.
            Activity again = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup().get();
            again.findViewById(R.id.main_tab_ac).performClick();
            waitUntil(() -> findText(again.findViewById(R.id.main_pager), "病例讨论9") != null);
            AppTest.finishRequests();
        } finally {
            System.setProperty("yzh.server", online);
        }
    }

    @Test
    public void anEventShowsItsContentGuestsBoardAndWayThere() throws Exception {
        String organizer = SERVER.addUser("13800001110", "林医生");
        SERVER.addUser("13800001111", "黄医生");
        // The event gets a location_ with lat 39.91 and lon 116.42, two guests and an agenda of
        // one day with one room and one talk; the map check at the end expects exactly these
        // coordinates.
        SERVER.addEvent(event(organizer, "胸痛中心年会").put("location_", new JSONObject().put("lat", 39.91).put("lon", 116.42))
                .put("guest_members", new org.json.JSONArray()
                        .put(new JSONObject().put("name", "王教授").put("photo", "").put("company", "协和医院").put("job", "主任医师"))
                        .put(new JSONObject().put("name", "李教授").put("photo", "").put("company", "阜外医院").put("job", "主任医师")))
                .put("schedules2", new org.json.JSONArray().put(new JSONObject().put("date", "12月20日").put("meeting_rooms",
                        new org.json.JSONArray().put(new JSONObject().put("theme", "主会场").put("room", "一号厅").put("speechs",
                                new org.json.JSONArray().put(new JSONObject().put("title", "胸痛急救进展").put("time_begin", "09:00")
                                        .put("time_end", "10:00").put("speaker", new org.json.JSONArray().put(new JSONObject()
                                                .put("name", "王教授").put("company", "协和医院").put("job", "主任医师"))))))))));
        InfoActivity info = openEvent(eventsTab("13800001111"), "胸痛中心年会");
        assertEquals("胸痛中心年会", ((TextView) info.findViewById(R.id.aia_title)).getText().toString());
        // The visitor has not registered, so the count reads 0.
        assertEquals("0人已报名", ((TextView) info.findViewById(R.id.aia_join_num)).getText().toString());
        View guests = info.findViewById(R.id.aia_invite_item_l);
        assertNotNull(findText(guests, "王教授"));
        assertNotNull(findText(guests, "李教授"));

        tapItem(info.findViewById(R.id.aia_rc), "活动内容");
        Activity content = next(info, ContentActivity.class);
        assertNotNull(findText(content.getWindow().getDecorView(), "胸痛中心年会的内容"));

        tapItem(info.findViewById(R.id.aia_rc), "大会议程");
        Activity agenda = next(info, com.dw.yzh.t_03_activity.info.SchedulesActivity.class);
        waitUntil(() -> shows(agenda, "胸痛急救进展"));
        tapItem(info.findViewById(R.id.aia_rc), "大会嘉宾");
        Activity invited = next(info, com.dw.yzh.t_03_activity.info.InviteActivity.class);
        assertTrue(shows(invited, "王教授") && shows(invited, "李教授"));
        tapItem(info.findViewById(R.id.aia_rc), "活动信息");
        Activity about = next(info, com.dw.yzh.t_03_activity.info.AboutActivity.class);
        assertTrue(shows(about, "不限制") && shows(about, "协和医院"));

        // Only those registered may write on the guest board.
        tapItem(info.findViewById(R.id.aia_rc), "嘉宾留言");
        Activity board = next(info, MessageActivity.class);
        assertEquals(View.GONE, board.findViewById(R.id.rl_bottom).getVisibility());

        // The place opens in the map app chosen.
        info.findViewById(R.id.aia_loc).performClick();
        info.findViewById(R.id.map_gaode).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", map.getPackage());
        assertTrue(map.getDataString().contains("dlat=39.91&dlon=116.42"));
    }

    /**
     * Tickets of 800 and 400: the user takes the first and the added attendee the second, so the
     * total is 800 + 400 = ¥1200.00 for two people, and the order screen shows the same sum.
     */
    @Test
    public void registeringTwoAttendeesPaysTheirTicketsWithAlipay() throws Exception {
        String organizer = SERVER.addUser("13800001120", "林医生");
        SERVER.addUser("13800001121", "黄医生");
        String id = addEvent(organizer, "介入治疗培训班");
        SERVER.events.addTicket(id, "正式代表", 800);
        SERVER.events.addTicket(id, "学生代表", 400);
        InfoActivity info = openEvent(eventsTab("13800001121"), "介入治疗培训班");
        info.findViewById(R.id.aia_join).performClick();
        ApplyActivity apply = next(info, ApplyActivity.class);
        // The user comes first, with the first ticket; then one more attendee with the second.
        waitUntil(() -> shows(apply, "¥800.00"));
        addAttendee(apply, "赵医生", "13800001122");
        AppTest.finishRequests();
        assertEquals("¥1200.00", ((TextView) apply.findViewById(R.id.aa_price)).getText().toString());

        apply.findViewById(R.id.aa_apply).performClick();
        ApplyPayActivity submit = next(apply, ApplyPayActivity.class);
        assertEquals("2人", ((TextView) submit.findViewById(R.id.aap_num)).getText().toString());
        submit.findViewById(R.id.aap_pay).performClick();
        waitUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        OrderPayActivity pay = next(submit, OrderPayActivity.class);
        assertEquals("¥1200.00", ((TextView) pay.findViewById(R.id.aop_price)).getText().toString());

        // Alipay answers paid only when the test says so.
        com.alipay.f.a.b_2.setAnswerForTest("resultStatus={9000};memo={};result={success=true}");
        try {
            pay.findViewById(R.id.aop_alipay_l).performClick();
            waitUntil(() -> pay.isFinishing());
        } finally {
            com.alipay.f.a.b_2.setAnswerForTest(null);
        }
        // Results go back one level at a time, child to parent: the order screen to the submit
        // screen, then the submit screen to the apply screen; each parent must finish once it
        // receives its child's result.
        returnResult(submit, pay);
        assertTrue(submit.isFinishing());
        returnResult(apply, submit);
        assertTrue(apply.isFinishing());
        // Paid (the payment service's notice), the user is on the event's member list, after its organizer.
        SERVER.events.pay(pay.getIntent().getStringExtra("id"));
        info.findViewById(R.id.aia_joiner_l).performClick();
        Activity members = next(info, com.dw.yzh.t_03_activity.create.AcMemberActivity.class);
        waitUntil(() -> shows(members, "林医生") && shows(members, "黄医生"));
    }

    @Test
    public void aCertifiedDoctorPublishesAnEventOfAServerType() throws Exception {
        // Certified before logging in, so the session loaded at start already carries the
        // certification.
        String me = SERVER.addUser("13800001130", "周医生");
        String guest = SERVER.addUser("13800001131", "黄医生");
        SERVER.certify(me);
        MainActivity main = eventsTab("13800001130");
        // The app learns the event types from the server when it starts with the saved session.
        RuntimeEnvironment.getApplication().onCreate();
        AppTest.finishRequests();
        main.findViewById(R.id.fa_create).performClick();
        CreateStep01Activity step1 = next(main, CreateStep01Activity.class);
        // A title is needed.
        step1.findViewById(R.id.next).performClick();
        assertNull(shadowOf(step1).getNextStartedActivity());
        ((EditText) step1.findViewById(R.id.acs1_title)).setText("房颤病例讨论会");
        // The types are the server's.
        findText(step1.findViewById(R.id.acs1_types_l), "病例讨论").performClick();
        step1.findViewById(R.id.next).performClick();
        CreateStep02Activity step2 = next(step1, CreateStep02Activity.class);

        step2.findViewById(R.id.aca_st_l).performClick();
        // Picks a start three days from today at 14:00 in the pickers the start row opens,
        // confirmed with ok.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 3);
        ((android.widget.DatePicker) step2.findViewById(R.id.datePicker)).updateDate(day.get(java.util.Calendar.YEAR),
                day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        ((android.widget.TimePicker) step2.findViewById(R.id.timePicker)).setHour(14);
        ((android.widget.TimePicker) step2.findViewById(R.id.timePicker)).setMinute(0);
        step2.findViewById(R.id.ok).performClick();
        ((EditText) step2.findViewById(R.id.aca_address)).setText("协和医院门诊楼");
        // Storage permissions are granted before posting, since posting a new event may ask for
        // storage.
        shadowOf(step2.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        step2.findViewById(R.id.post).performClick();
        waitUntil(step2::isFinishing);
        // The success screen's intent carries the new event's id as "id", which the order below is
        // created for.
        Intent success = shadowOf(step2).getNextStartedActivity();
        assertEquals(CreateSuccessActivity.class.getName(), success.getComponent().getClassName());

        // Pulled down, the events tab lists it, with the user as its contact.
        main.<com.z.api.view.v4swiperefresh.GSwipeRefreshLayout>findViewById(R.id.fa_refresh_l).startRefresh();
        InfoActivity info = openEvent(main, "房颤病例讨论会");
        assertEquals("协和医院门诊楼", ((TextView) info.findViewById(R.id.aia_loc)).getText().toString().trim());
        assertEquals("周医生", ((TextView) info.findViewById(R.id.aia_contact)).getText().toString());
        // Its member list is the event's group chat: the organizer, then each paid registration.
        SERVER.events.pay(SERVER.addOrder(guest, success.getStringExtra("id"), new JSONObject().put("type", "apply")
                .put("total_fee", 300).put("expire", System.currentTimeMillis() + 600000).put("apply_infos", new JSONArray())));
        info.findViewById(R.id.aia_joiner_l).performClick();
        Activity members = next(info, com.dw.yzh.t_03_activity.create.AcMemberActivity.class);
        waitUntil(() -> shows(members, "周医生") && shows(members, "黄医生"));
    }

    /**
     * Runs the organizer's actions on one event in order: collect, share, keep as template, edit
     * twice and delete. The second event stays in the list to show that deletion removes only the
     * first.
     */
    @Test
    public void theOrganizerCollectsSharesEditsKeepsAsTemplateAndDeletesAnEvent() throws Exception {
        String me = SERVER.addUser("13800001140", "吴医生");
        String id = addEvent(me, "高血压讲座");
        addEvent(me, "糖尿病讲座");
        MainActivity main = eventsTab("13800001140");
        InfoActivity info = openEvent(main, "高血压讲座");

        // actionBarRightRl02 is the collect button; actionBarRightRl01 opens the more menu, which
        // the test opens again before each menu item.
        info.findViewById(R.id.actionBarRightRl02).performClick();
        info.findViewById(R.id.actionBarRightRl01).performClick();
        info.findViewById(R.id.bar_more_share_l).performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(com.dw.yzh.share.ShareActivity.class.getName(), share.getComponent().getClassName());
        // The shared link must end with the detail page address and the id of this event.
        assertTrue(share.getStringExtra("url").endsWith("active-detail.html?id=" + id));

        info.findViewById(R.id.actionBarRightRl01).performClick();
        info.findViewById(R.id.bar_more_temp_l).performClick();
        confirm();
        waitUntil(() -> SERVER.events.templatesOf(me).size() == 1);
        assertEquals("高血压讲座", SERVER.events.templatesOf(me).get(0).getString("title"));

        // Edited, the page shows the new title; the collected mark stays.
        info.findViewById(R.id.actionBarRightRl01).performClick();
        info.findViewById(R.id.bar_more_edit_l).performClick();
        CreateStep01Activity step1 = next(info, CreateStep01Activity.class);
        ((EditText) step1.findViewById(R.id.acs1_title)).setText("高血压防治讲座");
        step1.findViewById(R.id.next).performClick();
        CreateStep02Activity step2 = next(step1, CreateStep02Activity.class);
        step2.findViewById(R.id.post).performClick();
        waitUntil(step2::isFinishing);
        // Hands the edit results back from step two to step one, then from step one to the event
        // page, which then reloads and shows the new title.
        returnResult(step1, step2);
        returnResult(info, step1);
        waitUntil(() -> "高血压防治讲座".equals(((TextView) info.findViewById(R.id.aia_title)).getText().toString()));
        android.widget.ImageView collect = findView(info.findViewById(R.id.actionBarRightRl02), android.widget.ImageView.class);
        // The collect button's image must still come from the collected resource after the edit.
        assertEquals(R.mipmap.action_bar_collect_on3, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // Edited again with the members' photos as they were, the group photo is not drawn anew: no storage is asked for.
        info.findViewById(R.id.actionBarRightRl01).performClick();
        info.findViewById(R.id.bar_more_edit_l).performClick();
        CreateStep01Activity again = next(info, CreateStep01Activity.class);
        again.findViewById(R.id.next).performClick();
        CreateStep02Activity post = next(again, CreateStep02Activity.class);
        post.findViewById(R.id.post).performClick();
        waitUntil(post::isFinishing);
        // A second edit with nothing changed must finish without asking for any permission.
        assertNull(shadowOf(post).getLastRequestedPermission());

        // Deleted (the server agreeing), it leaves the list.
        info.findViewById(R.id.actionBarRightRl01).performClick();
        info.findViewById(R.id.bar_more_del_l).performClick();
        confirm();
        waitUntil(info::isFinishing);
        returnResult(main, info);
        RecyclerView list = main.findViewById(R.id.fa_rv);
        // Passes only when the second event can be scrolled to and the deleted one can no longer
        // be found.
        waitUntil(() -> scrollTo(list, "糖尿病讲座") && !scrollTo(list, "高血压讲座"));
    }

    /** Picks a day on the date picker the view opens, and confirms it. */
    public static void pickDay(Activity screen, int view, java.util.Calendar day) {
        // Opens the picker with the row, sets the date in datePicker and confirms it with ok; the
        // time picker is left as it is.
        screen.findViewById(view).performClick();
        ((android.widget.DatePicker) screen.findViewById(R.id.datePicker)).updateDate(day.get(java.util.Calendar.YEAR),
                day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        screen.findViewById(R.id.ok).performClick();
    }

    /**
     * Two rooms of the first kind at 300 a night: the first night is tomorrow and the last date
     * three days later, giving 3 nights, so 300 × 2 × 3 = ¥1800.00. The server order must record
     * num 2.
     */
    @Test
    public void bookingTwoRoomsForThreeNightsPaysPriceTimesRoomsTimesNights() throws Exception {
        String organizer = SERVER.addUser("13800001150", "林医生");
        SERVER.addUser("13800001151", "黄医生");
        String id = addEvent(organizer, "骨科年会");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Both room types are open from tomorrow for six days (6 × 86400000 ms), which covers the
        // three nights booked.
        SERVER.events.addHotel(id, "王府井酒店", "大床房", 300, 5, day.getTimeInMillis(), day.getTimeInMillis() + 6 * 86400000L);
        SERVER.events.addHotel(id, "王府井酒店", "双床房", 280, 3, day.getTimeInMillis(), day.getTimeInMillis() + 6 * 86400000L);
        InfoActivity info = openEvent(eventsTab("13800001151"), "骨科年会");
        info.findViewById(R.id.aia_hotel).performClick();
        Activity hotels = next(info, com.dw.yzh.t_03_activity.info.HotelActivity.class);
        waitUntil(() -> shows(hotels, "剩余5间") && shows(hotels, "剩余3间"));
        // The parent of the "剩余5间" text is the row of the first room type, the one priced 300, so
        // its deal button books that type.
        View room = (View) findText(hotels.getWindow().getDecorView(), "剩余5间").getParent();
        room.findViewById(R.id.ihr_deal).performClick();
        com.dw.yzh.t_03_activity.info.HotelPayActivity book = next(hotels, com.dw.yzh.t_03_activity.info.HotelPayActivity.class);

        pickDay(book, R.id.ahp_begin_l, day);
        day.add(java.util.Calendar.DAY_OF_MONTH, 3);
        pickDay(book, R.id.ahp_end_l, day);
        book.findViewById(R.id.ahp_num_l).performClick();
        Activity rooms = next(book, com.dw.yzh.t_03_activity.info.HotelRoomNumActivity.class);
        ((View) findText(rooms.getWindow().getDecorView(), "2间").getParent()).performClick();
        returnResult(book, rooms);
        assertEquals("共3天", ((TextView) book.findViewById(R.id.ahp_total_num)).getText().toString());
        assertEquals("¥1800.00", ((TextView) book.findViewById(R.id.aa_price)).getText().toString());

        book.findViewById(R.id.aa_apply).performClick();
        waitUntil(() -> shadowOf(book).peekNextStartedActivity() != null);
        OrderPayActivity pay = next(book, OrderPayActivity.class);
        assertEquals("¥1800.00", ((TextView) pay.findViewById(R.id.aop_price)).getText().toString());
        assertEquals(2, SERVER.events.order(pay.getIntent().getStringExtra("id")).getJSONObject("hotel_info").getInt("num"));
    }

    /**
     * The user shares an event with a friend through the in-app share: the friend's conversation
     * must end with a text message whose body is the event title and whose "request" attribute is
     * the event id.
     */
    @Test
    public void anEventIsSharedWithAFriendInAChatMessage() throws Exception {
        String organizer = SERVER.addUser("13800001160", "林医生");
        String me = SERVER.addUser("13800001161", "黄医生");
        String friend = SERVER.addUser("13800001162", "赵医生");
        SERVER.addFriends(me, friend);
        String id = addEvent(organizer, "急诊医学论坛");
        InfoActivity info = openEvent(eventsTab("13800001161"), "急诊医学论坛");
        info.findViewById(R.id.actionBarRightRl01).performClick();
        info.findViewById(R.id.bar_more_share_l).performClick();
        Activity share = next(info, com.dw.yzh.share.ShareActivity.class);
        share.findViewById(R.id.ashare_self_rl).performClick();
        Activity pick = next(share, com.dw.yzh.share.SelfShareActivity.class);
        // The friend is listed as the name followed by empty brackets, and the test waits for that
        // exact text.
        waitUntil(() -> findText(pick.findViewById(R.id.ai_cv), "赵医生()") != null);
        View row = findText(pick.findViewById(R.id.ai_cv), "赵医生()");
        // Climbs from the name text to the row that holds the mci_selected check, then ticks it.
        while (row.findViewById(R.id.mci_selected) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mci_selected).performClick();
        pick.findViewById(R.id.ai_ok).performClick();
        returnResult(share, pick);
        assertTrue(share.isFinishing());
        // Reads the last message of the conversation with the friend's user id, which is where the
        // shared event must land.
        com.hyphenate.chat.EMMessage sent = com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation(friend).getLastMessage();
        assertEquals("急诊医学论坛", ((com.hyphenate.chat.EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(id, sent.getStringAttribute("request"));
    }
}
