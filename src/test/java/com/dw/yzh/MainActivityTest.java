package com.dw.yzh;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dw.yzh.t_01_msg.chat.EMReceiverService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.z.api.database.User;
import com.z.api.util.BroadcastActions;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.findView;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's four tabs after logging in, each showing what the server holds for the user,
 * and the ways the app returns the user to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void theMessagesTabListsAChatAFriendStarted() throws Exception {
        String me = SERVER.addUser("13800000010", "钱医生");
        String friend = SERVER.addUser("13800000011", "孙医生");
        final MainActivity main = AppTest.login("13800000010").get();
        // The host runs the services the app starts.
        AppTest.startChatService();

        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(friend);
        message.addBody(new EMTextMessageBody("明天查房"));
        EMClient.getInstance().chatManager().receive(message);

        waitUntil(() -> findText(main.findViewById(R.id.main_pager), "明天查房") != null);
        assertEquals("1", ((TextView) main.findViewById(R.id.main_msg_notice)).getText().toString());

        // Another user who logs in on this phone sees his own chats, not that one, nor what the
        // friend writes to the first while nobody is logged in.
        AppTest.logOut(main);
        EMMessage later = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        later.setFrom(friend);
        later.setTo(me);
        later.addBody(new EMTextMessageBody("晚上值班"));
        EMClient.getInstance().chatManager().receive(later);
        SERVER.addUser("13800000017", "李医生");
        MainActivity next = AppTest.login("13800000017").get();
        AppTest.startChatService();
        EMMessage own = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        own.setFrom(me);
        own.addBody(new EMTextMessageBody("下午开会"));
        EMClient.getInstance().chatManager().receive(own);
        waitUntil(() -> findText(next.findViewById(R.id.main_pager), "下午开会") != null
                && findText(next.findViewById(R.id.main_pager), "明天查房") == null
                && findText(next.findViewById(R.id.main_pager), "晚上值班") == null);
        // The first finds it in his chat with the friend, after the earlier message.
        AppTest.logOut(next);
        MainActivity again = AppTest.login("13800000010").get();
        AppTest.startChatService();
        waitUntil(() -> findText(again.findViewById(R.id.main_pager), "晚上值班") != null);
        assertEquals("2", ((TextView) again.findViewById(R.id.main_msg_notice)).getText().toString());
    }

    @Test
    public void theContactsTabListsAFriendTheServerHolds() throws Exception {
        String me = SERVER.addUser("13800000012", "周医生");
        SERVER.addFriends(me, SERVER.addUser("13800000013", "吴医生"));
        final MainActivity main = AppTest.login("13800000012").get();

        main.findViewById(R.id.main_tab_mail).performClick();
        // Below the fixed rows and the teams: scroll down to the friends.
        final RecyclerView list = main.findViewById(R.id.vc_rv);
        waitUntil(() -> findText(main.findViewById(R.id.main_pager), "通讯录(1)") != null);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A friend shows with the hospital in brackets; this one has none.
        waitUntil(() -> findText(list, "吴医生()") != null);
    }

    @Test
    public void theEventsTabListsAnEventTheServerHolds() throws Exception {
        String me = SERVER.addUser("13800000014", "郑医生");
        SERVER.addEvent(new JSONObject().put("title", "心血管年会").put("photo", "").put("organizer", "协和医院")
                .put("location", "北京 北京").put("userid", me));
        final MainActivity main = AppTest.login("13800000014").get();

        // The events tab is also where "changeTab" with "tab3" leads.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BroadcastActions.getAction("changeTab")).putExtra("tab", "tab3"));
        waitUntil(() -> main.<android.support.v4.view.ViewPager>findViewById(R.id.main_pager).getCurrentItem() == 2);
        waitUntil(() -> findText(main.findViewById(R.id.main_pager), "心血管年会") != null);
    }

    @Test
    public void theMineTabShowsTheUsersName() throws Exception {
        SERVER.addUser("13800000015", "冯医生");
        final MainActivity main = AppTest.login("13800000015").get();

        main.findViewById(R.id.main_tab_mine).performClick();
        waitUntil(() -> "冯医生".equals(((TextView) main.findViewById(R.id.fm_nick)).getText().toString()));
    }

    @Test
    public void aResponseAskingToLogInAgainReturnsToLogin() throws Exception {
        String me = SERVER.addUser("13800000016", "陈医生");
        final MainActivity main = AppTest.login("13800000016").get();
        SERVER.endSessions(me);

        // Pull the events list to refresh it.
        main.findViewById(R.id.main_tab_ac).performClick();
        GSwipeRefreshLayout refresh = findView(main.findViewById(R.id.main_pager), GSwipeRefreshLayout.class);
        refresh.startRefresh();
        waitUntil(() -> main.isFinishing());
        assertNull(User.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
