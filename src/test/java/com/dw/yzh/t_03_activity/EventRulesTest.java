/*
 * Robolectric tests of the rules behind event sign-up and management, driven through the real
 * screens against the test server in AppTest.SERVER. Each test creates its own users and events
 * with distinct mobile numbers, logs one user in, and walks the screens with the EventsTest
 * helpers. Those helpers take one started intent at a time, so screens must be opened in the order
 * the app starts them. The tests cover free and paid registration, certification before
 * publishing, organizer-only menu items, login before a deep link, and a contact choice lost on
 * refresh.
 */
package com.dw.yzh.t_03_activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.LoginActivity;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.ReportActivity;
import com.dw.yzh.t_03_activity.create2.CreateStep01Activity;
import com.dw.yzh.t_03_activity.info.ApplyActivity;
import com.dw.yzh.t_03_activity.info.ApplyContactActivity;
import com.dw.yzh.t_03_activity.info.ApplyOneActivity;
import com.dw.yzh.t_03_activity.info.ApplyPayActivity;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.dw.yzh.t_03_activity.info.MessageActivity;
import com.dw.yzh.t_03_activity.info.OrderPayActivity;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.waitUntil;
import static com.dw.yzh.t_03_activity.EventsTest.addEvent;
import static com.dw.yzh.t_03_activity.EventsTest.eventsTab;
import static com.dw.yzh.t_03_activity.EventsTest.next;
import static com.dw.yzh.t_03_activity.EventsTest.openEvent;
import static com.dw.yzh.t_03_activity.EventsTest.shows;
import static com.dw.yzh.t_03_activity.EventsTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the event jobs rest on: payment, the certification gate, the organizer's rights, login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventRulesTest {

    /**
     * JUnit applies this rule around each test method, so every test gets the app as
     * AppTest.freshApp prepares it.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /** The text of the last toast the app showed. */
    static String lastToast() {
        // Reads the text view tt_text from the latest toast's custom view. A toast must have been
        // shown first, so callers check getLatestToast for null before calling this, as the wait
        // in the unpaid-order test does.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tt_text)).getText().toString();
    }

    /**
     * A ticket priced 0 must finish registration on the apply screen itself: no submit or payment
     * screen is started, and the join count then rises to one.
     */
    @Test
    public void aFreeTicketRegistersWithoutPaymentAndOpensTheGuestBoard() throws Exception {
        String organizer = SERVER.addUser("13800001200", "林医生");
        SERVER.addUser("13800001201", "黄医生");
        String id = addEvent(organizer, "社区义诊");
        // The ticket is priced 0, so the apply screen's total is expected to show ¥0.00 once the
        // tickets have loaded.
        SERVER.events.addTicket(id, "免费票", 0);
        InfoActivity info = openEvent(eventsTab("13800001201"), "社区义诊");
        info.findViewById(R.id.aia_join).performClick();
        ApplyActivity apply = next(info, ApplyActivity.class);
        // Waits for the total, which is filled in only after the tickets arrive; tapping apply
        // before then would act on an empty ticket list.
        waitUntil(() -> "¥0.00".equals(((TextView) apply.findViewById(R.id.aa_price)).getText().toString()));
        apply.findViewById(R.id.aa_apply).performClick();
        waitUntil(apply::isFinishing);
        // No payment screen: the registration counts at once.
        assertNull(shadowOf(apply).getNextStartedActivity());
        // The join count on the event page changes only when the page reloads, so a
        // pull-to-refresh is started by code before waiting for "1人已报名".
        info.<com.z.api.view.v4swiperefresh.GSwipeRefreshLayout>findViewById(R.id.aia_refresh_layout).startRefresh();
        waitUntil(() -> "1人已报名".equals(((TextView) info.findViewById(R.id.aia_join_num)).getText().toString()));

        // Registered, the user may write on the guest board.
        tapItem(info.findViewById(R.id.aia_rc), "嘉宾留言");
        MessageActivity board = next(info, MessageActivity.class);
        // The bottom bar with the input field is visible only to a registered user; the
        // guest-board test in EventsTest checks that it is GONE for a user who has not registered.
        assertEquals(View.VISIBLE, board.findViewById(R.id.rl_bottom).getVisibility());
        ((EditText) board.findViewById(R.id.et_sendmessage)).setText("请问有停车位吗");
        board.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> findText(board.findViewById(R.id.aim_rv), "请问有停车位吗") != null);
    }

    /**
     * A 500 ticket leads through apply, submit and the order screen; neither payment tap may count
     * the registration, so the join count stays at 0.
     */
    @Test
    public void anUnpaidAnswerLeavesTheOrderUnpaid() throws Exception {
        String organizer = SERVER.addUser("13800001210", "林医生");
        SERVER.addUser("13800001211", "黄医生");
        String id = addEvent(organizer, "超声培训班");
        SERVER.events.addTicket(id, "正式代表", 500);
        InfoActivity info = openEvent(eventsTab("13800001211"), "超声培训班");
        info.findViewById(R.id.aia_join).performClick();
        ApplyActivity apply = next(info, ApplyActivity.class);
        waitUntil(() -> shows(apply, "¥500.00"));
        apply.findViewById(R.id.aa_apply).performClick();
        ApplyPayActivity submit = next(apply, ApplyPayActivity.class);
        submit.findViewById(R.id.aap_pay).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the wait does not consume the
        // intent that next() reads on the following line.
        waitUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
        OrderPayActivity pay = next(submit, OrderPayActivity.class);

        // Alipay answers unpaid; WeChat Pay finds no WeChat here and sends nothing back.
        pay.findViewById(R.id.aop_alipay_l).performClick();
        // The null check comes first because lastToast dereferences the latest toast.
        waitUntil(() -> ShadowToast.getLatestToast() != null && "支付失败".equals(lastToast()));
        pay.findViewById(R.id.aop_wechat_l).performClick();
        // Lets the requests from the WeChat Pay tap complete; the order screen must still be open
        // afterwards, because no payment result came back.
        AppTest.finishRequests();
        assertFalse(pay.isFinishing());
        // The count is read right after the requests finish rather than waited for, because a wait
        // would pass only if the count changed.
        info.<com.z.api.view.v4swiperefresh.GSwipeRefreshLayout>findViewById(R.id.aia_refresh_layout).startRefresh();
        AppTest.finishRequests();
        assertEquals("0人已报名", ((TextView) info.findViewById(R.id.aia_join_num)).getText().toString());
    }

    /**
     * An uncertified user tapping create must not reach step one of publishing; after
     * SERVER.certify and a new start of the application, the same tap does reach it.
     */
    @Test
    public void onlyACertifiedDoctorMayPublish() throws Exception {
        String me = SERVER.addUser("13800001220", "周医生");
        MainActivity main = eventsTab("13800001220");
        // The tap is wrapped because the certification dialog throws a RuntimeException under the
        // test; the test only needs what was started, not the dialog.
        try {
            main.findViewById(R.id.fa_create).performClick();
        } catch (RuntimeException hiddenColour) {
            // The dialog that offers certification sets a colour that the code hides ("").
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        // Passes either when nothing was started or when something other than CreateStep01Activity
        // was started.
        assertTrue(started == null || !CreateStep01Activity.class.getName().equals(started.getComponent().getClassName()));

        // Once the review passes, the next start of the app (with the saved session) lets the user publish.
        SERVER.certify(me);
        // Runs the application's onCreate again, the way a new start with the saved session would,
        // so the app reloads the user and sees the certification; finishRequests then lets those
        // loads finish before the tap.
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
        AppTest.finishRequests();
        main.findViewById(R.id.fa_create).performClick();
        assertEquals(CreateStep01Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A user who is not the organizer sees the more menu without edit, delete and
     * keep-as-template, but can still report the event; the report screen is aimed at the
     * organizer.
     */
    @Test
    public void onlyTheOrganizerMayEditDeleteOrKeepAnEventWhileOthersMayReportIt() throws Exception {
        String organizer = SERVER.addUser("13800001230", "林医生");
        SERVER.addUser("13800001231", "黄医生");
        addEvent(organizer, "肿瘤论坛");
        InfoActivity info = openEvent(eventsTab("13800001231"), "肿瘤论坛");
        // Opens the more menu; the three items below are checked in it.
        info.findViewById(R.id.actionBarRightRl01).performClick();
        assertEquals(View.GONE, info.findViewById(R.id.bar_more_edit_l).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.bar_more_del_l).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.bar_more_temp_l).getVisibility());

        info.findViewById(R.id.bar_more_report_l).performClick();
        ReportActivity report = next(info, ReportActivity.class);
        // The report screen receives the reported user's id as the "userid" extra, which here must
        // be the organizer's id returned by addUser.
        assertEquals(organizer, report.getIntent().getStringExtra("userid"));
        ((EditText) report.findViewById(R.id.ar_content)).setText("虚假活动");
        report.findViewById(R.id.ar_submit).performClick();
        waitUntil(report::isFinishing);
    }

    /**
     * Nobody is logged in during this test, so opening an event through its deep link must close
     * the event screen and start the login screen.
     */
    @Test
    public void anEventOpensOnlyForALoggedInUser() throws Exception {
        String organizer = SERVER.addUser("13800001240", "林医生");
        String id = addEvent(organizer, "罕见病研讨会");
        // Builds the screen straight from a VIEW intent whose URI ends with the event id returned
        // by addEvent, the way an outside link would open it.
        Activity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("yzh://activity/" + id))).setup().get();
        assertTrue(info.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A contact ticked on the contact list is dropped when the list is refreshed before
     * confirming, so confirming keeps the screen open and asks for a choice.
     */
    @Test
    public void aContactChosenBeforeTheListIsRefreshedIsNotTaken() throws Exception {
        String organizer = SERVER.addUser("13800001260", "林医生");
        SERVER.addUser("13800001261", "黄医生");
        String id = addEvent(organizer, "护理沙龙");
        SERVER.events.addTicket(id, "免费票", 0);
        // Two tickets are needed because addAttendee waits for two ticket rows and gives the
        // attendee the second ticket.
        SERVER.events.addTicket(id, "陪同票", 0);
        // A second event with its own free ticket lets the same user register again, which is
        // where the contact saved by the first registration is offered.
        SERVER.events.addTicket(addEvent(organizer, "护理年会"), "免费票", 0);
        MainActivity main = eventsTab("13800001261");
        // Registered once with a colleague, who is then one of the user's contacts.
        InfoActivity info = openEvent(main, "护理沙龙");
        info.findViewById(R.id.aia_join).performClick();
        ApplyActivity apply = next(info, ApplyActivity.class);
        EventsTest.addAttendee(apply, "赵医生", "13800001262");
        apply.findViewById(R.id.aa_apply).performClick();
        waitUntil(apply::isFinishing);

        InfoActivity other = openEvent(main, "护理年会");
        other.findViewById(R.id.aia_join).performClick();
        ApplyActivity again = next(other, ApplyActivity.class);
        tapItem(again.findViewById(R.id.aa_rv), "添加");
        ApplyOneActivity one = next(again, ApplyOneActivity.class);
        one.findViewById(R.id.aao_chose_contacts).performClick();
        ApplyContactActivity contacts = next(one, ApplyContactActivity.class);
        tapItem(contacts.findViewById(R.id.aac_rv), "赵医生");
        // Refreshing after the tap reloads the list, and the earlier choice does not survive it.
        contacts.<GSwipeRefreshLayout>findViewById(R.id.aac_refresh_layout).startRefresh();
        AppTest.finishRequests();
        // The refreshed list shows nobody chosen, so nobody is taken.
        contacts.findViewById(R.id.actionBarRightRl).performClick();
        assertFalse(contacts.isFinishing());
        // Runs the main looper's queued work so the in-screen message view toastTv holds its text
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请选择联系人", ((TextView) contacts.findViewById(R.id.toastTv)).getText().toString());
    }
}
