/*
 * Checks, below the level of whole screens, the chat rules that the end-to-end message tests
 * depend on. These are which messages a long-press lets the user recall, how consultation chats
 * merge into one patient row, the notification policy's stranger, quiet-hour and per-group mute
 * settings, how emoticon codes expand and render, and how file sizes are written. Each test starts
 * from a fresh app and then borrows the end-to-end suite's reset, so no conversations or blocked
 * users remain from earlier tests.
 */
package com.dw.yzh.t_01_msg;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.View;

import com.dw.yzh.AppTest;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.chat.FileSizeFormatter;
import com.dw.yzh.t_01_msg.chat.notify.config.NotifyConfig;
import com.dw.yzh.t_01_msg.chat.notification.NotifyPolicy;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.z.api.database.Expression2;
import com.z.api.storage.UserPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The rules the chat jobs rest on: recalling a message, the patient row, when a message alerts,
 * emoticon codes and file sizes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessageRulesTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Before
    public void forgetChats() throws Exception {
        // The chat SDK keeps conversations for the whole process, so the message counts below
        // depend on this shared reset running first.
        new MessagesTest().forgetChats();
    }

    /** Long-presses the message at position and tells whether the recall button is offered. */
    private static boolean recallOffered(EMChatActivity chat, int position) throws Exception {
        final RecyclerView messages = chat.findViewById(R.id.list);
        // Three rows are expected: the saved old message, the friend's greeting sent by openChat,
        // and the message just sent. Acting before the adapter holds all three would long-press
        // the wrong position.
        waitUntil(() -> messages.getAdapter().getItemCount() == 3);
        chat.onItemLongClick(null, null, position);
        boolean offered = chat.findViewById(R.id.bar_more_withdraw_l).getVisibility() == View.VISIBLE;
        // Tapping the menu's backdrop closes it, so the next long-press starts from a closed menu.
        chat.findViewById(R.id.bar_more_l).performClick();
        return offered;
    }

    @Test
    public void onlyOwnMessagesOfTheLastTwoMinutesCanBeRecalled() throws Exception {
        String me = SERVER.addUser("13800000201", "王医生");
        String li = SERVER.addUser("13800000202", "李医生");
        EMMessage old = EMMessage.createTxtSendMessage("三分钟前的话", li);
        old.setFrom(me);
        // Three minutes old, one minute past the two-minute window named by the test.
        old.setMsgTime(System.currentTimeMillis() - 3 * 60 * 1000);
        old.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(old);
        EMChatActivity chat = MessagesTest.openChat("13800000201", li, "李医生");
        ((android.widget.EditText) chat.findViewById(R.id.et_sendmessage)).setText("刚说的话");
        chat.findViewById(R.id.btn_send).performClick();

        // In time order: the old message, the friend's, the one just sent.
        assertEquals(false, recallOffered(chat, 0));
        assertEquals(false, recallOffered(chat, 1));
        assertEquals(true, recallOffered(chat, 2));
        // Recalling sends a command, which is no message of the chat.
        chat.findViewById(R.id.bar_more_withdraw_l).performClick();
        assertEquals(3, EMClient.getInstance().chatManager().getConversation(li).getAllMsgCount());
    }

    /** A chat item for the conversation id with one unread message sent at time. */
    private static ConversationItem chatWithOneUnread(String id, long time) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(id);
        message.addBody(new com.hyphenate.chat.EMTextMessageBody("你好"));
        message.setMsgTime(time);
        // Saving first means getConversation below finds a conversation that already holds this
        // message.
        EMClient.getInstance().chatManager().saveMessage(message);
        ConversationItem item = new ConversationItem();
        item.conversation = new com.z.api.database.Conversations();
        item.conversation.setEMId(id);
        item.emConversation = EMClient.getInstance().chatManager().getConversation(id);
        return item;
    }

    @Test
    public void thePatientRowGathersOnlyConsultationChats() {
        MsgGroup patients = MsgGroup.createPatientGroup();
        assertEquals(true, patients.addOrReplace(chatWithOneUnread("richinmed01", 1000)));
        assertEquals(true, patients.addOrReplace(chatWithOneUnread("richinmed02", 3000)));
        // An id without the consultation prefix is refused, and the group keeps its two entries.
        assertEquals(false, patients.addOrReplace(chatWithOneUnread("u77", 5000)));
        // The same chat again replaces its entry.
        assertEquals(true, patients.addOrReplace(chatWithOneUnread("richinmed01", 2000)));

        assertEquals(2, patients.size());
        assertEquals(true, patients.contains("richinmed02"));
        assertEquals(false, patients.contains("u77"));
        ConversationItem row = patients.toItem();
        assertEquals("g_patient", row.conversation.getEMId());
        assertEquals("患者咨询", row.conversation.getNickName());
        // The first chat id now has two saved messages, at 1000 and 2000, and the second has one,
        // which gives 3 unread. The last time is the newest of all, 3000, not the 2000 of the most
        // recent add.
        assertEquals(3, row.conversation.getUnReadNum());
        assertEquals(3000, row.conversation.getLastMsgTime());
    }

    @Test
    public void aMessageAlertsUnlessMutedOrInTheQuietHours() {
        NotifyPolicy policy = NotifyConfig.getInstance().getPolicy();
        UserPreferences settings = new UserPreferences("setting");
        // Messages from strangers alert while the setting allows it.
        assertEquals(true, policy.isUserWhitelisted());
        settings.edit().putBoolean("isStrangerEnabled", false).apply();
        assertEquals(false, policy.isUserWhitelisted());

        // The quiet hours may run past midnight.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: at hour 0 the start is 23 and the end is 1, so the window wraps past midnight
        // and the current hour lies inside it.
        settings.edit().putBoolean("isNoDisturb", true).putInt("noDisturbStartHour", (now + 23) % 24)
                .putInt("noDisturbEndHour", (now + 1) % 24).apply();
        assertEquals(true, policy.isDoNotDisturb());
        // Swapping the ends gives a window that runs from now+1 round to now-1, which leaves the
        // current hour outside it.
        settings.edit().putInt("noDisturbStartHour", (now + 1) % 24).putInt("noDisturbEndHour", (now + 23) % 24).apply();
        assertEquals(false, policy.isDoNotDisturb());
        // With the switch off, the policy answers false even though the wrapping window covers the
        // current hour again.
        settings.edit().putBoolean("isNoDisturb", false).putInt("noDisturbStartHour", (now + 23) % 24).apply();
        assertEquals(false, policy.isDoNotDisturb());

        // A muted group stays quiet; a person with the same id does not.
        ChatUtils.setNoticeEnabled(1, "g42", false);
        // Muting g42 through setNoticeEnabled with these arguments affects only the GroupChat
        // lookup, so the plain-chat lookup of the same id stays enabled.
        assertEquals(false, ChatUtils.isNoticeEnabledFor(EMMessage.ChatType.GroupChat, "g42"));
        assertEquals(true, ChatUtils.isNoticeEnabledFor(EMMessage.ChatType.Chat, "g42"));
        ChatUtils.setNoticeEnabled(1, "g42", true);
        assertEquals(true, ChatUtils.isNoticeEnabledFor(EMMessage.ChatType.GroupChat, "g42"));
    }

    @Test
    public void emoticonCodesBecomeNamesAndPictures() {
        assertEquals("[开心]好的[未知]", Expression2.expandIntrText("[ee_1]好的[未知]"));
        // The stray "[b" in front of a code is dropped together with its bracket, while the code
        // that follows still expands.
        assertEquals("a[开心]", Expression2.expandIntrText("a[b[ee_1]"));
        // A code with no closing bracket at the end of the text is left exactly as typed.
        assertEquals("[ee_1", Expression2.expandIntrText("[ee_1"));
        // A sticker is sent alone as a picture; an emoji sits in the text.
        assertEquals(true, Expression2.isEmoticon("[ee_1]"));
        assertEquals(false, Expression2.isEmoticon("[微笑]"));
        assertEquals(false, Expression2.isEmoticon("你好"));

        Spannable text = Expression2.toEmoticonSpannable(RuntimeEnvironment.getApplication(), "你好[微笑][大笑]", Expression2.SMALL);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // Two characters come before the first code, so the earlier span starts at index 2. The
        // minimum is taken because getSpans does not promise any order.
        assertEquals(2, Math.min(text.getSpanStart(spans[0]), text.getSpanStart(spans[1])));
        // An unknown code gets no picture, so there are no spans over its 4 characters.
        assertEquals(0, Expression2.toEmoticonSpannable(RuntimeEnvironment.getApplication(), "[没有]", Expression2.SMALL)
                .getSpans(0, 4, ImageSpan.class).length);
    }

    @Test
    public void fileSizesReadInTheLargestFittingUnit() throws Exception {
        File file = File.createTempFile("report", ".pdf");
        Files.write(file.toPath(), new byte[2048]);
        // 2048 bytes divided by 1024 gives 2 kilobytes, printed with two decimals.
        assertEquals("2.00KB", FileSizeFormatter.formatFileSize(new EMFileMessageBody(file)));
    }
}
