/*
 * Robolectric tests of the rules behind the mine pages: how often the update dialog is offered,
 * which screen a scanned code opens, when certification unlocks title edits, when the task and
 * dispatch entries show, that a late refresh cannot restore a logged-out user, and how papers and
 * overdue tasks behave. Each test seeds the fake server in AppTest.SERVER, builds real activities
 * with Robolectric and reads results from their shadows. Moving from screen to screen goes through
 * the static helpers of MineTest (mineTab, next, returnResult, dialog, text, row), which read each
 * started intent once, in the order the app started them.
 */
package com.dw.yzh.t_04_mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.WebLoginConfirmActivity;
import com.dw.yzh.t_04_mine.info.JobActivity;
import com.dw.yzh.t_04_mine.info.UserInfoUpdateActivity;
import com.dw.yzh.t_04_mine.paper.MyPaperActivity;
import com.dw.yzh.t_04_mine.paper.PaperInfoActivity;
import com.dw.yzh.t_04_mine.task.MyTaskActivity;
import com.dw.yzh.t_04_mine.task.TaskInfoActivity;
import com.dw.yzh.t_04_mine.task.UnTaskFragment;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;
import com.dw.yzh.t_04_mine.zz.ZZStep02Activity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.dw.yzh.t_01_msg.chat.group.SureJoinGroupActivity;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.dw.yzh.t_04_mine.qr.QrScanActivity;
import com.dw.yzh.t_04_mine.qr.ScanResultHandler;
import com.dw.yzh.t_04_mine.setting.SettingActivity;
import com.z.api.database.User;
import com.z.api.dialog.UpdateDialog;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the "mine" pages rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MineRulesTest {

    /**
     * Applied around every test method; the static helpers below touch SERVER and the app's state,
     * so they are only called from inside a test this rule wraps.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /** The update dialog that is showing, or null. */
    private static Dialog updateShown() throws Exception {
        // Requests are drained first, so a dialog opened in answer to a request is already in
        // Robolectric's shown list; without this the loop could find nothing even though a dialog
        // is about to show.
        AppTest.finishRequests();
        // Other dialogs may be recorded as well; only an UpdateDialog that is still showing
        // counts, so one cancelled or dismissed earlier is passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** The update dialog the main screen showed at its start, or null. */
    private static Dialog updateShownAtStart() throws Exception {
        // Clearing Robolectric's record of shown dialogs keeps a dialog from an earlier start out
        // of the search, so null here means this start showed none.
        ShadowDialog.reset();
        // setup() takes the main screen through create, start and resume, the path a fresh start
        // of the app follows.
        Robolectric.buildActivity(MainActivity.class).setup();
        return updateShown();
    }

    @Test
    public void theSilentUpdateCheckAsksOnceADayUnlessTheUpdateIsForced() throws Exception {
        SERVER.addUser("13800001250", "韩医生");
        // Version 2 is not forced; the byte array is the package content the fake server hands out
        // for it.
        SERVER.setLatestVersion(2, "1.1", "新功能", false, new byte[100]);
        AppTest.login("13800001250");
        // The main screen opened by the login makes the silent check, so a dialog is expected here
        // with no extra step.
        Dialog first = updateShown();
        assertTrue(first != null);
        // It may be put off: cancelled, and not asked again today for this version.
        first.findViewById(R.id.da6_cancel).performClick();
        // A new start of the main screen the same day shows nothing for version 2, because the
        // cancel above put that version off.
        assertEquals(null, updateShownAtStart());

        // A forced update is asked at every start, with no way to put it off.
        SERVER.setLatestVersion(3, "1.2", "重要更新", true, new byte[100]);
        // Two starts in a row show that a forced dialog comes back at each start and is not
        // limited to once a day.
        for (int start = 0; start < 2; start++) {
            Dialog forced = updateShownAtStart();
            // With no cancel button visible and back ignored (the dialog is still showing after
            // onBackPressed), the forced dialog cannot be dismissed.
            assertEquals(View.GONE, forced.findViewById(R.id.da6_cancel).getVisibility());
            forced.onBackPressed();
            assertTrue(forced.isShowing());
        }
        // A later version that is not forced is asked once again.
        SERVER.setLatestVersion(4, "1.3", "体验优化", false, new byte[100]);
        // Version 4 is not the version that was put off, so the first start shows it; that dialog
        // is left unanswered, yet the second start the same day shows nothing, so being shown once
        // already counts as the day's asking.
        assertTrue(updateShownAtStart() != null);
        assertEquals(null, updateShownAtStart());
    }

    /** What the scanner does with the text it read: the screen it opens and the id it hands on. */
    private static Intent route(String text) {
        // A fresh scanner for each text, so no result left by an earlier scan can be read instead.
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        // Called with no bitmap, as the decoder would after reading the text; the scanner records
        // what to do as its activity result.
        scan.onAnalyzeSuccess(null, text);
        // The scanner's result code and data are handed to ScanResultHandler as the screen that
        // started the scanner would get them; the handler is given the scanner as its context, so
        // the screen it opens shows up as the scanner's next started activity.
        ScanResultHandler.handleScanResult(shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent(), scan);
        // Null when the handler started nothing.
        return shadowOf(scan).getNextStartedActivity();
    }

    @Test
    public void aScannedCodeOpensTheScreenItsPrefixNames() throws Exception {
        Intent login = route("qrcode_login:pc9");
        assertEquals(WebLoginConfirmActivity.class.getName(), login.getComponent().getClassName());
        // A web login code is passed on whole, prefix included, under the qid extra.
        assertEquals("qrcode_login:pc9", login.getStringExtra("qid"));
        // Each row holds the scanned text, the expected screen class and the expected id extra;
        // the id is what follows the prefix and its colon, e.g. group_id:g7 gives g7.
        String[][] routes = {
                {"group_id:g7", SureJoinGroupActivity.class.getName(), "g7"},
                {"studio_id:s1", HomeStudio4DisplayActivity.class.getName(), "s1"},
                {"com_id:c2", HomeCom4DisplayActivity.class.getName(), "c2"},
                {"bloc_id:b3", HomeBloc4DisplayActivity.class.getName(), "b3"}};
        // Each text gets its own scanner through route, so the rows cannot affect one another.
        for (String[] expected : routes) {
            Intent intent = route(expected[0]);
            assertEquals(expected[1], intent.getComponent().getClassName());
            assertEquals(expected[2], intent.getStringExtra("id"));
        }
        // Anything else is a user id, also inside the WeChat link of a user's card.
        Intent user = route("u42");
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("u42", user.getStringExtra("userid"));
        Intent wrapped = route("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri="
                + "https%3a%2f%2fgate.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo&state=doctoru43#wechat_redirect");
        // The card link ends in a state parameter of doctor followed by the user id, and the
        // handler takes the id from there: state=doctoru43 gives u43.
        assertEquals("u43", wrapped.getStringExtra("userid"));
        // A picture that holds no code: the scanner reports the failure and opens nothing.
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class).setup().get();
        // The path the scanner takes when the picture holds no readable code.
        scan.onAnalyzeFailed();
        ScanResultHandler.handleScanResult(shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent(), scan);
        assertNull(shadowOf(scan).getNextStartedActivity());
        // The failure is reported as a toast, read from its tt_text view by MineTest.toast().
        assertEquals("解析二维码失败", MineTest.toast());
    }

    /** The server tells the app, through the chat connection, that the user's record changed. */
    private static void serverPushesUserUpdate() throws Exception {
        // Sending the command and then draining requests lets the refresh it starts finish, so the
        // mine tab already shows the new record when this returns.
        serverAsksForUserUpdate();
        AppTest.finishRequests();
    }

    /**
     * Delivers the update command but leaves the refresh it causes unfinished; the logout test
     * needs that split to log out while the refresh is held.
     */
    private static void serverAsksForUserUpdate() throws Exception {
        AppTest.startChatService();
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        // A received CMD message whose body is a JSON object with update_userinfo as its only
        // action field.
        message.addBody(new EMCmdMessageBody(new JSONObject().put("action", "update_userinfo").toString()));
        // Handed to the chat SDK's chat manager as if it had come in over the connection.
        EMClient.getInstance().chatManager().receive(message);
        // Idling the main looper runs the work the message's listeners posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void certificationUnlocksTitleEditsOnceTheServerApprovesIt() throws Exception {
        String me = SERVER.addUser("13800001251", "许医生");
        MainActivity main = MineTest.mineTab("13800001251");
        main.findViewById(R.id.fm_edit).performClick();
        UserInfoUpdateActivity profile = MineTest.next(main, UserInfoUpdateActivity.class);
        profile.findViewById(R.id.auu_job_l).performClick();
        JobActivity job = MineTest.next(profile, JobActivity.class);
        // The job picked here decides how the certified title reads on the mine tab: later the
        // doctor's rank name is expected there.
        AppTest.tap(job.getWindow().getDecorView(), "医生");
        MineTest.returnResult(profile, job);
        // Goes through all three steps of certification, leaving the application pending on the
        // server.
        MineTest.applyForCertification(main);
        // Pending: the entry and the title rows still start at the first step.
        serverPushesUserUpdate();
        main.findViewById(R.id.fm_zz_l).performClick();
        // While the application is pending, the certification entry still starts at step one.
        assertEquals(ZZStep01Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Approves the application on the fake server; nothing reaches the app until requests are
        // drained.
        SERVER.reviewAuth(me, true);
        // The review's notice reaches the phone through the chat service.
        AppTest.finishRequests();
        // Certified: the badge, the doctor's rank for the title, and step two straight away.
        assertEquals(R.mipmap.auth_on, shadowOf(((ImageView) main.findViewById(R.id.fm_auth)).getDrawable()).getCreatedFromResId());
        // The title chosen in the application (the deputy senior title) is shown on the mine tab
        // under the doctor's rank name for it.
        assertEquals("副主任医师", MineTest.text(main, R.id.fm_zc));
        main.findViewById(R.id.fm_zz_l).performClick();
        assertEquals(ZZStep02Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.fm_edit).performClick();
        UserInfoUpdateActivity edit = MineTest.next(main, UserInfoUpdateActivity.class);
        // The edit screen shows the title that was certified.
        assertEquals("副高级职称", MineTest.text(edit, R.id.auu_zc));
        edit.findViewById(R.id.auu_zc_l).performClick();
        // Once certified, the title row asks for a confirmation, and confirming sends the user to
        // step two of certification instead of a plain title picker.
        MineTest.dialog().findViewById(R.id.da6_ok).performClick();
        assertEquals(ZZStep02Activity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTaskEntryShowsOnlyForExpertsAndDispatchOnlyForHosts() throws Exception {
        String me = SERVER.addUser("13800001252", "何医生");
        SERVER.certify(me);
        MainActivity main = MineTest.mineTab("13800001252");
        // Certified but not an expert: the task entry is absent from the buttons row.
        assertNull(findText(main.findViewById(R.id.fm_btn_rl), "我的任务"));
        SERVER.setProfessor(me, true);
        // The mine tab learns of the expert flag only through a pushed update, after which the
        // entry is found and opens the task list.
        serverPushesUserUpdate();
        findText(main.findViewById(R.id.fm_btn_rl), "我的任务").performClick();
        assertEquals(MyTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Hosting no team: still no dispatch entry.
        assertNull(findText(main.findViewById(R.id.fm_btn_rl), "调度管理"));
        SERVER.setProfessor(me, false);
        serverPushesUserUpdate();
        // Taking the flag away removes the entry again, so the tab follows the record both ways.
        assertNull(findText(main.findViewById(R.id.fm_btn_rl), "我的任务"));
        // Once a studio the user made passes its review, the dispatch entry shows.
        AppTest.hostTeam(main, "工作站", "何氏", "骨科", "", true);
        // Returning to the mine tab after hosting, then pushing an update, lets the tab reread the
        // record that now includes the approved studio.
        main.findViewById(R.id.main_tab_mine).performClick();
        serverPushesUserUpdate();
        assertNotNull(findText(main.findViewById(R.id.fm_btn_rl), "调度管理"));
    }

    @Test
    public void anUpdateAnsweredAfterTheUserLoggedOutDoesNotLogHimBackIn() throws Exception {
        SERVER.addUser("13800001253", "钟医生");
        MainActivity main = MineTest.mineTab("13800001253");
        // On a slow network, the user logs out before the refresh the server asked for is answered.
        java.util.concurrent.CountDownLatch slow = AppTest.holdRequests();
        serverAsksForUserUpdate();
        main.findViewById(R.id.fm_set_l).performClick();
        // Settings is built from the intent the mine tab started; its logout button opens a
        // confirmation dialog.
        Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.as_logout).performClick();
        // Confirming logs the user out while the refresh is still held.
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        // Releasing the latch and draining lets the late answer arrive; the assertion below fails
        // if handling it stores the user again.
        slow.countDown();
        AppTest.finishRequests();
        assertNull(User.getCurrentUser());
    }

    @Test
    public void aSubmittedPaperIsWithdrawnBeforeItIsDeleted() throws Exception {
        String me = SERVER.addUser("13800001254", "邹医生");
        String event = SERVER.addEvent(new JSONObject().put("title", "呼吸年会").put("userid", me));
        // A paper already under review, put on the server as the paper website would.
        MineTest.paper(me, event, "哮喘的随访", "论著", "审核中");
        MainActivity main = MineTest.mineTab("13800001254");
        main.findViewById(R.id.fm_paper_l).performClick();
        MyPaperActivity list = MineTest.next(main, MyPaperActivity.class);
        RecyclerView rows = list.findViewById(R.id.amp_rc);
        // The list loads from the server, so the test waits until its single row is in the
        // adapter.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        MineTest.row(rows, 0).performClick();
        PaperInfoActivity info = MineTest.next(list, PaperInfoActivity.class);
        // Submitted: under review, it can only be withdrawn.
        waitUntil(() -> "审核中".equals(MineTest.text(info, R.id.api_state)));
        // Under review, the delete item of the more menu is hidden; the menu opens from
        // actionBarRightRl and offers withdraw.
        assertEquals(View.GONE, info.findViewById(R.id.bar_more_del_l).getVisibility());
        info.findViewById(R.id.actionBarRightRl).performClick();
        info.findViewById(R.id.bar_more_revoke_l).performClick();
        MineTest.dialog().findViewById(R.id.da6_ok).performClick();
        // Withdrawn: a draft again, which may be deleted.
        waitUntil(() -> "未完成".equals(MineTest.text(info, R.id.api_state)));
        info.findViewById(R.id.actionBarRightRl).performClick();
        info.findViewById(R.id.bar_more_del_l).performClick();
        MineTest.dialog().findViewById(R.id.da6_ok).performClick();
        // Deleting finishes the info screen; its result goes back to the list, which drops the row
        // at once, before any reload.
        waitUntil(info::isFinishing);
        MineTest.returnResult(list, info);
        assertEquals(0, rows.getAdapter().getItemCount());
        // Deleted: the server lists it no more.
        list.<GSwipeRefreshLayout>findViewById(R.id.amp_refresh_layout).startRefresh();
        waitUntil(() -> list.findViewById(R.id.amp_no_paper).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTaskPastItsDeadlineIsNotScored() throws Exception {
        String me = SERVER.addUser("13800001255", "喻教授");
        String author = SERVER.addUser("13800001256", "柏医生");
        String event = SERVER.addEvent(new JSONObject().put("title", "呼吸年会").put("userid", author));
        SERVER.setProfessor(me, true);
        // The deadline is one second before the moment of assignment, so the task is already
        // overdue when the list loads.
        SERVER.assignPaper(me, MineTest.paper(author, event, "哮喘的随访", "论著", "审核中"), System.currentTimeMillis() - 1000);
        MainActivity main = MineTest.mineTab("13800001255");
        main.findViewById(R.id.fm_task_l).performClick();
        MyTaskActivity tasks = MineTest.next(main, MyTaskActivity.class);
        RecyclerView todo = MineTest.tabList(tasks, UnTaskFragment.class, R.id.ft_rv);
        waitUntil(() -> todo.getAdapter().getItemCount() == 1);
        // The row's time label shows the past-deadline text in place of a countdown.
        assertEquals("已截止", MineTest.text(MineTest.row(todo, 0), R.id.it_time));
        MineTest.row(todo, 0).performClick();
        TaskInfoActivity late = MineTest.next(tasks, TaskInfoActivity.class);
        // The score entry, api_state, which opens scoring in the expert test of MineTest, is
        // hidden for an overdue task.
        assertEquals(View.GONE, late.findViewById(R.id.api_state).getVisibility());
    }
}
