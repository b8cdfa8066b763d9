/*
 * Checks that command messages given to the chat service's command callback come out as app
 * broadcasts, in the order the commands arrived and with the command's fields copied into extras.
 * The service is built directly with Robolectric and the six-command batch is fed to it. Only the
 * broadcasts the application sent during that call are kept, and they are narrowed to the four
 * command actions before being compared one by one.
 */
package com.dw.yzh.t_01_msg;

import android.content.Intent;

import com.dw.yzh.AppTest;
import com.dw.yzh.t_01_msg.chat.EMReceiverService;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.z.api.util.BroadcastActions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat service's handling of the chat server's commands, on which the group and contact
 * screens rest.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void theChatServicesCommandsBecomeTheirBroadcasts() throws Exception {
        EMReceiverService service = Robolectric.buildService(EMReceiverService.class).create().get();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts from start-up are already recorded, so counting them here lets the slice
        // below keep only what this batch caused.
        int before = sent.size();
        service.onCmdMessageReceived(Arrays.asList(command("{action:'new_friend',num:2}"), command("{action:'new_friend'}"),
                command("{action:'friend_list_update'}"), command("{action:'update_chat_msg'}"),
                command("{action:'update_group_photo',groupid:'g7'}"), command("{action:'unknown'}")));
        // A sublist is a view of the recorded list, so it is copied and removeIf below edits only
        // the copy.
        sent = new ArrayList<>(sent.subList(before, sent.size()));
        List<String> commandActions = Arrays.asList(BroadcastActions.getAction("recvCmdEMMsg"), BroadcastActions.getAction("friendListUpdate"),
                BroadcastActions.getAction("chatMsgUpdate"), BroadcastActions.getAction("updateGroupPhoto"));
        // Drops broadcasts with any other action, so the unknown command and unrelated broadcasts
        // cannot shift the indexes checked below.
        sent.removeIf(intent -> !commandActions.contains(intent.getAction()));
        // A new_friend command without its count sends nothing.
        assertEquals(4, sent.size());
        assertEquals(BroadcastActions.getAction("recvCmdEMMsg"), sent.get(0).getAction());
        // The first command's num, 2, arrives as an int extra; the 0 passed here is only the
        // fallback for a missing extra.
        assertEquals(2, sent.get(0).getIntExtra("num", 0));
        assertEquals(BroadcastActions.getAction("friendListUpdate"), sent.get(1).getAction());
        assertEquals(BroadcastActions.getAction("chatMsgUpdate"), sent.get(2).getAction());
        assertEquals(BroadcastActions.getAction("updateGroupPhoto"), sent.get(3).getAction());
        assertEquals("g7", sent.get(3).getStringExtra("groupid"));
    }

    /**
     * A received CMD message whose body is the JSON string, which is the form the service reads
     * its commands from.
     */
    private static EMMessage command(String json) {
        EMMessage command = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        command.setFrom("4");
        command.addBody(new EMCmdMessageBody(json));
        return command;
    }
}
