/*
 * Drives the contacts tab under Robolectric. Each test seeds users, friendships or groups on the
 * shared SERVER, logs in through openContacts, then clicks through screens and asserts on the
 * rows, toasts and intent extras they produce. Screens are followed with next, which takes the
 * intent the previous activity last started, checks its class, then builds and sets up that
 * activity. Results are handed back by hand with receiveResult, since nothing runs a real activity
 * stack. Rows are reached through row and rowAt, which scroll and lay out a RecyclerView so its
 * holders exist, and waitUntil polls for work that finishes later.
 */
package com.dw.yzh.t_02_mail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.ReportActivity;
import com.dw.yzh.search.ContactSearchActivity;
import com.dw.yzh.search.FriendSearchActivity;
import com.dw.yzh.share.ShareInfo;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.GroupChatTest;
import com.dw.yzh.t_02_mail.add.ContactsActivity;
import com.dw.yzh.t_02_mail.add.AddFriendsActivity;
import com.dw.yzh.t_02_mail.group.GroupListActivity;
import com.dw.yzh.t_02_mail.search.UserSearchActivity;
import com.dw.yzh.t_02_mail.sort.CharacterParser;
import com.dw.yzh.t_02_mail.sort.MailData;
import com.dw.yzh.t_02_mail.sort.MailItem;
import com.dw.yzh.t_02_mail.sort.SideBar;
import com.dw.yzh.t_02_mail.sort.SortComparator;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.dw.yzh.t_02_mail.tip.TipEditActivity;
import com.dw.yzh.t_02_mail.tip.TipListActivity;
import com.dw.yzh.t_02_mail.tip.TipNameActivity;
import com.dw.yzh.t_02_mail.user.FriendApplyActivity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.dw.yzh.t_04_mine.ReviseActivity;
import com.dw.yzh.t_04_mine.info.RecordActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.z.api.database.Conversations;
import com.z.api.database.Friends;
import com.z.api.pic.PicShowActivity;
import com.z.api.database.User;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab outside teams: the friend list, finding users and friend requests, profiles,
 * invites, saved group chats, tags and the local search, each reached from the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsTest {

    /**
     * JUnit applies this rule around each test method; what it prepares and clears is defined in
     * AppTest.freshApp.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void theContactsTabSortsFriendsByLetterBelowTheFixedRows() throws Exception {
        // Four of the five users become friends of me, so the tab title below is expected to count
        // 4; the fixed rows are not counted.
        String me = SERVER.addUser("13800000901", "赵医生");
        SERVER.addFriends(me, SERVER.addUser("13800000902", "王医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000903", "李医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000904", "吴医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000905", "Anna"));
        MainActivity main = openContacts("13800000901");
        // The title shows the friend count only after the list has loaded, so waiting on it keeps
        // the assertions below from reading an empty list.
        waitUntil(() -> findText(main.findViewById(R.id.main_pager), "通讯录(4)") != null);

        // subList(1, 11) skips whatever sits at index 0 and takes the six fixed rows, all under
        // '#', then the four friends by letter: Anna under A, 李医生 under L, and 王医生 then 吴医生 under
        // W.
        assertEquals("[# 新增好友, # 群聊, # 标签, # 参加的团队, # 关注的团队, # 创建新的团队, A Anna(), L 李医生(), W 王医生(), W 吴医生()]",
                titles(main.findViewById(R.id.ac_cv)).subList(1, 11).toString());
        // A letter heads the first friend of its group only.
        RecyclerView list = main.findViewById(R.id.vc_rv);
        // 王医生 comes first in the W group, so its catalog view carries the letter and is shown.
        TextView letter = row(list, "王医生()").findViewById(R.id.catalog);
        assertEquals("W", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The second friend under the same letter hides its catalog view, so W is drawn only once.
        assertEquals(View.GONE, row(list, "吴医生()").findViewById(R.id.catalog).getVisibility());
        // row scrolls until it finds the text, so this checks the team row is reachable in the
        // RecyclerView and not only present in the sorted data.
        assertNotNull(row(list, "参加的团队"));
    }

    @Test
    public void aUserIsFoundAndAskedToBeAFriend() throws Exception {
        // Two users share the character 钱, so typing it should list both, while the logged-in user
        // stays out of the results.
        SERVER.addUser("13800000911", "赵医生");
        SERVER.addUser("13800000912", "钱医生");
        SERVER.addUser("13800000913", "钱主任");
        // The searcher is logged in before the other two are looked up.
        MainActivity main = openContacts("13800000911");
        // The action bar's right button belongs to the tab view two levels above the contact view,
        // so it is reached through the grandparent.
        View tab = (View) main.findViewById(R.id.ac_cv).getParent().getParent();
        tab.findViewById(R.id.actionBarRightRl).performClick();
        // next fails here unless the started intent targets UserSearchActivity.
        Activity search = next(main, UserSearchActivity.class);

        // As the user types, every match shows with its mobile.
        EditText text = search.findViewById(R.id.actionBarSearchEt);
        text.setText("钱");
        // Waits for one match to render before checking the other, since results arrive later than
        // setText returns.
        waitUntil(() -> findText(search.findViewById(R.id.as_rc), "13800000913") != null);
        assertNotNull(findText(search.findViewById(R.id.as_rc), "13800000912"));
        // A number nobody has finds nothing.
        text.setText("13800009999");
        // The search button runs the lookup by number; with no user holding it, the empty-result
        // view turns visible.
        search.findViewById(R.id.actionBarSearchBtn).performClick();
        waitUntil(() -> search.findViewById(R.id.as_search_null).getVisibility() == View.VISIBLE);
        // The one user with the number opens at once.
        text.setText("13800000912");
        search.findViewById(R.id.actionBarSearchBtn).performClick();
        // An exact single match starts the profile directly instead of listing it, so the test
        // waits for a started intent rather than a row.
        waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Activity info = next(search, UserInfoActivity.class);
        // The button reads 加好友 once the profile has loaded and found the user is not yet a friend.
        waitUntil(() -> "加好友".equals(((TextView) info.findViewById(R.id.au_btn)).getText().toString()));
        assertEquals("钱医生", ((TextView) info.findViewById(R.id.au_nick)).getText().toString());

        info.findViewById(R.id.au_btn).performClick();
        Activity apply = next(info, FriendApplyActivity.class);
        EditText reason = apply.findViewById(R.id.af_reason);
        // The reason field comes prefilled and ends with the sender's own nickname.
        assertTrue(reason.getText().toString().endsWith("赵医生"));
        // Clearing the field sets up the refusal checked next.
        reason.setText("");
        apply.findViewById(R.id.af_send).performClick();
        // An empty reason is refused with a prompt and the screen stays open.
        message(apply, "请填写验证信息");
        reason.setText("我是心内科赵医生");
        apply.findViewById(R.id.af_send).performClick();
        // With a reason the request is sent and the screen finishes at once.
        assertTrue(apply.isFinishing());

        // The request waits on the other side's answer.
        row(main.findViewById(R.id.vc_rv), "新增好友").performClick();
        // The requests screen is opened from the fixed 新增好友 row of main's list, which stays alive
        // behind the finished search screens.
        Activity requests = next(main, AddFriendsActivity.class);
        // The request just sent is listed with its waiting state.
        assertNotNull(row(requests.findViewById(R.id.aaf_rv), "等待接受"));
    }

    @Test
    public void aFriendRequestIsAccepted() throws Exception {
        // Two requests reach me before me logs in; askToBeFriends logs in as each requester in
        // turn and logs out again.
        String me = SERVER.addUser("13800000921", "孙医生");
        SERVER.addUser("13800000922", "周医生");
        SERVER.addUser("13800000923", "吴医生");
        askToBeFriends("13800000922", me, "周医生想加你");
        askToBeFriends("13800000923", me, "吴医生想加你");

        MainActivity main = openContacts("13800000921");
        RecyclerView contacts = main.findViewById(R.id.vc_rv);
        // The chat service tells of the two requests; opening them clears the badge.
        AppTest.startChatService();
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        // A command message with action new_friend and num 2; the badge is expected to read 2.
        notice.addBody(new EMCmdMessageBody("{\"action\":\"new_friend\",\"num\":2}"));
        EMClient.getInstance().chatManager().receive(notice);
        TextView badge = main.findViewById(R.id.main_mail_notice);
        // The badge must both read 2 and be visible before the test goes on.
        waitUntil(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        row(contacts, "新增好友").performClick();
        // Opening the request list hides the badge before the next activity is even built.
        waitUntil(() -> badge.getVisibility() == View.GONE);
        Activity requests = next(main, AddFriendsActivity.class);
        RecyclerView list = requests.findViewById(R.id.aaf_rv);
        // Both requests are listed, each with its own reason text.
        View row = row(list, "周医生想加你");
        assertNotNull(row(list, "吴医生想加你"));
        TextView accept = row.findViewById(R.id.ina_ok);
        // A pending request offers 接受.
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        // Accepting changes the label in the same view at once.
        assertEquals("已添加", accept.getText().toString());

        // The contacts tab hears of the new friend and lists it.
        waitUntil(() -> findText(main.findViewById(R.id.main_pager), "通讯录(1)") != null);
        assertNotNull(row(contacts, "周医生()"));
        // Drawn again, as after a scroll, the request stays added.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已添加", ((TextView) row(list, "周医生想加你").findViewById(R.id.ina_ok)).getText().toString());
    }

    @Test
    public void aFriendsRemarkShowsInPlaceOfTheName() throws Exception {
        // Two friends, 冯医生 and 陈医生; the remark given below moves the first one's sort letter.
        String me = SERVER.addUser("13800000931", "郑医生");
        SERVER.addFriends(me, SERVER.addUser("13800000932", "冯医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000933", "陈医生"));
        MainActivity main = openContacts("13800000931");
        RecyclerView contacts = main.findViewById(R.id.vc_rv);
        row(contacts, "冯医生()").performClick();
        Activity info = next(main, UserInfoActivity.class);
        // 发消息 shows once the profile has loaded and found the user is a friend.
        waitUntil(() -> "发消息".equals(((TextView) info.findViewById(R.id.au_btn)).getText().toString()));

        info.findViewById(R.id.au_set_ps_l).performClick();
        // The intent is peeked, not consumed, so the editor's result can be routed back under the
        // same request; next then consumes it.
        Intent asked = shadowOf(info).peekNextStartedActivity();
        Activity revise = next(info, ReviseActivity.class);
        EditText text = revise.findViewById(R.id.etRevise);
        // The remark editor starts with the name currently shown.
        assertEquals("冯医生", text.getText().toString());
        text.setText("");
        revise.findViewById(R.id.actionBarRightRl).performClick();
        // An empty remark is refused with a prompt.
        message(revise, "修改不能为空");
        text.setText("老冯");
        revise.findViewById(R.id.actionBarRightRl).performClick();
        // Robolectric does not return results by itself, so the editor's result intent is handed
        // to info under the original request.
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, shadowOf(revise).getResultIntent());
        // The profile shows the new remark.
        assertEquals("老冯", ((TextView) info.findViewById(R.id.au_ps)).getText().toString());

        // The list sorts the friend by the remark now, and the message button uses it.
        assertNotNull(row(contacts, "老冯()"));
        // subList(7, 9) skips index 0 and the six fixed rows and takes the two friends; 老冯 now
        // sorts by its own spelling under L, after 陈医生 under C.
        assertEquals("[C 陈医生(), L 老冯()]",
                titles(main.findViewById(R.id.ac_cv)).subList(7, 9).toString());
        info.findViewById(R.id.au_btn).performClick();
        // The chat intent carries the remark as nickName, not the friend's own nickname.
        assertEquals("老冯", shadowOf(info).getNextStartedActivity().getStringExtra("nickName"));
    }

    @Test
    public void aProfileReportsTheUserAndDeletesTheFriend() throws Exception {
        // Two friends, so deleting one leaves a count of 1.
        String me = SERVER.addUser("13800000941", "褚医生");
        SERVER.addFriends(me, SERVER.addUser("13800000942", "卫医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000943", "蒋医生"));
        MainActivity main = openContacts("13800000941");
        row(main.findViewById(R.id.vc_rv), "卫医生()").performClick();
        Activity info = next(main, UserInfoActivity.class);
        // Waits until the profile has loaded as a friend's, since the menu below acts on that
        // friend.
        waitUntil(() -> "发消息".equals(((TextView) info.findViewById(R.id.au_btn)).getText().toString()));

        // The CV and the photo open on their screens.
        info.findViewById(R.id.au_set_record_l).performClick();
        // The CV screen receives the profile's userid under the key user_id.
        assertEquals(info.getIntent().getStringExtra("userid"), next(info, RecordActivity.class).getIntent().getStringExtra("user_id"));
        info.findViewById(R.id.au_photo).performClick();
        // The photo opens the picture viewer with a uri extra.
        assertNotNull(next(info, PicShowActivity.class).getIntent().getStringExtra("uri"));

        // The right bar button opens the more menu holding the report and delete entries.
        info.findViewById(R.id.actionBarRightRl).performClick();
        info.findViewById(R.id.bar_more_report_l).performClick();
        Activity report = next(info, ReportActivity.class);
        report.findViewById(R.id.ar_submit).performClick();
        // Submitting with no reason shows a prompt and keeps the screen.
        message(report, "请输入举报原因");
        ((EditText) report.findViewById(R.id.ar_content)).setText("发广告");
        report.findViewById(R.id.ar_submit).performClick();
        // With a reason the report is sent and the screen finishes.
        waitUntil(report::isFinishing);

        info.findViewById(R.id.actionBarRightRl).performClick();
        info.findViewById(R.id.bar_more_del_l).performClick();
        // Deleting asks for confirmation in a dialog, confirmed through da6_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(info::isFinishing);
        // After deletion the profile closes and the friend count drops from 2 to 1.
        waitUntil(() -> findText(main.findViewById(R.id.main_pager), "通讯录(1)") != null);
        // The deleted user is also on the chat SDK's blacklist.
        assertTrue(EMClient.getInstance().contactManager().getBlackListUsernames().contains(
                info.getIntent().getStringExtra("userid")));
    }

    @Test
    public void tagsAreCreatedRenamedChangedAndDeleted() throws Exception {
        // Three friends: two go into a tag, then the third is swapped in for one of them.
        String me = SERVER.addUser("13800000951", "沈医生");
        SERVER.addFriends(me, SERVER.addUser("13800000952", "韩医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000953", "杨医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000954", "朱医生"));
        MainActivity main = openContacts("13800000951");
        // Waits until the friends have loaded before the tags screen is opened.
        row(main.findViewById(R.id.vc_rv), "杨医生()");
        row(main.findViewById(R.id.vc_rv), "标签").performClick();
        // The tags screen is built through a controller, not next, so it can be paused and resumed
        // later to reload its list.
        ActivityController<TipListActivity> screen = Robolectric.buildActivity(TipListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Activity tags = screen.get();
        RecyclerView list = tags.findViewById(R.id.atl_rv);

        // The first row creates a tag from chosen friends.
        rowAt(list, 0).performClick();
        // choose picks two friends in the picker and returns them to tags, which then starts the
        // naming screen.
        choose(tags, "韩医生()", "杨医生()");
        Intent name = shadowOf(tags).getNextStartedActivity();
        // The naming screen follows the picker, checked by class name.
        assertEquals(TipNameActivity.class.getName(), name.getComponent().getClassName());
        Activity naming = Robolectric.buildActivity(TipNameActivity.class, name).setup().get();
        naming.findViewById(R.id.actionBarRightRl).performClick();
        // An empty name is refused with a prompt.
        message(naming, "修改不能为空");
        ((EditText) naming.findViewById(R.id.etRevise)).setText("同事");
        naming.findViewById(R.id.actionBarRightRl).performClick();
        waitUntil(naming::isFinishing);
        // Pausing and resuming reloads the tag list; the new tag shows its member count and its
        // members' names joined by 、.
        screen.pause().resume();
        assertNotNull(row(list, "同事(2)"));
        assertNotNull(row(list, "韩医生、杨医生"));

        // Renamed, and a member added and one removed.
        row(list, "同事(2)").performClick();
        // Peeked so the edit result can be routed back to tags afterwards.
        Intent editing = shadowOf(tags).peekNextStartedActivity();
        Activity edit = next(tags, TipEditActivity.class);
        RecyclerView members = edit.findViewById(R.id.agi_rv);
        // With two members at positions 0 and 1, the tile at 2 opens the picker that adds members.
        rowAt(members, 2).findViewById(R.id.img_photo).performClick();
        choose(edit, "朱医生()");
        // 朱医生 joins the member grid straight after the picker returns.
        assertNotNull(row(members, "朱医生"));
        // With three members, the tile at 4 opens the picker again, and choosing 韩医生 there takes
        // him out.
        rowAt(members, 4).findViewById(R.id.img_photo).performClick();
        choose(edit, "韩医生()");
        // Two members plus the two tiles give four items.
        waitUntil(() -> members.getAdapter().getItemCount() == 4);
        ((EditText) edit.findViewById(R.id.ate_name)).setText("同学");
        edit.findViewById(R.id.actionBarRightRl).performClick();
        waitUntil(edit::isFinishing);
        // The edit result goes back to tags with no data; the list then shows the new name and
        // members.
        shadowOf(tags).receiveResult(editing, Activity.RESULT_OK, null);
        assertNotNull(row(list, "同学(2)"));
        assertNotNull(row(list, "杨医生、朱医生"));

        // Deleted from the list's menu.
        rowAt(list, 1).performLongClick();
        tags.findViewById(R.id.bar_more_del_l).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void peopleInThePhonesContactsAreInvited() throws Exception {
        // A fake phone cursor with three contacts whose numbers are written with dashes, with
        // spaces and as plain digits.
        RoboCursor phone = new RoboCursor();
        phone.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.NUMBER));
        phone.setResults(new Object[][]{{"张三", "张三", 1, "138-0013 8000"}, {"李四", "李四", 2, "139 0000 1111"},
                {"Bob", "Bob", 3, "13700002222"}});
        // The cursor is served for Phone.CONTENT_URI, the phone numbers the contacts screen reads.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, phone);
        // Both permissions are granted up front so the screen reads contacts without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SERVER.addUser("13800000961", "秦医生");
        MainActivity main = openContacts("13800000961");
        row(main.findViewById(R.id.vc_rv), "新增好友").performClick();
        Activity requests = next(main, AddFriendsActivity.class);
        // Row 0 of the requests list holds the invite entries: the phone's contacts and WeChat.
        rowAt(requests.findViewById(R.id.aaf_rv), 0).findViewById(R.id.inat_mail_l).performClick();
        ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(requests).getNextStartedActivity()).setup();
        Activity contacts = screen.get();
        // The phone's contacts sort by spelling: Bob under B, 李四 under L, 张三 under Z.
        assertEquals("[B Bob, L 李四, Z 张三]", titles(contacts.findViewById(R.id.ac_cv)).toString());

        contacts.findViewById(R.id.ac_ok).performClick();
        // Confirming with nobody chosen shows a prompt.
        message(contacts, "至少选择1人");
        // 张三 is chosen on the list itself.
        row(contacts.findViewById(R.id.vc_rv), "张三").findViewById(R.id.mci_selected).performClick();
        // One more found by number in the search.
        contacts.findViewById(R.id.vc_search).performClick();
        // The search must match 1390000 against 李四's number, stored as 139 0000 1111, so the
        // spaces count for nothing in the match.
        Activity search = next(contacts, ContactSearchActivity.class);
        ((EditText) search.findViewById(R.id.actionBarSearchEt)).setText("1390000");
        ((View) row(search.findViewById(R.id.as_rc), "李四").findViewById(R.id.isc_selected).getParent()).performClick();
        // The choice made in the search screen reaches the contacts screen on resume, giving two
        // chosen.
        screen.pause().resume();
        assertEquals("已选择2人", ((TextView) contacts.findViewById(R.id.ac_selected)).getText().toString());
        contacts.findViewById(R.id.ac_ok).performClick();
        // Sending the invites finishes the screen.
        waitUntil(contacts::isFinishing);

        // Or by a WeChat message with the download page.
        rowAt(requests.findViewById(R.id.aaf_rv), 0).findViewById(R.id.inat_wechat_l).performClick();
        // The WeChat entry fills the static ShareInfo with a title naming the inviter and a link
        // to the download page.
        assertEquals("您的好友秦医生邀请您加入医智社区", ShareInfo.title);
        assertTrue(ShareInfo.targetUrl.endsWith("/html/wechat/download-app.html"));
    }

    @Test
    public void friendsAndGroupChatsAreFoundOnThePhone() throws Exception {
        String me = SERVER.addUser("13800000971", "何医生");
        String friend = SERVER.addUser("13800000972", "王医生");
        // friend is kept because it sends the group message below.
        SERVER.addFriends(me, friend);
        SERVER.addFriends(me, SERVER.addUser("13800000973", "吴医生"));
        SERVER.addFriends(me, SERVER.addUser("13800000974", "李医生"));
        MainActivity main = openContacts("13800000971");
        // Waits until the friends have loaded.
        row(main.findViewById(R.id.vc_rv), "李医生()");
        // A group chat the user takes part in.
        AppTest.startChatService();
        // Registers the group with the chat SDK so the message below counts as a group chat.
        EMClient.getInstance().groupManager().addGroup("g971", "心内科讨论组");
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setFrom(friend);
        message.setTo("g971");
        message.addBody(new EMTextMessageBody("今晚会诊"));
        EMClient.getInstance().chatManager().receive(message);
        // The message makes a local conversation for g971, which the search then lists under 群组.
        waitUntil(() -> Conversations.findByEmId("g971") != null);

        main.findViewById(R.id.vc_search).performClick();
        Activity search = next(main, FriendSearchActivity.class);
        EditText text = search.findViewById(R.id.actionBarSearchEt);
        RecyclerView results = search.findViewById(R.id.as_rc);
        // By the initials of the name's spelling.
        text.setText("wys");
        assertNotNull(row(results, "王医生()"));
        assertNotNull(row(results, "吴医生()"));
        assertNotNull(row(results, "联系人"));
        // Exactly two items are listed for the query.
        assertEquals(2, results.getAdapter().getItemCount());
        text.setText("无此人");
        // A query nothing matches empties the results.
        waitUntil(() -> results.getAdapter().getItemCount() == 0);
        // xnk are the initials of 心内科, matching the group's name.
        text.setText("xnk");
        row(results, "群组");
        row(results, "心内科讨论组").performClick();
        // Opening a group result passes its group id as userId.
        assertEquals("g971", shadowOf(search).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void aSavedGroupChatOpensFromTheGroupsRow() throws Exception {
        String me = SERVER.addUser("13800000981", "何医生");
        String wang = SERVER.addUser("13800000982", "王医生");
        // Three groups of the same two members; only first and second are saved below.
        String first = SERVER.groups.addGroup(wang, me);
        String second = SERVER.groups.addGroup(me, wang);
        SERVER.groups.addGroup(wang, me);
        MainActivity main = openContacts("13800000981");
        AppTest.startChatService();
        // Two of the three groups are saved from their info screens.
        for (String id : new String[] {first, second}) {
            // Opens the info screen of group id with a message text that names it.
            Activity info = GroupChatTest.openGroupInfo(main, wang, id, "大家好 " + id);
            // Waits until the info screen shows both members.
            waitUntil(() -> findText(info.findViewById(R.id.agi_member_count), "(2)") != null);
            ((Switch) info.findViewById(R.id.agi_save)).setChecked(true);
            // Turning on the save switch sends a request, and finishRequests lets it complete
            // before the next group.
            AppTest.finishRequests();
        }
        row(main.findViewById(R.id.vc_rv), "群聊").performClick();
        Activity list = next(main, GroupListActivity.class);
        // Only the two saved groups are counted; the third is left out.
        waitUntil(() -> findText(list.findViewById(R.id.agl_num), "2个群聊") != null);
        // Both saved groups show the same member names, so row takes the first matching row; the
        // id checked below shows it is second's.
        row(list.findViewById(R.id.agl_rc), "何医生、王医生").performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(EMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(second, chat.getStringExtra("userId"));
        // chatType 1 marks a group chat.
        assertEquals(1, chat.getIntExtra("chatType", 0));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void lettersComeFromTheSpellingAndSortWithHashFirstAndAtLast() throws Exception {
        // Han characters turn into toneless pinyin, Latin letters and punctuation pass through,
        // and null gives an empty string.
        assertEquals("liyisheng", CharacterParser.getInstance().toPinyin("李医生"));
        assertEquals("Dr.zhang", CharacterParser.getInstance().toPinyin("Dr.张"));
        assertEquals("", CharacterParser.getInstance().toPinyin(null));
        List<SortItem> items = new ArrayList<>();
        // An item forced to the letter @ checks that @ sorts after every letter.
        items.add(new MailItem(new MailData("末尾", 0, "type_m")) {
            {
                letter = "@";
            }
        });
        // A name starting with a digit, an empty name and one starting with an accented letter are
        // expected to fall under #.
        for (String name : new String[]{"张三", "120急救", "bob", "阿明", "", "Émile"}) {
            Friends friend = new Friends();
            // The remark is empty, so the nick is what the item sorts and shows by.
            friend.setData(new JSONObject().put("nick", name).put("remark", "").toString());
            items.add(new MailItem(friend));
        }
        // SortComparator orders items by their letters.
        Collections.sort(items, new SortComparator());
        List<String> titles = new ArrayList<>();
        for (SortItem item : items) {
            titles.add(item.getLetter() + item.getTitle());
        }
        // Digits, an empty name and letters outside A-Z all come under "#".
        for (String title : titles.subList(0, 3)) {
            assertEquals('#', title.charAt(0));
        }
        // Then A for 阿明, B for the lower-case bob, Z for 张三, and the @ item last.
        assertEquals("[A阿明(), Bbob(), Z张三(), @末尾]", titles.subList(3, 7).toString());
    }

    @Test
    public void theSideBarScrollsToTheTouchedLettersFirstFriend() throws Exception {
        // 安医生 is the only friend under A, the ten added next all fall under W.
        String me = SERVER.addUser("13800000981", "许医生");
        SERVER.addFriends(me, SERVER.addUser("13800000982", "安医生"));
        for (int i = 0; i < 10; i++) {
            SERVER.addFriends(me, SERVER.addUser("1380000099" + i, "王医生" + i));
        }
        MainActivity main = openContacts("13800000981");
        RecyclerView list = main.findViewById(R.id.vc_rv);
        // Waits for the last friend, so the whole list has loaded before the bar is touched.
        row(list, "王医生9()");
        SideBar bar = main.findViewById(R.id.sidrbar);
        TextView hint = main.findViewById(R.id.dialog);
        // The bar is laid out 1000 px tall so each letter has a fixed band.
        bar.layout(0, 0, 40, 1000);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        list.scrollToPosition(0);

        // 28 letters in rows of 30 px below 70 px: "A" is the third, under which the only friend is
        // the 8th row.
        touch(bar, MotionEvent.ACTION_DOWN, 70 + 2.5f * 30);
        // Laying out at 300 px applies the scroll the touch asked for, so the first visible
        // position can be read.
        layOut(list, 300);
        assertEquals(7, rows.findFirstVisibleItemPosition());
        assertEquals("A", hint.getText().toString());
        // No friend under "Q": the list stays.
        touch(bar, MotionEvent.ACTION_MOVE, 70 + 18.5f * 30);
        layOut(list, 300);
        assertEquals(7, rows.findFirstVisibleItemPosition());
        assertEquals("Q", hint.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, 70 + 18.5f * 30);
        // Lifting the finger hides the letter hint again.
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and opens the contacts tab. */
    private static MainActivity openContacts(String mobile) throws Exception {
        MainActivity main = AppTest.login(mobile).get();
        // The mail tab button switches main to the contacts page.
        main.findViewById(R.id.main_tab_mail).performClick();
        return main;
    }

    /** The other user, on their phone, asks to be friends through the request screen. */
    private static void askToBeFriends(String mobile, String userId, String reason) throws Exception {
        // The requester logs in only to send the request; it logs out again afterwards so that the
        // test's own login runs as a different user.
        AppTest.login(mobile);
        // The request screen is built straight from an intent carrying the target's userid,
        // without a path through the UI.
        Activity apply = Robolectric.buildActivity(FriendApplyActivity.class,
                new Intent().putExtra("userid", userId)).setup().get();
        ((EditText) apply.findViewById(R.id.af_reason)).setText(reason);
        apply.findViewById(R.id.af_send).performClick();
        // finishRequests lets the send complete before logging out.
        AppTest.finishRequests();
        User.getCurrentUser().logout();
        AppTest.forgetEarlierApps();
    }

    /** Follows the activity that from started last: it must be of the type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity can be followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume so its views exist.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row of the list that shows text, scrolled to once the list holds it. */
    private static View row(RecyclerView list, String text) throws Exception {
        // A one-slot array lets the lambda store the match, since captured locals must be
        // effectively final.
        final View[] found = new View[1];
        waitUntil(() -> {
            // Stops at the first row whose views hold the text; rows that rowAt cannot lay out
            // come back null and are skipped.
            for (int i = 0; i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                View row = rowAt(list, i);
                found[0] = row != null && findText(row, text) != null ? row : null;
            }
            // waitUntil repeats the whole scan until the data arrives and a row matches.
            return found[0] != null;
        });
        return found[0];
    }

    /** The row at the position of the list, scrolled to. */
    private static View rowAt(RecyclerView list, int position) throws Exception {
        // Scrolls, then lays out 1280 px tall so the holder for position is bound; without a
        // layout findViewHolderForAdapterPosition gives null.
        list.scrollToPosition(position);
        layOut(list, 1280);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    /** In the friend picker that from started, chooses the friends and hands them back to from. */
    private static void choose(Activity from, String... friends) throws Exception {
        // Peeked so receiveResult can name the original request after next has consumed it.
        Intent asked = shadowOf(from).peekNextStartedActivity();
        // The picker's class is read from the intent, so any picker activity can be driven.
        Activity picker = next(from, Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class));
        for (String friend : friends) {
            row(picker.findViewById(R.id.vc_rv), friend).findViewById(R.id.mci_selected).performClick();
        }
        // ai_ok sets the picker's result, which is then delivered to from as RESULT_OK.
        picker.findViewById(R.id.ai_ok).performClick();
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static void layOut(View view, int height) {
        // Measures and lays out at 720 px wide and the given height, both exact, so the
        // RecyclerView binds the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, height);
    }

    private static void touch(View view, int action, float y) {
        // A one-off event at x 10 and the given y, with zero times and meta state, dispatched so
        // the view's own touch handling runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** The letter and title of each row of the contact view. */
    private static List<String> titles(ContactViewV7 contacts) {
        List<String> titles = new ArrayList<>();
        // Reads the view's data rather than its rows, so items off screen count too; each entry is
        // letter, space, title.
        for (Object item : contacts.getData()) {
            titles.add(((SortItem) item).getLetter() + " " + ((SortItem) item).getTitle());
        }
        return titles;
    }

    /** Waits for the screen's title toast to show text. */
    private static void message(Activity activity, String text) throws Exception {
        // Searches the whole decor view, so text shown anywhere in the window counts.
        waitUntil(() -> findText(activity.getWindow().getDecorView(), text) != null);
    }
}
