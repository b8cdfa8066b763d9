/*
 * Drives group chats, broadcast messages, team applications, QR joins and video calls end to end
 * on real screens built with Robolectric. Each test seeds users and relations in the shared
 * SERVER, logs in through AppTest and then walks from the main screen. A screen started for a
 * result is built from the intent its caller recorded, driven, and its result handed back with
 * returnResult, so the caller always runs before the screen it starts. Chat-server traffic is
 * imitated by building EMMessage objects and passing them to the chat manager's receive. Outcomes
 * are awaited with waitUntil against the views or against the server's records.
 */
package com.dw.yzh.t_01_msg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dw.yzh.t_01_msg.apply.ApplyInfoActivity;
import com.dw.yzh.t_01_msg.apply.TeamApplyActivity;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.chat.group.GroupFriendsChosenActivity;
import com.dw.yzh.t_01_msg.chat.group.GroupInfoActivity;
import com.dw.yzh.t_01_msg.chat.group.MemberActivity;
import com.dw.yzh.t_01_msg.chat.group.QrGroupCodeActivity;
import com.dw.yzh.t_01_msg.chat.group.SureJoinGroupActivity;
import com.dw.yzh.t_01_msg.chat.group.SureManagerInviteActivity;
import com.dw.yzh.t_01_msg.chat.video.VideoAnswerActivity;
import com.dw.yzh.t_01_msg.chat.video.VideoLaunchActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.dw.yzh.t_04_mine.AboutActivity;
import com.dw.yzh.t_04_mine.qr.QrScanActivity;
import com.dw.yzh.t_01_msg.chat.group.PowerTransferActivity;
import com.dw.yzh.t_04_mine.ReviseActivity;
import com.app.api.WebViewActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.z.api.view.BaseWebView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.muti.MutiSendChatActivity;
import com.dw.yzh.t_01_msg.chat.muti.MutiSendFriendsChosenActivity;
import com.dw.yzh.t_01_msg.chat.muti.MutiSendListActivity;
import com.z.api.database.Friends;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import appserver.GroupEndpoints;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.findView;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group chats, broadcast messages, team applications and video calls,
 * each reached from the main screen after logging in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupChatTest {

    /**
     * Built by AppTest and applied around each test of this class.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /**
     * Aliases the server's group records, which the assertions read to check what the app sent.
     */
    private static final GroupEndpoints GROUPS = SERVER.groups;

    @Test
    public void startsAGroupChatWithChosenFriendsAndUploadsItsPhoto() throws Exception {
        String me = SERVER.addUser("13900080001", "王医生");
        String li = SERVER.addUser("13900080002", "李医生");
        String zhao = SERVER.addUser("13900080003", "赵医生");
        SERVER.addFriends(me, li);
        SERVER.addFriends(me, zhao);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AppTest.login("13900080001").get();
        // The picker lists the friends the app has stored, so the test waits until both are there
        // before any picker is opened.
        waitUntil(() -> Friends.getSortedItems(0).size() == 2);

        // Choosing nobody makes no group.
        ShadowActivity.IntentForResult chooser = openGroupChooser(main);
        Activity picker = Robolectric.buildActivity(MutiSendFriendsChosenActivity.class, chooser.intent).setup().get();
        picker.findViewById(R.id.ai_ok).performClick();
        returnResult(main, chooser, picker);
        // Lets any request the empty choice might have sent reach the server before the group
        // count is checked.
        AppTest.finishRequests();
        // The server records 李医生 in no group.
        assertEquals(0, GROUPS.groupsOf(li).size());

        chooser = openGroupChooser(main);
        picker = Robolectric.buildActivity(MutiSendFriendsChosenActivity.class, chooser.intent).setup().get();
        // Picker rows are titled with the name followed by "()", so tick looks for that exact
        // text.
        tick(picker, "李医生()");
        tick(picker, "赵医生()");
        picker.findViewById(R.id.ai_ok).performClick();
        returnResult(main, chooser, picker);

        // The group is created in the background; exactly one id for the friend confirms a single
        // create call.
        waitUntil(() -> GROUPS.groupsOf(li).size() == 1);
        String groupId = GROUPS.groupsOf(li).get(0);
        // The photo arrives in a later update than the group itself, so a second wait is needed
        // before the record is read.
        waitUntil(() -> !GROUPS.group(groupId).getString("photo").isEmpty());
        JSONObject group = GROUPS.group(groupId);
        assertEquals(me, group.getString("ghost"));
        // Three members: the creator plus the two ticked friends.
        assertEquals(3, group.getJSONArray("members").length());
        String photo = group.getString("photo");
        // The server keeps the file under the part of the photo path after its last slash; for
        // "a/b/c.png" that is "c.png".
        assertNotNull(SERVER.file(photo.substring(photo.lastIndexOf('/') + 1)));
    }

    @Test
    public void theOwnerRenamesInvitesRemovesAndHandsOverTheGroup() throws Exception {
        String me = SERVER.addUser("13900080011", "王医生");
        String li = SERVER.addUser("13900080012", "李医生");
        String zhao = SERVER.addUser("13900080013", "赵医生");
        String sun = SERVER.addUser("13900080014", "孙医生");
        SERVER.addFriends(me, li);
        SERVER.addFriends(me, zhao);
        SERVER.addFriends(me, sun);
        // The first user passed is the group's owner, here the one who logs in, so the owner-only
        // rows are shown.
        String groupId = GROUPS.addGroup(me, li, zhao);
        MainActivity main = AppTest.login("13900080011").get();
        waitUntil(() -> Friends.getSortedItems(0).size() == 3);
        AppTest.startChatService();
        Activity info = openGroupInfo(main, li, groupId, "大家好");
        // The member count label reads "(3)" only once the info screen has loaded the group's
        // members.
        waitUntil(() -> "(3)".equals(text(info, R.id.agi_member_count)));

        // Rename (a tap on the row's 前往 too): an empty name is refused on the spot.
        AppTest.tap(info.getWindow().getDecorView(), "前往");
        // The tap started the rename screen for a result; its recorded intent builds that screen.
        ShadowActivity.IntentForResult revise = shadowOf(info).getNextStartedActivityForResult();
        Activity reviseScreen = Robolectric.buildActivity(ReviseActivity.class, revise.intent).setup().get();
        ((EditText) reviseScreen.findViewById(R.id.etRevise)).setText("");
        reviseScreen.findViewById(R.id.actionBarRightRl).performClick();
        assertEquals("修改不能为空", toast(reviseScreen));
        ((EditText) reviseScreen.findViewById(R.id.etRevise)).setText("心内科病例讨论");
        reviseScreen.findViewById(R.id.actionBarRightRl).performClick();
        // returnResult asserts the screen finished, which also checks that the non-empty name was
        // accepted.
        returnResult(info, revise, reviseScreen);
        waitUntil(() -> "心内科病例讨论".equals(GROUPS.group(groupId).getString("name")));

        // Invite a friend through the "add" tile after the members.
        markerTile(info, 3).performClick();
        // With three members at positions 0 to 2, position 3 of the grid is the add tile that
        // opened this picker.
        ShadowActivity.IntentForResult add = shadowOf(info).getNextStartedActivityForResult();
        Activity addScreen = Robolectric.buildActivity(BaseFriendsChosenActivity.class, add.intent).setup().get();
        tick(addScreen, "孙医生()");
        addScreen.findViewById(R.id.ai_ok).performClick();
        returnResult(info, add, addScreen);
        waitUntil(() -> "(4)".equals(text(info, R.id.agi_member_count)));

        // Remove a member through the "remove" tile.
        markerTile(info, 5).performClick();
        // After the invite there are four members at 0 to 3 and the add tile at 4, so position 5
        // is the remove tile.
        ShadowActivity.IntentForResult remove = shadowOf(info).getNextStartedActivityForResult();
        Activity removeScreen = Robolectric.buildActivity(GroupFriendsChosenActivity.class, remove.intent).setup().get();
        tick(removeScreen, "赵医生()");
        removeScreen.findViewById(R.id.ai_ok).performClick();
        returnResult(info, remove, removeScreen);
        waitUntil(() -> "(3)".equals(text(info, R.id.agi_member_count)));
        // The arrays are compared as strings, so order is checked as well: the owner, the member
        // who stayed, then the invitee.
        assertEquals(new JSONArray().put(me).put(li).put(sun).toString(), GROUPS.group(groupId).getJSONArray("members").toString());

        // Hand the group over to 李医生: the owner's controls go away.
        info.findViewById(R.id.agi_m_power_l).performClick();
        // The hand-over screen is started without a result, so it is built from the plain started
        // intent.
        Activity transfer = Robolectric.buildActivity(PowerTransferActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitUntil(() -> findText(transfer.getWindow().getDecorView(), "李医生") != null);
        clickRow(findText(transfer.getWindow().getDecorView(), "李医生"));
        // The choice is confirmed in a dialog; its OK button sends the transfer.
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        // The hand-over row hides once the app sees it no longer owns the group; the server then
        // names the new owner in ghost.
        waitUntil(() -> info.findViewById(R.id.agi_m_power_l).getVisibility() == View.GONE);
        assertEquals(li, GROUPS.group(groupId).getString("ghost"));
    }

    @Test
    public void aMemberListsTheMembersShowsTheQrCodeSavesAndQuitsTheGroup() throws Exception {
        String owner = SERVER.addUser("13900080021", "王医生");
        String me = SERVER.addUser("13900080022", "李医生");
        String zhao = SERVER.addUser("13900080023", "赵医生");
        String groupId = GROUPS.addGroup(owner, me, zhao);
        MainActivity main = AppTest.login("13900080022").get();
        AppTest.startChatService();
        // The message comes from another member, so the chat and its info screen open on this
        // member's phone.
        Activity info = openGroupInfo(main, zhao, groupId, "大家好");
        waitUntil(() -> "(3)".equals(text(info, R.id.agi_member_count)));
        // The messages tab names the group after its members.
        waitUntil(() -> findText(messagesTab(main), "王医生、李医生、赵医生") != null);
        // Only the owner may rename, hand over or remove: a member gets the "add" tile alone.
        assertFalse(info.findViewById(R.id.agi_name_l).isClickable());
        assertEquals(View.GONE, info.findViewById(R.id.agi_m_power_l).getVisibility());
        // Four tiles: three members plus the add tile, with no remove tile for a member.
        assertEquals(4, ((RecyclerView) info.findViewById(R.id.agi_rv)).getAdapter().getItemCount());

        info.findViewById(R.id.agi_member_info_l).performClick();
        Activity members = Robolectric.buildActivity(MemberActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitUntil(() -> findText(members.getWindow().getDecorView(), "赵医生") != null);
        // The owner's row in the member list carries the "群主" mark.
        assertEquals("群主", text(members, R.id.img_host));

        info.findViewById(R.id.agi_qr_code_l).performClick();
        Intent qr = shadowOf(info).getNextStartedActivity();
        // The QR payload is "group_id:" followed by the id; the scan test feeds this same format
        // to the scanner.
        assertEquals("group_id:" + groupId, qr.getStringExtra("data"));
        // Built only to check that the QR screen starts from that intent.
        Robolectric.buildActivity(QrGroupCodeActivity.class, qr).setup();

        // Mute is kept on the phone.
        ((Switch) info.findViewById(R.id.agi_notice)).setChecked(false);
        // Read back right after the switch changes, with no wait for the server.
        assertFalse(ChatUtils.isNoticeEnabled(1, groupId));
        ((Switch) info.findViewById(R.id.agi_save)).setChecked(true);
        // Saving the group goes to the server, so pending requests are finished and the saved list
        // is awaited.
        AppTest.finishRequests();
        waitUntil(() -> GROUPS.savedGroupsOf(me).contains(groupId));

        info.findViewById(R.id.agi_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        // The quit is confirmed in a dialog; the info screen finishes afterwards.
        waitUntil(info::isFinishing);
        assertFalse(GROUPS.group(groupId).getJSONArray("members").toString().contains(me));
        // The group's conversation leaves the messages tab, so its last message text no longer
        // shows.
        waitUntil(() -> findText(messagesTab(main), "大家好") == null);
    }

    @Test
    public void aTeamsOrAnEventsGroupLeadsToItsPage() throws Exception {
        String me = SERVER.addUser("13900080091", "王医生");
        String li = SERVER.addUser("13900080092", "李医生");
        String teamGroup = GROUPS.addGroup(me, li);
        // The second argument links an event and the third a team, with the fourth as the team's
        // name; the assertions below read "t9", "a9" and that name back.
        GROUPS.linkGroup(teamGroup, "", "t9", "心内科工作站");
        // The other user owns this group, so the owner's hand-over row stays hidden here.
        String eventGroup = GROUPS.addGroup(li, me);
        GROUPS.linkGroup(eventGroup, "a9", "", "");
        MainActivity main = AppTest.login("13900080091").get();
        AppTest.startChatService();

        // The team's owner gets its page and its management.
        Activity team = openGroupInfo(main, li, teamGroup, "工作站例会");
        // The team row shows the team's name with "主页" appended.
        waitUntil(() -> "心内科工作站主页".equals(text(team, R.id.agi_work_info)));
        assertEquals(View.GONE, team.findViewById(R.id.agi_ac_info_l).getVisibility());
        team.findViewById(R.id.agi_work_info_l).performClick();
        Intent page = shadowOf(team).getNextStartedActivity();
        assertEquals(HomeStudio4DisplayActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("t9", page.getStringExtra("id"));
        team.findViewById(R.id.agi_work_manager_l).performClick();
        // The default false makes the assertion fail if the management screen is started without
        // the is_manager extra.
        assertTrue(shadowOf(team).getNextStartedActivity().getBooleanExtra("is_manager", false));

        // An event's group leads to the event, with no team rows.
        Activity event = openGroupInfo(main, li, eventGroup, "会议资料");
        // The event row turns visible once the group's link has loaded; the team and hand-over
        // rows stay hidden.
        waitUntil(() -> event.findViewById(R.id.agi_ac_info_l).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, event.findViewById(R.id.agi_work_manager_l).getVisibility());
        assertEquals(View.GONE, event.findViewById(R.id.agi_m_power_l).getVisibility());
        event.findViewById(R.id.agi_ac_info_l).performClick();
        Intent info = shadowOf(event).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("a9", info.getStringExtra("id"));
    }

    @Test
    public void broadcastsAMessageToChosenFriendsAndSendsItAgainFromTheHistory() throws Exception {
        String me = SERVER.addUser("13900080031", "王医生");
        String li = SERVER.addUser("13900080032", "李医生");
        String zhao = SERVER.addUser("13900080033", "赵医生");
        SERVER.addFriends(me, li);
        SERVER.addFriends(me, zhao);
        MainActivity main = AppTest.login("13900080031").get();
        waitUntil(() -> Friends.getSortedItems(0).size() == 2);
        AppTest.startChatService();

        View msg = messagesTab(main);
        msg.findViewById(R.id.actionBarRightRl).performClick();
        msg.findViewById(R.id.bar_more_muti_send_l).performClick();
        // The history screen is started without a result, so it is built from the plain started
        // intent.
        Activity history = Robolectric.buildActivity(MutiSendListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.ams_rl_01).getVisibility());

        history.findViewById(R.id.ams_new).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(history).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MutiSendFriendsChosenActivity.class, chooser.intent).setup().get();
        tick(picker, "李医生()");
        tick(picker, "赵医生()");
        picker.findViewById(R.id.ai_ok).performClick();
        returnResult(history, chooser, picker);
        sendFromComposer(history, "周五科室会议");
        // The history header counts the recipients of the new entry.
        waitUntil(() -> findText(history.getWindow().getDecorView(), "2位收信人：") != null);
        // lastText reads each recipient's local conversation, so both must hold the broadcast as
        // their last message.
        assertEquals("周五科室会议", lastText(li));
        assertEquals("周五科室会议", lastText(zhao));

        // The same recipients again, from the history row.
        history.findViewById(R.id.ims_again).performClick();
        // The again button resends to the recipients of that history row through the same compose
        // flow.
        sendFromComposer(history, "改到周六");
        assertEquals("改到周六", lastText(li));
        assertEquals("改到周六", lastText(zhao));
        RecyclerView rows = history.findViewById(R.id.ams_rv);
        // Each send adds its own history row, so two sends make two rows.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);

        // Long-press a row to delete it.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press opens the row's menu; its delete row removes the row at once, so no wait
        // is needed before counting.
        history.findViewById(R.id.bar_more_del_l).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /** Writes in the compose screen that the history screen opened and sends; an empty text sends nothing. */
    private static void sendFromComposer(Activity history, String text) throws Exception {
        // The compose screen was started for a result by the history screen; its recorded intent
        // builds it.
        ShadowActivity.IntentForResult started = shadowOf(history).getNextStartedActivityForResult();
        Activity composer = Robolectric.buildActivity(MutiSendChatActivity.class, started.intent).setup().get();
        composer.findViewById(R.id.btn_send).performClick();
        // The composer must still be open after the press with nothing typed.
        assertFalse(composer.isFinishing());
        ((EditText) composer.findViewById(R.id.et_sendmessage)).setText(text);
        composer.findViewById(R.id.btn_send).performClick();
        // returnResult asserts the composer finished after the real send and hands its result back
        // to the history screen.
        returnResult(history, started, composer);
    }

    private static String lastText(String userId) {
        // The conversation is keyed by the user's id; the body is cast to a text body, so a last
        // message of any other type throws.
        EMMessage last = EMClient.getInstance().chatManager().getConversation(userId).getLastMessage();
        return ((EMTextMessageBody) last.getBody()).getMessage();
    }

    @Test
    public void theTeamHostApprovesOneApplicationAndRejectsAnotherWithAReason() throws Exception {
        String me = SERVER.addUser("13900080041", "王医生");
        String li = SERVER.addUser("13900080042", "李医生");
        String zhao = SERVER.addUser("13900080043", "赵医生");
        SERVER.certify(me);
        MainActivity main = AppTest.login("13900080041").get();
        // The team's name is built as the second, third and first text joined: "王氏" + "心内" +
        // "医生集团" gives "王氏心内医生集团", the name the apply calls use.
        AppTest.hostTeam(main, "医生集团", "王氏", "心内", "", true);
        // Each applicant applies from the team's home on their own phone.
        SERVER.teams.apply("王氏心内医生集团", li, "我是心内科医生", "成员");
        SERVER.teams.apply("王氏心内医生集团", zhao, "希望参与病例讨论", "");
        Activity inbox = openTeamApplications(main);

        // Approve 赵医生 from the list.
        TextView zhaoState = rowView(inbox, "赵医生", R.id.ita_state);
        // A waiting row's state reads "同意" and is tappable; one tap approves it and the label
        // turns to "已同意".
        assertEquals("同意", zhaoState.getText().toString());
        zhaoState.performClick();
        waitUntil(() -> "已同意".equals(zhaoState.getText().toString()));
        assertTrue(SERVER.teams.members("王氏心内医生集团").contains(zhao));

        // Reject 李医生 with a reason from the details.
        rowView(inbox, "李医生", R.id.ita_more).performClick();
        // The more button starts the details screen for a result, so the list can update once it
        // returns.
        ShadowActivity.IntentForResult details = shadowOf(inbox).getNextStartedActivityForResult();
        Activity detailsScreen = Robolectric.buildActivity(ApplyInfoActivity.class, details.intent).setup().get();
        // The details screen shows the applied role and "申请加入" followed by the team's name.
        assertEquals("成员", text(detailsScreen, R.id.ata_apply_role));
        assertEquals("申请加入王氏心内医生集团", text(detailsScreen, R.id.ata_apply_info));
        // Pressing no shows the reason box; the reason OK button sends the rejection with the
        // typed text.
        detailsScreen.findViewById(R.id.ata_no).performClick();
        ((EditText) detailsScreen.findViewById(R.id.ata_reason)).setText("名额已满");
        detailsScreen.findViewById(R.id.ata_reason_ok).performClick();
        waitUntil(detailsScreen::isFinishing);
        returnResult(inbox, details, detailsScreen);
        // The row's state reads "已拒绝" only after the details result reaches the list.
        waitUntil(() -> "已拒绝".equals(((TextView) rowView(inbox, "李医生", R.id.ita_state)).getText().toString()));
        assertFalse(SERVER.teams.members("王氏心内医生集团").contains(li));
    }

    /** The messages tab's row of the team applications ("5"), which the server's notice starts. */
    private static Activity openTeamApplications(MainActivity main) throws Exception {
        // Started here so each caller has the chat service before the notice below is received.
        AppTest.startChatService();
        main.findViewById(R.id.main_tab_msg).performClick();
        // A text message from sender "5" is passed to receive as if the chat server had delivered
        // it.
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        notice.setFrom("5");
        notice.addBody(new EMTextMessageBody("你有新的团队申请"));
        EMClient.getInstance().chatManager().receive(notice);
        waitUntil(() -> findText(messagesTab(main), "你有新的团队申请") != null);
        clickRow(findText(messagesTab(main), "你有新的团队申请"));
        Activity inbox = Robolectric.buildActivity(TeamApplyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Both callers' applicants include "李医生", so the name showing means the list has loaded.
        waitUntil(() -> findText(inbox.getWindow().getDecorView(), "李医生") != null);
        return inbox;
    }

    /** A view of the list row that shows the name. */
    private static <T extends View> T rowView(Activity activity, String name, int id) {
        // Climbs until the parent is a RecyclerView, which makes the row itself the view searched,
        // so the id is never found in another row.
        View row = findText(activity.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    @Test
    public void aDoctorAsksToJoinByTheGroupsQrCodeAndTheOwnerConfirms() throws Exception {
        String owner = SERVER.addUser("13900080051", "王医生");
        String li = SERVER.addUser("13900080052", "李医生");
        String sun = SERVER.addUser("13900080053", "孙医生");
        String groupId = GROUPS.addGroup(owner, li);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // 孙医生 scans the group's QR code from the messages tab.
        MainActivity main = AppTest.login("13900080053").get();
        View msg = messagesTab(main);
        msg.findViewById(R.id.actionBarRightRl).performClick();
        msg.findViewById(R.id.bar_more_scan_l).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, scan.intent).setup().get();
        // The scanned text is handed straight to the scanner's success callback, in the same
        // "group_id:" format the QR screen encodes.
        scanner.onAnalyzeSuccess(null, "group_id:" + groupId);
        // The scanner finishes with a result; the main screen then starts the join screen from it.
        returnResult(main, scan, scanner);
        Activity join = Robolectric.buildActivity(SureJoinGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // "(共2人)" counts the members before the new one joins.
        waitUntil(() -> "(共2人)".equals(text(join, R.id.asjg_num)));
        assertEquals("王医生、李医生", text(join, R.id.asjg_name));
        join.findViewById(R.id.asjg_join).performClick();
        // The join screen finishes once the request is sent.
        waitUntil(join::isFinishing);

        // On the owner's phone the request shows in the group chat, to be confirmed.
        AppTest.logOut(main);
        main = AppTest.login("13900080051").get();
        AppTest.startChatService();
        // Delivers the group's pending join requests to the owner's session, which the messages
        // tab then shows as a notice.
        EMClient.getInstance().groupManager().deliverJoinRequests(groupId);
        // main is assigned twice, so a lambda cannot capture it; this copy is effectively final.
        MainActivity ownersMain = main;
        waitUntil(() -> findText(messagesTab(ownersMain), "“孙医生”请求加入群聊") != null);
        clickRow(findText(messagesTab(main), "“孙医生”请求加入群聊"));
        Activity chat = Robolectric.buildActivity(EMChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> findText(chat.getWindow().getDecorView(), "去确认") != null);
        findText(chat.getWindow().getDecorView(), "去确认").performClick();
        Activity confirm = Robolectric.buildActivity(SureManagerInviteActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        waitUntil(() -> "孙医生".equals(text(confirm, R.id.asjg_name)));
        confirm.findViewById(R.id.asjg_join).performClick();
        waitUntil(confirm::isFinishing);
        // The joiner is appended after the existing members.
        assertEquals(new JSONArray().put(owner).put(li).put(sun).toString(), GROUPS.group(groupId).getJSONArray("members").toString());
    }

    @Test
    public void callsAFriendFromAWebPageAndTakesAnIncomingCall() throws Exception {
        // Only the callee's id is needed, so the caller's is not kept.
        SERVER.addUser("13900080061", "王医生");
        String li = SERVER.addUser("13900080062", "李医生");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = AppTest.login("13900080061").get();
        AppTest.startChatService();

        // A page in the app's web view asks for a video call through the JS bridge.
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.fm_about_l).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.aa_statement_l).performClick();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // Calls the web view's videoCall method directly with the callee's id and name, as the
        // page's bridge would.
        findView(page.getWindow().getDecorView(), BaseWebView.class).videoCall(li, "李医生", "");
        Activity call = Robolectric.buildActivity(VideoLaunchActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("李医生", text(call, R.id.avl_name));
        // The state label changes twice, first for the unanswered call and then after the end
        // button, so each change is awaited.
        waitUntil(() -> "对方无应答".equals(text(call, R.id.avl_state)));
        call.findViewById(R.id.avl_end_l).performClick();
        waitUntil(() -> "对方不在线".equals(text(call, R.id.avl_state)));

        // 李医生 calls back: the answer screen opens; after rejecting, there is no call left to end.
        EMClient.getInstance().callManager().receiveVideoCall(RuntimeEnvironment.getApplication(), li);
        AppTest.finishRequests();
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(li, incoming.getStringExtra("userid"));
        Activity answer = Robolectric.buildActivity(VideoAnswerActivity.class, incoming).setup().get();
        answer.findViewById(R.id.avl_cancel_l).performClick();
        answer.findViewById(R.id.avl_end_l).performClick();
        // After the reject, the end button does not finish the answer screen.
        assertFalse(answer.isFinishing());
    }

    @Test
    public void aMembersInvitationWaitsUntilTheOwnerConfirmsIt() throws Exception {
        String owner = SERVER.addUser("13900080071", "王医生");
        String li = SERVER.addUser("13900080072", "李医生");
        String zhao = SERVER.addUser("13900080073", "赵医生");
        SERVER.addFriends(li, zhao);
        String groupId = GROUPS.addGroup(owner, li);

        // 李医生, a member, invites 赵医生: the group stays as it is until the owner confirms.
        MainActivity main = AppTest.login("13900080072").get();
        // The inviter has one friend, the one who is invited.
        waitUntil(() -> Friends.getSortedItems(0).size() == 1);
        AppTest.startChatService();
        Activity info = openGroupInfo(main, owner, groupId, "大家好");
        waitUntil(() -> "(2)".equals(text(info, R.id.agi_member_count)));
        // With two members at positions 0 and 1, the add tile is at 2; a member has no remove
        // tile.
        markerTile(info, 2).performClick();
        ShadowActivity.IntentForResult add = shadowOf(info).getNextStartedActivityForResult();
        Activity addScreen = Robolectric.buildActivity(BaseFriendsChosenActivity.class, add.intent).setup().get();
        tick(addScreen, "赵医生()");
        addScreen.findViewById(R.id.ai_ok).performClick();
        returnResult(info, add, addScreen);
        // The id read from the group's announcement is reused below as the command's sureid.
        waitUntil(() -> !EMClient.getInstance().groupManager().getGroup(groupId).getAnnouncement().isEmpty());
        String sureId = EMClient.getInstance().groupManager().getGroup(groupId).getAnnouncement();
        // The member's invitation alone leaves the server's group at two members.
        assertEquals(2, GROUPS.group(groupId).getJSONArray("members").length());

        // The chat server tells the owner's phone; the notice in the group chat leads to the confirmation.
        AppTest.logOut(main);
        MainActivity ownersMain = AppTest.login("13900080071").get();
        AppTest.startChatService();
        // A command message whose JSON body carries the action, the group id and the sureid, from
        // sender "4", is received as if the chat server had sent it.
        EMMessage command = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        command.setFrom("4");
        command.addBody(new EMCmdMessageBody(new JSONObject().put("action", "invite_to_group").put("groupid", groupId)
                .put("sureid", sureId).toString()));
        EMClient.getInstance().chatManager().receive(command);
        waitUntil(() -> findText(messagesTab(ownersMain), "“李医生”邀请“赵医生”加入群聊") != null);
        clickRow(findText(messagesTab(ownersMain), "“李医生”邀请“赵医生”加入群聊"));
        Activity chat = Robolectric.buildActivity(EMChatActivity.class, shadowOf(ownersMain).getNextStartedActivity()).setup().get();
        waitUntil(() -> findText(chat.getWindow().getDecorView(), "去确认") != null);
        findText(chat.getWindow().getDecorView(), "去确认").performClick();
        Activity confirm = Robolectric.buildActivity(SureManagerInviteActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        // The confirmation screen counts the invitees, here one.
        waitUntil(() -> "邀请1位朋友加入群聊".equals(text(confirm, R.id.asjg_num)));
        confirm.findViewById(R.id.asjg_join).performClick();
        waitUntil(confirm::isFinishing);
        assertEquals(new JSONArray().put(owner).put(li).put(zhao).toString(), GROUPS.group(groupId).getJSONArray("members").toString());
    }

    @Test
    public void onlyAWaitingApplicationCanBeActedOn() throws Exception {
        String me = SERVER.addUser("13900080081", "王医生");
        String li = SERVER.addUser("13900080082", "李医生");
        SERVER.certify(me);
        MainActivity main = AppTest.login("13900080081").get();
        AppTest.hostTeam(main, "医生集团", "钱氏", "心内", "", null);
        SERVER.teams.apply("钱氏心内医生集团", li, "我是心内科医生", "");
        Activity inbox = openTeamApplications(main);

        // Approved from the list, the row's details still hold the state it showed: the server refuses a second answer.
        rowView(inbox, "李医生", R.id.ita_state).performClick();
        // Approval is awaited on the server before the details are opened, so the details hold
        // data from before the approval.
        waitUntil(() -> SERVER.teams.members("钱氏心内医生集团").contains(li));
        rowView(inbox, "李医生", R.id.ita_more).performClick();
        Activity stale = Robolectric.buildActivity(ApplyInfoActivity.class, shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
        // Rejecting with no reason typed still reaches the server, which answers that the
        // application was already handled.
        stale.findViewById(R.id.ata_no).performClick();
        stale.findViewById(R.id.ata_reason_ok).performClick();
        // The toast may not exist yet, so the null check guards the read of its tt_text view.
        waitUntil(() -> ShadowToast.getLatestToast() != null
                && "该申请已处理".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tt_text)).getText().toString()));
        // The refused answer leaves the details screen open, and the member stays approved.
        assertFalse(stale.isFinishing());
        assertTrue(SERVER.teams.members("钱氏心内医生集团").contains(li));
        // An approved row's state no longer takes taps.
        assertFalse(rowView(inbox, "李医生", R.id.ita_state).hasOnClickListeners());

        // Loaded afresh, the handled application offers neither answer.
        findView(inbox.getWindow().getDecorView(), GSwipeRefreshLayout.class).startRefresh();
        AppTest.finishRequests();
        rowView(inbox, "李医生", R.id.ita_more).performClick();
        Activity details = Robolectric.buildActivity(ApplyInfoActivity.class, shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.ata_ok).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ata_no).getVisibility());
    }


    /** Settings, log out, confirm: the phone is ready for another user. */
    /**
     * Opens the group's chat from the messages tab after a member wrote in it (on another phone),
     * then its info screen.
     */
    public static Activity openGroupInfo(MainActivity main, String member, String groupId, String text) throws Exception {
        // A group-chat text message from the member to the group, received as if another phone had
        // sent it.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setFrom(member);
        message.setTo(groupId);
        message.addBody(new EMTextMessageBody(text));
        EMClient.getInstance().chatManager().receive(message);
        waitUntil(() -> findText(messagesTab(main), text) != null);
        clickRow(findText(messagesTab(main), text));
        // Tapping the row starts the chat screen, built from the started intent.
        Activity chat = Robolectric.buildActivity(EMChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The chat's right action-bar button starts the info screen without a result.
        chat.findViewById(R.id.actionBarRightRl).performClick();
        return Robolectric.buildActivity(GroupInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /** The tile of the group info screen's member grid at that position (members, then add, then remove). */
    private static View markerTile(Activity info, int position) throws Exception {
        RecyclerView grid = info.findViewById(R.id.agi_rv);
        // A RecyclerView has a holder only for laid-out positions, so it scrolls first and waits
        // for the layout before looking up the holder.
        grid.scrollToPosition(position);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        // The click is done on the tile's photo view.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_photo);
    }

    /** Taps the list row that holds the view. */
    private static void clickRow(View view) {
        // Climbs to the RecyclerView's direct child, the row, and clicks that.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity screen) {
        // Fails if the screen is still open, as it is after refused input; otherwise passes the
        // request's intent, the result code and the result intent back to the caller.
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        // The cast throws if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast(Activity activity) {
        // Drains the main looper so the posted toast is shown, then reads its text from the
        // toastTv view found through the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, R.id.toastTv);
    }

    /** Opens the messages tab's "+" menu and its group chat row; returns the picker it starts. */
    private static ShadowActivity.IntentForResult openGroupChooser(MainActivity main) {
        // The "+" button on the messages tab opens the menu that holds the group chat row.
        View msg = messagesTab(main);
        msg.findViewById(R.id.actionBarRightRl).performClick();
        msg.findViewById(R.id.bar_more_group_l).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static View messagesTab(MainActivity main) {
        // Scans the fragments the support manager holds for the messages tab and returns its root
        // view; it fails with an AssertionError if the tab has not been created.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MainMsgFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no messages tab");
    }

    /** Ticks the row of a friend picker whose title is the text. */
    private static void tick(Activity picker, String title) throws Exception {
        // Waits for the row, then climbs from its title until the view holds the tick box;
        // findViewById also matches the view itself, so the climb stops at the first ancestor
        // holding it.
        waitUntil(() -> findText(picker.getWindow().getDecorView(), title) != null);
        View row = findText(picker.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.mci_selected) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mci_selected).performClick();
    }
}
