/*
 * Drives the team screens of the contacts tab under Robolectric against the fake SERVER that
 * AppTest provides. Each test seeds users and teams on SERVER, logs in, and then moves from screen
 * to screen. A click records a started intent on the current activity, and next() takes that
 * intent and sets up the activity it names. Results are handed back by hand with receiveResult.
 * Changes made on the server side reach the app through push() command messages or a pull to
 * refresh, and waitUntil polls until the UI catches up. Because next() consumes the pending
 * intent, it has to follow the click that started the screen, before any other check of that
 * activity's started intents.
 */
package com.dw.yzh.t_02_mail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.chat.group.GroupInfoActivity;
import com.dw.yzh.t_02_mail.team.create.CreateActivity;
import com.dw.yzh.t_02_mail.team.create.CreateComS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateComS2Activity;
import com.dw.yzh.t_02_mail.team.create.CreateComS3Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioOKActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_02_mail.team.other.FollowActivity;
import com.dw.yzh.t_02_mail.team.other.OtherActivity;
import com.dw.yzh.t_02_mail.team.display.TeamApplyActivity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS2Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS3Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS4Activity;
import com.dw.yzh.t_02_mail.team.manager.ActivityActivity;
import com.dw.yzh.t_02_mail.team.manager.ActivityAdapter;
import com.dw.yzh.share.SelfShareActivity;
import com.dw.yzh.share.TeamShareActivity;
import com.dw.yzh.t_02_mail.team.manager.AddInputActivity;
import com.dw.yzh.t_02_mail.team.manager.HomeCom4ManagerActivity;
import com.dw.yzh.t_02_mail.team.manager.HomeStudio4ManagerActivity;
import com.dw.yzh.t_02_mail.team.manager.MemberAddActivity;
import com.dw.yzh.t_02_mail.team.manager.MemberActivity;
import com.dw.yzh.t_02_mail.team.manager.NextHostActivity;
import com.dw.yzh.t_02_mail.team.manager.QrTeamCodeActivity;
import com.dw.yzh.t_02_mail.team.manager.RecruitActivity;
import com.dw.yzh.t_02_mail.team.manager.StarAddActivity;
import com.dw.yzh.t_02_mail.team.manager.StudioAuthActivity;
import com.dw.yzh.search.TeamSearchActivity;
import com.dw.yzh.t_02_mail.team.space.MoreActivity;
import com.dw.yzh.t_02_mail.team.space.MoreNoticeActivity;
import com.dw.yzh.t_02_mail.team.space.SpaceActivity;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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

/**
 * Teams, reached from the contacts tab: creating one through its wizard and its review, a team's
 * public home, running one's own team, and the teams one joined or follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TeamsTest {

    /**
     * The rule comes from AppTest and wraps every test here. Each test seeds its own users on
     * SERVER with mobiles that no other test uses, so no test relies on another's data.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /**
     * Covers the wizard's guards, the read-only view while a team is under review, and the
     * edit-and-resubmit path after a rejection.
     */
    @Test
    public void aCertifiedDoctorCreatesACommitteeWhichIsReviewedRejectedAndResubmitted() throws Exception {
        String me = SERVER.addUser("13800001001", "李医生");
        // The user is certified before logging in, so the session starts with that status.
        SERVER.certify(me);
        MainActivity main = AppTest.login("13800001001").get();
        // Every test here that later calls push() starts the chat service right after login.
        AppTest.startChatService();
        main.findViewById(R.id.main_tab_mail).performClick();
        RecyclerView list = main.findViewById(R.id.vc_rv);

        // tap() waits for the row and clicks it, and the row belongs to main's list, so next()
        // reads the intent from main.
        tap(list, "创建新的团队");
        CreateActivity choice = next(main, CreateActivity.class);
        // A studio's second step starts with no project chosen, and goes on only with one.
        choice.findViewById(R.id.act_studio_l).performClick();
        // Each wizard step is started from the one before it, so every next() below takes the
        // previous step as its source.
        CreateStudioS1Activity studio = next(choice, CreateStudioS1Activity.class);
        type(studio, R.id.acs1_name, "心血管");
        type(studio, R.id.acs1_intr, "介入团队");
        // Typing happens before the wait, so the availability label the test waits on reflects the
        // final name.
        waitUntil(() -> "名称可用".equals(text(studio, R.id.acs1_state)));
        studio.findViewById(R.id.next).performClick();
        CreateStudioS2Activity studio2 = next(studio, CreateStudioS2Activity.class);
        type(studio2, R.id.acs2_zg, "冠脉介入");
        studio2.findViewById(R.id.next).performClick();
        // getNextStartedActivity() returning null shows that the step did not move on. studio2 is
        // simply left open while the test goes back to the choice screen.
        assertTrue(shadowOf(studio2).getNextStartedActivity() == null);
        // The choice screen set up earlier is still alive, so its committee option can be clicked
        // after the studio detour.
        choice.findViewById(R.id.act_com_l).performClick();
        CreateComS1Activity s1 = next(choice, CreateComS1Activity.class);
        type(s1, R.id.acc1_host, "华西");
        type(s1, R.id.acc1_name, "心血管");
        type(s1, R.id.acc1_p, "介入");
        waitUntil(() -> "名称可用".equals(text(s1, R.id.acc1_state)));
        s1.findViewById(R.id.next).performClick();
        CreateComS2Activity s2 = next(s1, CreateComS2Activity.class);
        type(s2, R.id.acc2_zg, "冠脉介入");
        type(s2, R.id.acc2_dy, "华西的介入团队");
        // The aim is left out: the step says so and stays.
        s2.findViewById(R.id.next).performClick();
        // The refusal is found as text anywhere in the step's window. The wait is there in case
        // the message shows up asynchronously.
        waitUntil(() -> findText(s2.getWindow().getDecorView(), "组织宗旨不能为空") != null);
        assertTrue(shadowOf(s2).getNextStartedActivity() == null);
        type(s2, R.id.acc2_zz, "规范介入治疗");
        s2.findViewById(R.id.next).performClick();
        CreateComS3Activity s3 = next(s2, CreateComS3Activity.class);
        // The roles a committee offers come from the server.
        assertNotNull(findText(s3.findViewById(R.id.acs5_role_l), "主任委员"));
        s3.findViewById(R.id.next).performClick();
        // Even for a committee, the last step finishes and starts CreateStudioOKActivity, as the
        // class name check that follows shows.
        waitUntil(s3::isFinishing);
        assertEquals(CreateStudioOKActivity.class.getName(), shadowOf(s3).getNextStartedActivity().getComponent().getClassName());

        // Under review: the row says so, and opens the form read-only.
        waitUntil(() -> findRow(list, "华西心血管介入学术委员会") != null);
        waitUntil(() -> findText(list, "审核中") != null);
        tap(list, "华西心血管介入学术委员会");
        CreateComS1Activity view = next(main, CreateComS1Activity.class);
        assertEquals("华西", text(view, R.id.acc1_host));
        // Opened from a row under review, the form's host field is disabled. The edit path below
        // expects the same field to be enabled.
        assertFalse(view.findViewById(R.id.acc1_host).isEnabled());

        // Rejected by the server's review: the row offers to edit and resubmit.
        SERVER.teams.review("华西心血管介入学术委员会", false);
        push("friend_list_update");
        waitUntil(() -> findText(list, "未通过") != null);
        // On a rejected row, the manager button, not the row itself, opens the form for editing.
        findRow(list, "华西心血管介入学术委员会").findViewById(R.id.imm_manager).performClick();
        CreateComS1Activity edit = next(main, CreateComS1Activity.class);
        assertTrue(edit.findViewById(R.id.acc1_host).isEnabled());
        // The team's own name is checked again, and it still has to come back as available before
        // next is pressed.
        waitUntil(() -> "名称可用".equals(text(edit, R.id.acc1_state)));
        edit.findViewById(R.id.next).performClick();
        CreateComS2Activity edit2 = next(edit, CreateComS2Activity.class);
        // The second step is filled in from the rejected submission, so the aim typed earlier
        // shows up here.
        assertEquals("规范介入治疗", text(edit2, R.id.acc2_zz));
        type(edit2, R.id.acc2_zz, "规范冠脉介入治疗");
        edit2.findViewById(R.id.next).performClick();
        CreateComS3Activity edit3 = next(edit2, CreateComS3Activity.class);
        edit3.findViewById(R.id.next).performClick();
        waitUntil(edit3::isFinishing);
        // Resubmitting puts the row back to 审核中 without any push.
        waitUntil(() -> findText(list, "审核中") != null);
    }

    @Test
    public void aDoctorFindsAStudioOnTheSquareFollowsAppliesJoinsAndQuits() throws Exception {
        String host = SERVER.addUser("13800001011", "王医生");
        // Two approved studios from the same host. The helper names them theme + name + 工作站, so
        // the square lists 王氏心脏康复工作站 and 王氏糖尿病工作站.
        studio(host, "王氏", "心脏康复");
        studio(host, "王氏", "糖尿病");
        String me = SERVER.addUser("13800001012", "孙医生");
        // This user is not certified. Applying to a team does not call for it here.
        MainActivity main = AppTest.login("13800001012").get();
        main.findViewById(R.id.main_tab_mail).performClick();

        // The square's first row above the contacts, then the studio among the studios.
        SpaceActivity square = square(main);
        assertNotNull(squareRow(square, "王氏糖尿病工作站"));
        // The clickable part of a square row is its it_l child, not the row itself.
        squareRow(square, "王氏心脏康复工作站").findViewById(R.id.it_l).performClick();
        HomeStudio4DisplayActivity home = next(square, HomeStudio4DisplayActivity.class);
        // The home loads its state asynchronously. Waiting for the apply text makes sure that
        // loading has finished before follow is tapped.
        waitUntil(() -> findText(home.getWindow().getDecorView(), "申请加入") != null);
        assertNotNull(findText(home.getWindow().getDecorView(), "王氏心脏康复工作站"));

        findText(home.getWindow().getDecorView(), "关注").performClick();
        // The follow label is checked right away, with no wait.
        assertNotNull(findText(home.getWindow().getDecorView(), "已关注"));

        // Applying: a reason is needed, the role is one of the team's.
        home.findViewById(R.id.ahs_apply).performClick();
        // peek leaves the intent in place so next() can still consume it. The peeked copy is kept
        // to address the result later.
        Intent applyIntent = shadowOf(home).peekNextStartedActivity();
        TeamApplyActivity apply = next(home, TeamApplyActivity.class);
        // With no reason typed, sending is refused and the apply screen stays open.
        apply.findViewById(R.id.af_send).performClick();
        waitUntil(() -> findText(apply.getWindow().getDecorView(), "请填写验证信息") != null);
        assertFalse(apply.isFinishing());
        type(apply, R.id.af_reason, "我是康复科医生");
        // The roles offered come from the team's role_members, which the studio() helper sets to
        // the single role 秘书.
        apply.findViewById(R.id.amai_zw_l).performClick();
        waitUntil(() -> findText(apply.findViewById(R.id.amai_roles_l), "秘书") != null);
        findText(apply.findViewById(R.id.amai_roles_l), "秘书").performClick();
        apply.findViewById(R.id.af_send).performClick();
        assertTrue(apply.isFinishing());
        // Robolectric does not route the result back on its own, so the apply screen's result
        // intent is handed to the home. That is what turns the home's button to 已申请.
        shadowOf(home).receiveResult(applyIntent, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
        waitUntil(() -> findText(home.getWindow().getDecorView(), "已申请") != null);

        // The host accepts on his phone; as a member the home offers quitting, and no invitation (host only).
        SERVER.groups.acceptTeamApply("王氏心脏康复工作站", me);
        findView(home.getWindow().getDecorView(), GSwipeRefreshLayout.class).startRefresh();
        // Once the user is a member, the apply button is gone, quitting is offered, and adding
        // members stays hidden.
        waitUntil(() -> home.findViewById(R.id.ahs_apply).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.bar_more_quit_l).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bar_more_add_l).getVisibility());

        home.findViewById(R.id.ahs_members_l).performClick();
        MemberActivity members = next(home, MemberActivity.class);
        waitUntil(() -> findText(members.getWindow().getDecorView(), "孙医生") != null);
        assertNotNull(findText(members.getWindow().getDecorView(), "王医生"));
        // The members screen shows the creator's label and the role chosen when applying.
        assertNotNull(findText(members.getWindow().getDecorView(), "创建人"));
        assertNotNull(findText(members.getWindow().getDecorView(), "秘书"));

        // The action bar's right button opens the more menu that holds the quit option. The
        // dialog's da6_ok confirms it.
        home.findViewById(R.id.actionBarRightRl).performClick();
        home.findViewById(R.id.bar_more_quit_l).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(home::isFinishing);
        // Quitting is checked on the server side: the user is out of the team and in no group at
        // all.
        assertFalse(SERVER.teams.members("王氏心脏康复工作站").contains(me));
        assertTrue(SERVER.groups.groupsOf(me).isEmpty());
    }

    @Test
    public void theHostRunsHisStudioHandsItOverAndDismissesHisCommittee() throws Exception {
        String me = SERVER.addUser("13800001021", "张医生");
        SERVER.certify(me);
        SERVER.addUser("13800001022", "钱医生");
        MainActivity main = AppTest.login("13800001021").get();
        AppTest.startChatService();
        // Two teams are hosted through AppTest.hostTeam before the tab is opened. The rows checked
        // later join theme, name, project and type, for example 张氏 + 肿瘤 + 工作站 and 张氏 + 肿瘤 + 化疗 +
        // 学术委员会.
        AppTest.hostTeam(main, "工作站", "张氏", "肿瘤", "", true);
        AppTest.hostTeam(main, "学术委员会", "张氏", "肿瘤", "化疗", true);
        main.findViewById(R.id.main_tab_mail).performClick();
        RecyclerView list = main.findViewById(R.id.vc_rv);
        waitUntil(() -> findRow(list, "张氏肿瘤工作站") != null);
        // On a slow network, the rows tapped before the team has loaded open nothing.
        java.util.concurrent.CountDownLatch slow = AppTest.holdRequests();
        findRow(list, "张氏肿瘤工作站").findViewById(R.id.imm_manager).performClick();
        HomeStudio4ManagerActivity home = next(main, HomeStudio4ManagerActivity.class);
        home.findViewById(R.id.ahs_member_add_l).performClick();
        home.findViewById(R.id.ahs_edit).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        slow.countDown();
        // The event is tied to this studio through the id extra the home was started with. That is
        // why the events screen later lists 肿瘤沙龙.
        String id = home.getIntent().getStringExtra("id");
        SERVER.addEvent(new JSONObject().put("title", "肿瘤沙龙").put("photo", "").put("organizer", "张氏肿瘤工作站")
                .put("location", "北京 北京").put("userid", me).put("team", new JSONObject().put("id", id).put("type", "工作站")));
        // The nick label filling in shows that the held requests have completed.
        waitUntil(() -> "张氏肿瘤工作站".equals(text(home, R.id.ahs_nick)));

        // A member, added by mobile.
        home.findViewById(R.id.ahs_member_add_l).performClick();
        MemberAddActivity add = next(home, MemberAddActivity.class);
        // ama_5_l leads to adding by mobile. The mobile typed belongs to the second user
        // registered above, so the input screen finishes.
        add.findViewById(R.id.ama_5_l).performClick();
        AddInputActivity input = next(add, AddInputActivity.class);
        type(input, R.id.amai_mobile, "13800001022");
        type(input, R.id.amai_name, "钱医生");
        input.findViewById(R.id.next).performClick();
        waitUntil(input::isFinishing);

        // Recruitment: an empty text is refused, then posted.
        home.findViewById(R.id.ahs_recruit_l).performClick();
        RecruitActivity recruit = next(home, RecruitActivity.class);
        // An empty text is typed on purpose, so the refusal message appears and the screen stays
        // open.
        type(recruit, R.id.as_content, "");
        recruit.findViewById(R.id.as_next).performClick();
        waitUntil(() -> findText(recruit.getWindow().getDecorView(), "招募信息不能为空") != null);
        type(recruit, R.id.as_content, "招聘主治医师两名");
        recruit.findViewById(R.id.as_next).performClick();
        waitUntil(recruit::isFinishing);

        // Star members.
        home.findViewById(R.id.ahs_star_l).performClick();
        // The star screen's intent is peeked so that a result can be sent back to the home after
        // the star screen finishes.
        Intent starIntent = shadowOf(home).peekNextStartedActivity();
        StarAddActivity star = next(home, StarAddActivity.class);
        star.findViewById(R.id.asa_add_u).performClick();
        ((EditText) star.findViewById(R.id.iss_name)).setText("吴院士");
        star.findViewById(R.id.next).performClick();
        waitUntil(star::isFinishing);
        // The result carries no data. RESULT_OK alone is what the home receives.
        shadowOf(home).receiveResult(starIntent, Activity.RESULT_OK, null);

        // Edit: the name stays, the intro changes.
        waitUntil(() -> findText(home.getWindow().getDecorView(), "肿瘤的工作站") != null);
        home.findViewById(R.id.ahs_edit).performClick();
        CreateStudioS1Activity edit = next(home, CreateStudioS1Activity.class);
        // When editing an existing studio, the name field is disabled.
        assertFalse(edit.findViewById(R.id.acs1_name).isEnabled());
        type(edit, R.id.acs1_intr, "肿瘤综合治疗");
        // Each of the four steps is passed with next as it stands. Only the intro is changed.
        edit.findViewById(R.id.next).performClick();
        CreateStudioS2Activity edit2 = next(edit, CreateStudioS2Activity.class);
        edit2.findViewById(R.id.next).performClick();
        CreateStudioS3Activity edit3 = next(edit2, CreateStudioS3Activity.class);
        edit3.findViewById(R.id.next).performClick();
        CreateStudioS4Activity edit4 = next(edit3, CreateStudioS4Activity.class);
        edit4.findViewById(R.id.next).performClick();
        waitUntil(edit4::isFinishing);
        // After the wizard finishes, the home shows the new intro with no extra push.
        waitUntil(() -> "肿瘤综合治疗".equals(text(home, R.id.ahs_intr)));

        // Authentication is applied for, waits for the server, then shows.
        home.findViewById(R.id.ahs_auth_l).performClick();
        StudioAuthActivity auth = next(home, StudioAuthActivity.class);
        auth.findViewById(R.id.asa_auth).performClick();
        // finishRequests is called around the push, so the auth request and the reload the push
        // causes have both run before the row is tapped again.
        AppTest.finishRequests();
        push("friend_list_update");
        AppTest.finishRequests();
        home.findViewById(R.id.ahs_auth_l).performClick();
        // Before the server authorizes, the auth row opens CreateStudioOKActivity instead of the
        // auth screen.
        next(home, CreateStudioOKActivity.class);
        SERVER.teams.authorizeStudio("张氏肿瘤工作站");
        push("friend_list_update");
        // Once the server authorizes the studio and pushes, the auth label reads 已认证.
        waitUntil(() -> "已认证".equals(text(home, R.id.ahs_auth_go)));

        home.findViewById(R.id.ahs_member_l).performClick();
        MemberActivity members = next(home, MemberActivity.class);
        waitUntil(() -> findText(members.getWindow().getDecorView(), "钱医生") != null);
        home.findViewById(R.id.ahs_activity_l).performClick();
        // The events screen is built here rather than through next(), so that the controller is
        // kept and the screen can be torn down below.
        ActivityController<ActivityActivity> screen = Robolectric.buildActivity(ActivityActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ActivityActivity events = screen.get();
        waitUntil(() -> findText(events.getWindow().getDecorView(), "肿瘤沙龙") != null);
        // With one event on the server, the empty-state button is not shown.
        assertFalse(events.findViewById(R.id.fa_null_btn).isShown());
        // Closed, the screen's banner loop ends after its pass.
        screen.pause().stop().destroy();
        waitUntil(() -> !bannerLoopRuns());
        home.findViewById(R.id.ahs_qrcode_l).performClick();
        // The QR screen is given studio_id: followed by the studio's id as its data.
        assertEquals("studio_id:" + id, next(home, QrTeamCodeActivity.class).getIntent().getStringExtra("data"));

        // Handing over: another member is chosen to host.
        home.findViewById(R.id.ahs_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        NextHostActivity nextHost = next(home, NextHostActivity.class);
        waitUntil(() -> findText(nextHost.getWindow().getDecorView(), "钱医生") != null);
        // The host does not appear among the candidates, only other members do.
        assertEquals(null, findText(nextHost.getWindow().getDecorView(), "张医生"));
        tapItem(findText(nextHost.getWindow().getDecorView(), "钱医生"));
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(nextHost::isFinishing);
        // After the hand-over, the former host is no longer a member on the server.
        assertFalse(SERVER.teams.members("张氏肿瘤工作站").contains(me));

        // Dismissing his committee: it is gone from the server and the contacts.
        findRow(list, "张氏肿瘤化疗学术委员会").findViewById(R.id.imm_manager).performClick();
        HomeCom4ManagerActivity committee = next(main, HomeCom4ManagerActivity.class);
        waitUntil(() -> "张氏肿瘤化疗学术委员会".equals(text(committee, R.id.ahs_nick)));
        committee.findViewById(R.id.ahs_dismiss).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(committee::isFinishing);
        // After dismissal, the server reports no member list at all for the team, rather than an
        // empty one.
        assertEquals(null, SERVER.teams.members("张氏肿瘤化疗学术委员会"));
        waitUntil(() -> findRow(list, "张氏肿瘤化疗学术委员会") == null);
    }

    @Test
    public void aDoctorSeesTheTeamsSheJoinedAndFollows() throws Exception {
        String host = SERVER.addUser("13800001031", "陈医生");
        studio(host, "陈氏", "眼科");
        // The committee's row name joins name, main subject, project and type: 陈氏 + 眼科 + 青光眼 +
        // 学术委员会.
        SERVER.teams.create(host, "学术委员会", new JSONObject().put("name", "陈氏").put("main_subject", "眼科").put("project", "青光眼")
                .put("major_project", "青光眼手术").put("group_desc", "眼科学组").put("group_aim", "防盲"));
        SERVER.teams.review("陈氏眼科青光眼学术委员会", true);
        // This team has no project, so its name is 陈氏 + 骨科 + 医生集团.
        SERVER.teams.create(host, "医生集团", new JSONObject().put("name", "陈氏").put("main_subject", "骨科")
                .put("major_project", "关节置换").put("group_desc", "骨科集团").put("group_aim", "行走自如"));
        SERVER.teams.review("陈氏骨科医生集团", true);
        String me = SERVER.addUser("13800001032", "林医生");
        MainActivity main = AppTest.login("13800001032").get();
        AppTest.startChatService();
        main.findViewById(R.id.main_tab_mail).performClick();
        RecyclerView list = main.findViewById(R.id.vc_rv);
        // From the square: apply to the studio and the committee (their host accepts), follow the doctor group.
        SpaceActivity square = square(main);
        // Square tabs 01, 02 and 03 list studios, committees and doctor groups. Each opens its own
        // display screen, whose class squareHome checks.
        applyFrom(squareHome(square, R.id.av_tab_01_rl, "陈氏眼科工作站", HomeStudio4DisplayActivity.class), "我是眼科医生");
        applyFrom(squareHome(square, R.id.av_tab_02_rl, "陈氏眼科青光眼学术委员会", HomeCom4DisplayActivity.class), "我是眼科医生");
        Activity bloc = squareHome(square, R.id.av_tab_03_rl, "陈氏骨科医生集团", HomeBloc4DisplayActivity.class);
        waitUntil(() -> findText(bloc.getWindow().getDecorView(), "关注") != null);
        findText(bloc.getWindow().getDecorView(), "关注").performClick();
        // finishRequests lets the follow request finish before the server-side accepts and the
        // push.
        AppTest.finishRequests();
        SERVER.groups.acceptTeamApply("陈氏眼科工作站", me);
        SERVER.groups.acceptTeamApply("陈氏眼科青光眼学术委员会", me);
        push("friend_list_update");

        // The rows count the teams: two joined, one followed.
        waitUntil(() -> findRow(list, "(2)") != null && findText(findRow(list, "(2)"), "参加的团队") != null);
        assertNotNull(findText(findRow(list, "关注的团队"), "(1)"));
        tap(list, "参加的团队");
        OtherActivity joined = next(main, OtherActivity.class);
        waitUntil(() -> findText(joined.getWindow().getDecorView(), "陈氏眼科工作站") != null);
        joined.findViewById(R.id.av_tab_02_rl).performClick();
        waitUntil(() -> findText(joined.getWindow().getDecorView(), "陈氏眼科青光眼学术委员会") != null);
        // The committee's entry is clicked through its it_l ancestor, the same way as on the
        // square.
        tapAround(findText(joined.getWindow().getDecorView(), "陈氏眼科青光眼学术委员会"), R.id.it_l);
        HomeCom4DisplayActivity committee = next(joined, HomeCom4DisplayActivity.class);
        waitUntil(() -> findText(committee.getWindow().getDecorView(), "防盲") != null);

        tap(list, "关注的团队");
        FollowActivity followed = next(main, FollowActivity.class);
        // The first tab of the followed screen lists studios. None is followed, so its empty text
        // shows. The doctor group appears on tab 03.
        waitUntil(() -> findText(followed.getWindow().getDecorView(), "暂无关注的团队") != null);
        followed.findViewById(R.id.av_tab_03_rl).performClick();
        waitUntil(() -> findText(followed.getWindow().getDecorView(), "陈氏骨科医生集团") != null);
        View page = findText(followed.getWindow().getDecorView(), "陈氏骨科医生集团");
        // The loop climbs from the team's text to the first ancestor whose subtree holds
        // asa_null_l, which is that tab's page. Its empty text has to be hidden.
        while (page.findViewById(R.id.asa_null_l) == null)
            page = (View) page.getParent();
        assertFalse(page.findViewById(R.id.fa_null_text).isShown());
    }

    @Test
    public void theHostInvitesAFriendAMemberByMobileAndSomeoneNotRegisteredYet() throws Exception {
        String me = SERVER.addUser("13800001041", "周医生");
        String friend = SERVER.addUser("13800001042", "郑医生");
        SERVER.addFriends(me, friend);
        String other = SERVER.addUser("13800001043", "冯医生");
        SERVER.certify(me);
        MainActivity main = AppTest.login("13800001041").get();
        // The committee is named 周氏 + 肾内 + 透析 + 学术委员会, and only its host is a member at this
        // point.
        AppTest.hostTeam(main, "学术委员会", "周氏", "肾内", "透析", true);
        main.findViewById(R.id.main_tab_mail).performClick();
        RecyclerView list = main.findViewById(R.id.vc_rv);
        waitUntil(() -> findRow(list, "周氏肾内透析学术委员会") != null);
        findRow(list, "周氏肾内透析学术委员会").findViewById(R.id.imm_manager).performClick();
        HomeCom4ManagerActivity home = next(main, HomeCom4ManagerActivity.class);
        waitUntil(() -> "周氏肾内透析学术委员会".equals(text(home, R.id.ahs_nick)));
        home.findViewById(R.id.ahs_member_add_l).performClick();
        MemberAddActivity add = next(home, MemberAddActivity.class);

        // By mobile: a mobile is needed; a registered doctor joins with the chosen role.
        add.findViewById(R.id.ama_5_l).performClick();
        AddInputActivity input = next(add, AddInputActivity.class);
        // Pressing next with no mobile is refused with 手机号不能为空, and the screen stays.
        input.findViewById(R.id.next).performClick();
        waitUntil(() -> findText(input.getWindow().getDecorView(), "手机号不能为空") != null);
        type(input, R.id.amai_mobile, "13800001043");
        type(input, R.id.amai_name, "冯医生");
        // amai_zw_l loads the committee's roles into amai_roles_l, and 委员 is chosen from them.
        input.findViewById(R.id.amai_zw_l).performClick();
        waitUntil(() -> findText(input.findViewById(R.id.amai_roles_l), "委员") != null);
        findText(input.findViewById(R.id.amai_roles_l), "委员").performClick();
        input.findViewById(R.id.next).performClick();
        waitUntil(input::isFinishing);
        assertTrue(SERVER.teams.members("周氏肾内透析学术委员会").contains(other));

        // Someone not registered is invited, and is a member once registered.
        add.findViewById(R.id.ama_5_l).performClick();
        AddInputActivity invite = next(add, AddInputActivity.class);
        type(invite, R.id.amai_mobile, "13800001044");
        type(invite, R.id.amai_name, "韩医生");
        invite.findViewById(R.id.next).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(invite::isFinishing);
        String newcomer = SERVER.addUser("13800001044", "韩医生");
        assertTrue(SERVER.teams.members("周氏肾内透析学术委员会").contains(newcomer));

        // A friend gets an invitation in the chat.
        add.findViewById(R.id.ama_1_l).performClick();
        Intent pickIntent = shadowOf(add).peekNextStartedActivity();
        SelfShareActivity pick = next(add, SelfShareActivity.class);
        RecyclerView friends = pick.findViewById(R.id.vc_rv);
        waitUntil(() -> findRow(friends, "郑医生()") != null);
        findRow(friends, "郑医生()").findViewById(R.id.mci_selected).performClick();
        pick.findViewById(R.id.ai_ok).performClick();
        assertTrue(pick.isFinishing());
        // Handing the pick's result to the add screen sends the chat invitation and finishes the
        // add screen.
        shadowOf(add).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The invitation is the last text message in the friend's conversation and names both the
        // host and the team.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(friend).getLastMessage();
        assertEquals("您的好友周医生邀请您加入周氏肾内透析学术委员会", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertTrue(add.isFinishing());

        // Those who joined by mobile and by invitation are in the team's group chat, with the host.
        findRow(list, "周氏肾内透析学术委员会").findViewById(R.id.imm_group).performClick();
        EMChatActivity chat = next(main, EMChatActivity.class);
        chat.findViewById(R.id.actionBarRightRl).performClick();
        GroupInfoActivity info = next(chat, GroupInfoActivity.class);
        waitUntil(() -> "(3)".equals(text(info, R.id.agi_member_count)));
    }

    @Test
    public void aDoctorBrowsesTheSquareItsNoticesAndSearchesStudios() throws Exception {
        String host = SERVER.addUser("13800001051", "何医生");
        // Three studios come from studio(). A fourth is created directly with job_info, so its
        // recruitment text shows among the square's notices.
        studio(host, "何氏", "皮肤");
        studio(host, "何氏", "儿科");
        studio(host, "吕氏", "皮肤");
        SERVER.teams.create(host, "工作站", new JSONObject().put("theme", "何氏").put("name", "护理").put("main_subject", "护理")
                .put("major_project", "专科护理").put("intr", "护理团队").put("job_info", "招聘护士三名"));
        SERVER.teams.review("何氏护理工作站", true);
        SERVER.addUser("13800001052", "许医生");
        MainActivity main = AppTest.login("13800001052").get();
        main.findViewById(R.id.main_tab_mail).performClick();
        SpaceActivity square = square(main);
        View page = square.getWindow().getDecorView();
        waitUntil(() -> findText(page, "招聘护士三名") != null);

        // The notices, then more teams.
        itemOf(findText(page, "招募信息")).findViewById(R.id.it_more_l).performClick();
        MoreNoticeActivity notices = next(square, MoreNoticeActivity.class);
        waitUntil(() -> findText(notices.getWindow().getDecorView(), "招聘护士三名") != null);
        waitUntil(() -> findText(page, "工作站列表") != null);
        itemOf(findText(page, "工作站列表")).findViewById(R.id.it_more_l).performClick();
        MoreActivity more = next(square, MoreActivity.class);
        waitUntil(() -> findText(more.getWindow().getDecorView(), "吕氏皮肤工作站") != null);
        assertNotNull(findText(more.getWindow().getDecorView(), "何氏儿科工作站"));

        // Searching the studios by a word of their names; a word no name holds finds none.
        tapItem(findView(page, RecyclerView.class).getChildAt(0));
        TeamSearchActivity search = next(square, TeamSearchActivity.class);
        View found = search.getWindow().getDecorView();
        waitUntil(() -> findText(found, "何氏儿科工作站") != null);
        // A word that is in no name clears both studios. A shared word brings back the two that
        // hold it, while the third stays out.
        type(search, R.id.actionBarSearchEt, "口腔");
        waitUntil(() -> findText(found, "何氏儿科工作站") == null && findText(found, "吕氏皮肤工作站") == null);
        type(search, R.id.actionBarSearchEt, "皮肤");
        waitUntil(() -> findText(found, "吕氏皮肤工作站") != null && findText(found, "何氏皮肤工作站") != null);
        assertEquals(null, findText(found, "何氏儿科工作站"));
        tapItem(findText(found, "吕氏皮肤工作站"));
        HomeStudio4DisplayActivity home = next(search, HomeStudio4DisplayActivity.class);
        waitUntil(() -> findText(home.getWindow().getDecorView(), "吕氏皮肤工作站") != null);
    }

    @Test
    public void aDoctorSharesAStudioWithTwoFriendsInTheChat() throws Exception {
        String host = SERVER.addUser("13800001061", "姚医生");
        // The created studio's id is kept to check the share URL and the invite attribute.
        String id = studio(host, "姚氏", "心理");
        String me = SERVER.addUser("13800001062", "蒋医生");
        String one = SERVER.addUser("13800001063", "沈医生");
        String two = SERVER.addUser("13800001064", "韦医生");
        SERVER.addFriends(me, one);
        SERVER.addFriends(me, two);
        MainActivity main = AppTest.login("13800001062").get();
        main.findViewById(R.id.main_tab_mail).performClick();
        RecyclerView list = main.findViewById(R.id.vc_rv);
        // The friend rows are waited for before the square is opened, so the friend list has
        // loaded for the pick screen.
        waitUntil(() -> findRow(list, "韦医生()") != null);
        SpaceActivity square = square(main);
        squareRow(square, "姚氏心理工作站").findViewById(R.id.it_l).performClick();
        HomeStudio4DisplayActivity home = next(square, HomeStudio4DisplayActivity.class);
        waitUntil(() -> findText(home.getWindow().getDecorView(), "姚氏心理工作站") != null);

        home.findViewById(R.id.actionBarRightRl).performClick();
        home.findViewById(R.id.bar_more_share_l).performClick();
        TeamShareActivity share = next(home, TeamShareActivity.class);
        // The share URL ends in team-detail.html with the team id, the sharer's id and type=1.
        assertTrue(share.getIntent().getStringExtra("url").endsWith("team-detail.html?id=" + id + "&userid=" + me + "&type=1"));
        share.findViewById(R.id.ashare_self_rl).performClick();
        Intent pickIntent = shadowOf(share).peekNextStartedActivity();
        SelfShareActivity pick = next(share, SelfShareActivity.class);
        RecyclerView friends = pick.findViewById(R.id.vc_rv);
        waitUntil(() -> findRow(friends, "沈医生()") != null);
        findRow(friends, "沈医生()").findViewById(R.id.mci_selected).performClick();
        // Both friends are selected on the one pick screen before OK.
        findRow(friends, "韦医生()").findViewById(R.id.mci_selected).performClick();
        pick.findViewById(R.id.ai_ok).performClick();
        shadowOf(share).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // Each selected friend's last message carries the team name as text and a team_invite
        // attribute, a JSON object whose id is the studio's.
        for (String friend : new String[]{one, two}) {
            EMMessage sent = EMClient.getInstance().chatManager().getConversation(friend).getLastMessage();
            assertEquals("姚氏心理工作站", ((EMTextMessageBody) sent.getBody()).getMessage());
            assertEquals(id, new JSONObject(sent.getStringAttribute("team_invite")).getString("id"));
        }
        assertTrue(share.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** An approved studio that the host created on another phone. */
    static String studio(String host, String theme, String name) throws Exception {
        // Builds an approved studio with one role, 秘书, that has no members. The review name is
        // theme + name + 工作站: 王氏 + 心脏康复 gives 王氏心脏康复工作站. Returns the id that create hands back.
        String id = SERVER.teams.create(host, "工作站", new JSONObject().put("type", "个人品牌工作站").put("theme", theme)
                .put("name", name).put("intr", name + "的工作站").put("main_subject", name).put("major_project", "临床")
                .put("role_members", new JSONArray().put(new JSONObject().put("name", "秘书").put("userids", new JSONArray()))));
        SERVER.teams.review(theme + name + "工作站", true);
        return id;
    }

    /** The team square, opened from the contacts tab's first row. */
    static SpaceActivity square(MainActivity main) throws Exception {
        // Waits until the list has rows and scrolls to the top. It idles the main looper so the
        // layout settles, making child 0 the first row when it is clicked.
        RecyclerView list = main.findViewById(R.id.vc_rv);
        waitUntil(() -> list.getChildCount() > 0);
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        return next(main, SpaceActivity.class);
    }

    /** Opens, from the square's tab, the public home of the team named name. */
    static <T extends Activity> T squareHome(SpaceActivity square, int tab, String name, Class<T> type) throws Exception {
        // Clicks the tab, waits for the name, and clicks the entry through its it_l ancestor. The
        // started intent is read from the square.
        square.findViewById(tab).performClick();
        waitUntil(() -> findText(square.getWindow().getDecorView(), name) != null);
        tapAround(findText(square.getWindow().getDecorView(), name), R.id.it_l);
        return next(square, type);
    }

    /** Applies to join the team from its home with the reason; the home then says so. */
    static void applyFrom(Activity home, String reason) throws Exception {
        // Unlike the first join test, this helper picks no role and sends only the reason. The
        // result is then handed back so the home shows 已申请.
        waitUntil(() -> findText(home.getWindow().getDecorView(), "申请加入") != null);
        home.findViewById(R.id.ahs_apply).performClick();
        Intent applyIntent = shadowOf(home).peekNextStartedActivity();
        TeamApplyActivity apply = next(home, TeamApplyActivity.class);
        type(apply, R.id.af_reason, reason);
        apply.findViewById(R.id.af_send).performClick();
        assertTrue(apply.isFinishing());
        shadowOf(home).receiveResult(applyIntent, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
        waitUntil(() -> findText(home.getWindow().getDecorView(), "已申请") != null);
    }

    /** The row of the square's studio list that shows the name. */
    static View squareRow(SpaceActivity square, String name) throws Exception {
        // Looks in the RecyclerView that findView returns for the square, waiting until the named
        // row has been bound.
        RecyclerView studios = findView(square.getWindow().getDecorView(), RecyclerView.class);
        waitUntil(() -> findRow(studios, name) != null);
        return findRow(studios, name);
    }

    /** The server's command message with the action, as it pushes one after a change. */
    static void push(String action) throws Exception {
        // The message is received locally as a command from admin. The action is spliced into the
        // JSON as it is, so it must hold no quote or backslash. For example, friend_list_update
        // gives {"action":"friend_list_update"}.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        message.setFrom("admin");
        message.addBody(new EMCmdMessageBody("{\"action\":\"" + action + "\"}"));
        EMClient.getInstance().chatManager().receive(message);
    }

    /** The row of the list that shows the text, scrolling to it; null if there is none. */
    static View findRow(RecyclerView list, String text) {
        // Scrolls to each adapter position in turn and idles the looper so the bound children
        // match. It returns the first on-screen child holding the text, which need not be item i.
        // The list is left scrolled to the match, or to the end when nothing matches. An empty
        // adapter gives null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (findText(list.getChildAt(c), text) != null) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }

    /** Taps the row of the list that shows the text. */
    static void tap(RecyclerView list, String text) throws Exception {
        // Waits for the row and then looks it up again, so the click lands on the child bound at
        // that moment.
        waitUntil(() -> findRow(list, text) != null);
        findRow(list, text).performClick();
    }

    /** Taps the view's nearest ancestor (or itself) with the id. */
    static void tapAround(View view, int id) {
        // The view or one of its ancestors must carry the id, because the climb goes on up the
        // parents until one matches.
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the list item that holds the view. */
    static void tapItem(View view) {
        itemOf(view).performClick();
    }

    /** The list item that holds the view. */
    static View itemOf(View view) {
        // The view must sit inside a RecyclerView. The result is the ancestor whose parent is the
        // list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The screen the activity started next, opened. */
    /** Whether a team events screen's banner loop is running. */
    static boolean bannerLoopRuns() {
        // Takes one snapshot of every live thread's stack and reports true if any frame belongs to
        // a nested or anonymous class of ActivityAdapter, meaning a name with a $ after the class
        // name. Callers repeat it through waitUntil.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(ActivityAdapter.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Consumes the pending intent, checks the target class and returns the activity after setup.
     * The controller is not returned, so screens opened this way are never torn down by the test.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sets the text directly with no key events, which works for clearing a field too by passing
     * an empty string.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the current text of a TextView, or of an EditText since it extends TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
