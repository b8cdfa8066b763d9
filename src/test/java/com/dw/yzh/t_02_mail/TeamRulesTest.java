/*
 * Checks the rules that teams follow, driven through the contacts tab. A doctor without
 * certification is sent to certification, a team row acts by its review state, a host sees invite
 * rather than apply on the team's home, and a name another team holds blocks the create form.
 * Users and teams are seeded on SERVER and through AppTest.hostTeam, and navigation reuses
 * TeamsTest's row, screen and typing helpers.
 */
package com.dw.yzh.t_02_mail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_02_mail.team.create.CreateActivity;
import com.dw.yzh.t_02_mail.team.create.CreateBlocS1Activity;
import com.dw.yzh.t_02_mail.team.create.CreateComS1Activity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_02_mail.team.manager.HomeStudio4ManagerActivity;
import com.dw.yzh.t_02_mail.team.manager.MemberAddActivity;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.waitUntil;
import static com.dw.yzh.t_02_mail.TeamsTest.findRow;
import static com.dw.yzh.t_02_mail.TeamsTest.next;
import static com.dw.yzh.t_02_mail.TeamsTest.tap;
import static com.dw.yzh.t_02_mail.TeamsTest.text;
import static com.dw.yzh.t_02_mail.TeamsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules teams rest on: only a certified doctor creates one; a team's row acts by its review
 * state; apply is for non-members and invite for the host; a team name another team holds is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TeamRulesTest {

    /**
     * JUnit applies this rule around each test method; its setup lives in AppTest.freshApp.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void aDoctorNotCertifiedIsSentToCertificationInsteadOfCreatingATeam() throws Exception {
        // This user is never certified, unlike the users of the later tests.
        SERVER.addUser("13800002001", "卢医生");
        MainActivity main = AppTest.login("13800002001").get();
        main.findViewById(R.id.main_tab_mail).performClick();
        tap(main.findViewById(R.id.vc_rv), "创建新的团队");
        // Tapping create opens a dialog whose text says the certification is missing.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.da6_content)).getText().toString()
                .startsWith("您还未通过医师在线职业资格认证"));
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        // Confirming the dialog starts the first certification step instead of the create screen.
        assertEquals(ZZStep01Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeamRowActsByItsReviewState() throws Exception {
        String me = SERVER.addUser("13800002011", "邱医生");
        // Certified, so the user may host teams.
        SERVER.certify(me);
        MainActivity main = AppTest.login("13800002011").get();
        // Three teams of different kinds; going by the assertions below, the last argument true
        // means approved, null still under review and false rejected.
        AppTest.hostTeam(main, "工作站", "邱氏", "康复", "", true);
        AppTest.hostTeam(main, "学术委员会", "邱氏", "康复", "卒中", null);
        AppTest.hostTeam(main, "医生集团", "邱氏", "疼痛", "", false);
        main.findViewById(R.id.main_tab_mail).performClick();
        RecyclerView list = main.findViewById(R.id.vc_rv);

        // Under review: the row opens the form read-only; managing and the group chat wait.
        waitUntil(() -> findRow(list, "邱氏康复卒中学术委员会") != null);
        View pending = findRow(list, "邱氏康复卒中学术委员会");
        assertNotNull(findText(pending, "审核中"));
        // While under review, neither the manage nor the group button responds.
        assertFalse(pending.findViewById(R.id.imm_manager).isClickable());
        assertFalse(pending.findViewById(R.id.imm_group).isClickable());
        pending.performClick();
        CreateComS1Activity view = next(main, CreateComS1Activity.class);
        // The form opens read-only, its name field disabled.
        assertFalse(view.findViewById(R.id.acc1_name).isEnabled());

        // Rejected: the row only says so; "修改" opens the form, which can delete the team.
        View rejected = findRow(list, "邱氏疼痛医生集团");
        assertNotNull(findText(rejected, "未通过"));
        rejected.performClick();
        // Tapping a rejected row only shows a prompt and starts no screen.
        waitUntil(() -> findText(main.getWindow().getDecorView(), "审核未通过,可修改后再提交") != null);
        assertNull(shadowOf(main).getNextStartedActivity());
        rejected.findViewById(R.id.imm_manager).performClick();
        CreateBlocS1Activity edit = next(main, CreateBlocS1Activity.class);
        // Opened through 修改, the form is editable.
        assertTrue(edit.findViewById(R.id.acb1_host).isEnabled());
        edit.findViewById(R.id.actionBarRightRl).performClick();
        // The right bar button asks to delete the team; confirming removes its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(edit::isFinishing);
        waitUntil(() -> findRow(list, "邱氏疼痛医生集团") == null);

        // Approved: the home, the management and the group chat open.
        View approved = findRow(list, "邱氏康复工作站");
        // An approved row shows no state label.
        assertEquals(View.GONE, approved.findViewById(R.id.imm_state).getVisibility());
        approved.findViewById(R.id.imm_manager).performClick();
        assertEquals(HomeStudio4ManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The group button opens the team's group chat.
        approved.findViewById(R.id.imm_group).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(EMChatActivity.class.getName(), chat.getComponent().getClassName());
        // The team's group opens as a group chat.
        assertEquals(1, chat.getIntExtra("chatType", 0));
        // The team's group id must be set.
        assertFalse(chat.getStringExtra("userId").isEmpty());
        approved.findViewById(R.id.imm_home_l).performClick();
        HomeStudio4DisplayActivity home = next(main, HomeStudio4DisplayActivity.class);

        // On the public home its host is a member who may invite, and need not apply.
        waitUntil(() -> home.findViewById(R.id.bar_more_add_l).getVisibility() == View.VISIBLE);
        // The host, already a member, has no apply button.
        assertEquals(View.GONE, home.findViewById(R.id.ahs_apply).getVisibility());
        home.findViewById(R.id.actionBarRightRl).performClick();
        home.findViewById(R.id.bar_more_add_l).performClick();
        next(home, MemberAddActivity.class);
    }

    @Test
    public void aNameAnotherTeamHoldsIsRefused() throws Exception {
        String other = SERVER.addUser("13800002021", "施医生");
        // Another user already holds a team named 协和, 心内, 介入.
        SERVER.teams.create(other, "学术委员会", new JSONObject().put("name", "协和").put("main_subject", "心内").put("project", "介入"));
        String me = SERVER.addUser("13800002022", "张医生");
        SERVER.certify(me);
        MainActivity main = AppTest.login("13800002022").get();
        main.findViewById(R.id.main_tab_mail).performClick();
        tap(main.findViewById(R.id.vc_rv), "创建新的团队");
        CreateActivity choice = next(main, CreateActivity.class);
        choice.findViewById(R.id.act_com_l).performClick();
        CreateComS1Activity s1 = next(choice, CreateComS1Activity.class);
        // Typing the same host, subject and project as the other team makes the form report 名称重复
        // as the fields change.
        type(s1, R.id.acc1_host, "协和");
        type(s1, R.id.acc1_name, "心内");
        type(s1, R.id.acc1_p, "介入");
        waitUntil(() -> "名称重复".equals(text(s1, R.id.acc1_state)));
        s1.findViewById(R.id.next).performClick();
        waitUntil(() -> findText(s1.getWindow().getDecorView(), "名称不可用") != null);
        // The next button refuses with a prompt and starts nothing.
        assertNull(shadowOf(s1).getNextStartedActivity());
        // Changing only the project makes the name free again.
        type(s1, R.id.acc1_p, "影像");
        waitUntil(() -> "名称可用".equals(text(s1, R.id.acc1_state)));
    }
}
