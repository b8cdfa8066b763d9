package com.dw.yzh.t_01_msg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.muti.MutiSendFriendsChosenActivity;
import com.z.api.database.Friends;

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
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group chats (J07-J10), broadcast messages (J11), team applications (J15) and video calls (J17),
 * each reached from the main screen after logging in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupChatTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    private static final GroupEndpoints GROUPS = GroupEndpoints.of(SERVER);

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
        waitUntil(() -> Friends.getSortedItems(0).size() == 2);

        // Choosing nobody makes no group.
        ShadowActivity.IntentForResult chooser = openGroupChooser(main);
        Activity picker = Robolectric.buildActivity(MutiSendFriendsChosenActivity.class, chooser.intent).setup().get();
        picker.findViewById(R.id.ai_ok).performClick();
        shadowOf(main).receiveResult(chooser.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTest.finishRequests();
        assertEquals(0, GROUPS.groupsOf(me).size());

        chooser = openGroupChooser(main);
        picker = Robolectric.buildActivity(MutiSendFriendsChosenActivity.class, chooser.intent).setup().get();
        tick(picker, "李医生()");
        tick(picker, "赵医生()");
        picker.findViewById(R.id.ai_ok).performClick();
        shadowOf(main).receiveResult(chooser.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitUntil(() -> GROUPS.groupsOf(me).size() == 1);
        String groupId = GROUPS.groupsOf(me).get(0);
        waitUntil(() -> !GROUPS.group(groupId).getString("photo").isEmpty());
        JSONObject group = GROUPS.group(groupId);
        assertEquals(me, group.getString("ghost"));
        assertEquals(3, group.getJSONArray("members").length());
        String photo = group.getString("photo");
        assertNotNull(SERVER.file(photo.substring(photo.lastIndexOf('/') + 1)));
    }

    /** Opens the messages tab's "+" menu and its group chat row; returns the picker it starts. */
    private static ShadowActivity.IntentForResult openGroupChooser(MainActivity main) {
        View msg = messagesTab(main);
        msg.findViewById(R.id.actionBarRightRl).performClick();
        msg.findViewById(R.id.bar_more_group_l).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static View messagesTab(MainActivity main) {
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
        waitUntil(() -> findText(picker.getWindow().getDecorView(), title) != null);
        View row = findText(picker.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.mci_selected) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.mci_selected).performClick();
    }
}
