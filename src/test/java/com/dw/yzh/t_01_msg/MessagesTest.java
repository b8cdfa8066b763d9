/*
 * Drives the app's messaging screens end to end against the in-process test server and chat SDK. A
 * user logs in, and messages are injected through the SDK as if they had arrived from the server.
 * The tests then tap through the conversation list, chats, pickers and follow-on screens, checking
 * both what is shown and what the SDK stored. The static list field ties logIn, settle and receive
 * together: after each injected message the tests wait until the list fragment has finished
 * reloading. Chats are mostly opened through openChat, which leaves one received greeting in the
 * conversation, so message counts in those tests start at 1.
 */
package com.dw.yzh.t_01_msg;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import com.dw.yzh.t_01_msg.chat.ChatPicShowActivity;
import com.dw.yzh.t_01_msg.chat.EMYxChatActivity;
import com.dw.yzh.t_01_msg.chat.VoicePlayer;
import com.app.api.WebViewActivity;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.VoiceRecorder;
import com.z.api.pic.VideoShowActivity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.VideoView;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import java.lang.reflect.Field;
import java.util.List;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.z.api.file.FilesActivity;
import com.z.api.pic.MultiPicWallActivity;
import com.z.api.util.StoragePaths;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.MainActivity;
import com.dw.yzh.R;
import com.dw.yzh.map.MapRecvActivity;
import com.dw.yzh.map.MapSendActivity;
import com.dw.yzh.t_01_msg.chat.EMACChatActivity;
import com.dw.yzh.t_01_msg.chat.EMActivityChatActivity;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.chat.EMSystemChatActivity;
import com.dw.yzh.t_01_msg.chat.FileDownloadActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.findText;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages and chat, as a user meets them from the "消息" tab: the conversation list, chats and
 * what is sent in them, the system messages and the event assistant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessagesTest {

    /**
     * A fresh application is made for each test, while forgetChats clears the chat SDK state that
     * survives from one test to the next.
     */
    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    /** The chat SDK keeps its memory for the process: each test starts with no chats, as on a new phone. */
    @Before
    public void forgetChats() throws Exception {
        // Cleared so that settle cannot wait on a fragment left by an earlier test before logIn
        // finds this test's fragment.
        list = null;
        // An earlier test's slow request (to a host that is not there) must not hold up this one's.
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this no-op runs only after
        // every task queued before it. Waiting on its latch drains that queue, with a cap of 60
        // seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(60, TimeUnit.SECONDS);
        // Passing true also deletes the stored messages, so every count asserted later starts from
        // what the current test adds.
        for (String id : EMClient.getInstance().chatManager().getAllConversations().keySet()) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
        // Unblocks everyone, so a block left behind by an earlier test cannot swallow messages in
        // this one.
        for (String id : EMClient.getInstance().contactManager().getBlackListUsernames()) {
            EMClient.getInstance().contactManager().removeUserFromBlackList(id);
        }
    }

    /** The conversation list of the main screen; the test waits for it between messages. */
    private static BaseMsgListFragment list;

    /** Logs in on the login screen, runs the chat service and waits for the conversation list's first load. */
    static MainActivity logIn(String mobile) throws Exception {
        MainActivity main = AppTest.login(mobile).get();
        AppTest.startChatService();
        // Looks for the message tab's fragment among the main screen's fragments. The cast gives
        // settle access to its refreshing flag. If no such fragment is found, list stays null and
        // settle only finishes requests.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainMsgFragment) {
                list = (BaseMsgListFragment) fragment;
            }
        }
        // The list's first load must be over first, or a message injected next could arrive during
        // the reload and be skipped.
        settle();
        return main;
    }

    /** Waits until the conversation list has taken in what arrived (it skips news that comes while it reloads). */
    static void settle() throws Exception {
        // Pending server requests are finished first, because the list's reload waits on them.
        AppTest.finishRequests();
        // A null list means no logged-in list exists yet, so there is nothing to wait for.
        waitUntil(() -> list == null || !list.refreshing);
    }

    /** An incoming text message from the user (or chat id) from, with extension attributes in pairs. */
    static EMMessage receive(String from, String text, String... ext) throws Exception {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new EMTextMessageBody(text));
        // Attributes come as key and value pairs. An odd count would read past the end of the
        // array at ext[i + 1].
        for (int i = 0; i < ext.length; i += 2) {
            message.setAttribute(ext[i], ext[i + 1]);
        }
        // Handed to the SDK's receive path as if the server had delivered it, so the app's
        // listeners react as they would to a real message.
        EMClient.getInstance().chatManager().receive(message);
        // Waits for the list to take the message in before the caller injects another message or
        // checks rows.
        settle();
        return message;
    }

    /** The list row showing the text, or null. */
    static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found. This is
        // why the document test scrolls before looking.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The unread badge shown on the row, "" when it has none. */
    static String badge(View row) {
        View notice = row.findViewById(R.id.tvChatNum);
        // The count text sits inside the badge view. A hidden badge reads as an empty string
        // rather than a stale number.
        return notice.getVisibility() == View.VISIBLE ? ((TextView) notice.findViewById(R.id.notice)).getText().toString() : "";
    }

    @Test
    public void theListShowsEachChatWithItsSendersNameAndUnreadCountAndGathersPatients() throws Exception {
        SERVER.addUser("13800000101", "王医生");
        String li = SERVER.addUser("13800000102", "李医生");
        String zhao = SERVER.addUser("13800000103", "赵医生");
        // Logs in before any message is injected, so the list and the tab count react to each
        // message.
        final MainActivity main = logIn("13800000101");

        receive(li, "今天门诊几点开始？");
        receive(zhao, "病历已发你邮箱");
        receive(li, "收到请回复");
        receive("richinmed001", "医生您好，我想咨询一下", "name", "张先生", "sex", "男");

        final RecyclerView list = main.findViewById(R.id.fmsg_rv);
        // The names come from the server: the messages carry none.
        waitUntil(() -> row(list, "李医生") != null && row(list, "赵医生") != null && row(list, "患者咨询") != null);
        // The li chat got two messages and the zhao chat one, so their badges read 2 and 1. The
        // single consultation message shows 1 on the merged patient row.
        assertEquals("2", badge(row(list, "李医生")));
        assertEquals("1", badge(row(list, "赵医生")));
        assertEquals("1", badge(row(list, "患者咨询")));
        // The newest chat is on top, the patient kept out of the list in the patient row.
        assertEquals(null, row(list, "richinmed001"));
        // The tab shows the sum of the unread counts, 2 + 1 + 1.
        assertEquals("4", ((TextView) main.findViewById(R.id.main_msg_notice)).getText().toString());
    }

    /** Logs in as mobile, starts the chat service, takes a message from the friend and opens their chat from the list. */
    static EMChatActivity openChat(String mobile, String friend, String friendName) throws Exception {
        final MainActivity main = logIn(mobile);
        // This single incoming message makes the friend's row appear, and it is why message counts
        // in the chat tests start at 1.
        receive(friend, "在吗？");
        final RecyclerView list = main.findViewById(R.id.fmsg_rv);
        waitUntil(() -> row(list, friendName) != null);
        row(list, friendName).performClick();
        // Under Robolectric the click only records the intent. The chat screen is built from that
        // intent below, so it gets the extras the list set.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(EMChatActivity.class.getName(), chat.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so the returned chat
        // is laid out and can be clicked.
        return Robolectric.buildActivity(EMChatActivity.class, chat).setup().get();
    }

    @Test
    public void aChatSendsTextAndShowsWhatBothSidesSaid() throws Exception {
        SERVER.addUser("13800000111", "王医生");
        String li = SERVER.addUser("13800000112", "李医生");
        final EMChatActivity chat = openChat("13800000111", li, "李医生");
        final View messages = chat.findViewById(R.id.list);
        // The greeting must be shown before anything is sent, so the order of list positions is
        // settled.
        waitUntil(() -> findText(messages, "在吗？") != null);

        // Nothing typed: nothing is sent.
        chat.findViewById(R.id.btn_send).performClick();
        // The conversation still holds only the greeting, because an empty box sends nothing.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(li).getAllMsgCount());

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在，请讲");
        chat.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> findText(messages, "在，请讲") != null);
        // The box is emptied once the text has gone.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(li).getLastMessage();
        assertEquals("在，请讲", ((EMTextMessageBody) sent.getBody()).getMessage());
        // SUCCESS means the send went through to the test server.
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        // The receiver's app learns the sender's name from the message.
        assertEquals("王医生", sent.getStringAttribute("nickname"));

        receive(li, "好的");
        waitUntil(() -> findText(messages, "好的") != null);
    }

    /** The phone's media store: its pictures are the test's. */
    public static class Gallery extends ContentProvider {
        static MatrixCursor images;
        static MatrixCursor videos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers only the two media-store content URIs, each with the cursor the test set;
            // any other URI gets null. The cursors are static so that the provider instance made
            // at registration can see them.
            return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images
                    : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : null;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture file of the phone's gallery. */
    static File galleryPicture(String name, int color) throws Exception {
        // Written to the camera folder under external storage, the path the gallery cursor's DATA
        // column points at.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // A small 40 by 30 picture of one colour is enough for picking and sending. It is saved as
        // a JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void picturesChosenFromTheGalleryAreSentAndOpenFullScreen() throws Exception {
        SERVER.addUser("13800000121", "王医生");
        String li = SERVER.addUser("13800000122", "李医生");
        File first = galleryPicture("ward.jpg", Color.BLUE);
        File second = galleryPicture("xray.jpg", Color.GREEN);
        // The picker reads the title, path and date-added columns. The dates 200 and 100 give the
        // two pictures different times.
        MatrixCursor gallery = new MatrixCursor(new String[]{MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
        gallery.addRow(new Object[]{"ward", first.getPath(), 200L});
        gallery.addRow(new Object[]{"xray", second.getPath(), 100L});
        Gallery.images = gallery;
        // No video cursor is set, so only the two pictures are offered.
        Gallery.videos = null;
        // Registers the provider under the media store's authority, so the picker's queries reach
        // the static cursors set above.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // Granted so that the app's storage permission check passes when the picker runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final EMChatActivity chat = openChat("13800000121", li, "李医生");

        chat.findViewById(R.id.btn_picture).performClick();
        // The picture button starts the picker for a result. The test builds the picker itself
        // from that intent.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        MultiPicWallActivity wall = Robolectric.buildActivity(MultiPicWallActivity.class, pick.intent).setup().get();
        RecyclerView pictures = wall.findViewById(R.id.apw_rv);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // Nothing chosen yet: nothing to send.
        wall.findViewById(R.id.actionBarRightRl).performClick();
        // With nothing selected, the confirm button leaves the picker open.
        assertEquals(false, wall.isFinishing());
        // Both rows must be attached before their select toggles can be clicked.
        waitUntil(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(0).findViewById(R.id.ipw_state).performClick();
        pictures.getChildAt(1).findViewById(R.id.ipw_state).performClick();
        wall.findViewById(R.id.actionBarRightRl).performClick();
        assertEquals(true, wall.isFinishing());
        // Passing the picker's result back to the chat is what makes the chat send the chosen
        // pictures.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(wall).getResultIntent());

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(li);
        // The greeting plus the two pictures.
        assertEquals(3, conversation.getAllMsgCount());
        EMImageMessageBody sent = (EMImageMessageBody) conversation.getLastMessage().getBody();
        // The last sent body points at the second gallery file's own path.
        assertEquals(second.getPath(), sent.getLocalUrl());
        final RecyclerView messages = chat.findViewById(R.id.list);
        // Position 2 is the last picture, and it must be laid out before its view can be clicked.
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(2) != null);
        messages.getLayoutManager().findViewByPosition(2).findViewById(R.id.chat_pic).performClick();
        Intent show = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatPicShowActivity.class.getName(), show.getComponent().getClassName());
        // The full-screen viewer gets the local file as a file URI.
        assertEquals("file://" + second.getPath(), show.getStringExtra("uri"));
    }

    @Test
    public void aChatIsPinnedUnpinnedBlockedAndDeletedFromTheList() throws Exception {
        SERVER.addUser("13800000131", "王医生");
        String li = SERVER.addUser("13800000132", "李医生");
        String zhao = SERVER.addUser("13800000133", "赵医生");
        final MainActivity main = logIn("13800000131");
        receive(li, "周一见");
        // With five milliseconds between them, the second message is strictly newer, so the zhao
        // chat is on top before any pinning.
        Thread.sleep(5);
        receive(zhao, "病历已发你邮箱");
        final RecyclerView list = main.findViewById(R.id.fmsg_rv);
        // Waits until the newest chat, zhao's, is the first child, which is the starting order
        // that pinning has to change.
        waitUntil(() -> row(list, "李医生") != null && findText(list.getChildAt(0), "赵医生") != null);

        // Pinned, the older chat goes on top.
        row(list, "李医生").performLongClick();
        assertEquals("置顶", ((TextView) main.findViewById(R.id.bar_more_top)).getText().toString());
        main.findViewById(R.id.bar_more_top_l).performClick();
        // After pinning, the older chat moves above the newer one.
        waitUntil(() -> findText(list.getChildAt(0), "李医生") != null);

        // A tap beside the menu closes it and changes nothing.
        row(list, "赵医生").performLongClick();
        main.findViewById(R.id.bar_more_l).performClick();
        // GONE confirms that tapping the backdrop closed the menu.
        assertEquals(View.GONE, main.findViewById(R.id.bar_more_l).getVisibility());
        assertEquals(true, EMClient.getInstance().contactManager().getBlackListUsernames().isEmpty());

        // Blocked, the contact's messages no longer arrive.
        row(list, "赵医生").performLongClick();
        assertEquals("拉入黑民单", ((TextView) main.findViewById(R.id.bar_more_black)).getText().toString());
        ((View) main.findViewById(R.id.bar_more_black).getParent()).performClick();
        receive(zhao, "还在吗？");
        // The blocked contact's new message is not stored, so the conversation still holds only
        // its first message.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(zhao).getAllMsgCount());
        row(list, "赵医生").performLongClick();
        // The same entry now offers to unblock, and tapping it empties the block list again.
        assertEquals("移出黑名单", ((TextView) main.findViewById(R.id.bar_more_black)).getText().toString());
        ((View) main.findViewById(R.id.bar_more_black).getParent()).performClick();
        assertEquals(true, EMClient.getInstance().contactManager().getBlackListUsernames().isEmpty());

        // Deleted, the chat leaves the list with its messages.
        row(list, "赵医生").performLongClick();
        main.findViewById(R.id.bar_more_del_l).performClick();
        waitUntil(() -> row(list, "赵医生") == null);
        // Null means the conversation and its messages are gone from the SDK, not just hidden from
        // the list.
        assertEquals(null, EMClient.getInstance().chatManager().getConversation(zhao));

        // Unpinned, it takes its place by time again.
        row(list, "李医生").performLongClick();
        assertEquals("取消置顶", ((TextView) main.findViewById(R.id.bar_more_top)).getText().toString());
        main.findViewById(R.id.bar_more_top_l).performClick();
        // performLongClick returns true once the click is handled, so each try reopens the menu.
        // The wait ends when the menu offers pinning again, which means the unpin took effect.
        waitUntil(() -> row(list, "李医生").performLongClick()
                && "置顶".equals(((TextView) main.findViewById(R.id.bar_more_top)).getText().toString()));
    }

    @Test
    public void aMessageIsForwardedToAnotherChatButNotToTheSystemMessages() throws Exception {
        SERVER.addUser("13800000141", "王医生");
        String li = SERVER.addUser("13800000142", "李医生");
        String zhao = SERVER.addUser("13800000143", "赵医生");
        // Both messages arrive before login, so their conversations exist when the forward chooser
        // lists chats. "2" is the id of the system messages chat.
        receive(zhao, "周五开会");
        receive("2", "您的资料已审核", "nickname", "系统消息");
        final EMChatActivity chat = openChat("13800000141", li, "李医生");
        final RecyclerView messages = chat.findViewById(R.id.list);
        // Position 0 is the greeting from openChat, which is the message forwarded below.
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(0) != null);

        messages.getLayoutManager().findViewByPosition(0).findViewById(R.id.chat_content).performLongClick();
        chat.findViewById(R.id.bar_more_forward_l).performClick();
        ShadowActivity.IntentForResult forward = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ForwardActivity.class.getName(), forward.intent.getComponent().getClassName());
        final ForwardActivity chooser = Robolectric.buildActivity(ForwardActivity.class, forward.intent).setup().get();
        final RecyclerView chats = chooser.findViewById(R.id.fmsg_rv);
        waitUntil(() -> row(chats, "赵医生") != null && row(chats, "系统消息") != null);

        row(chats, "系统消息").performClick();
        // The system messages chat is not a forward target: tapping it raises no forward dialog.
        assertEquals(false, ShadowDialog.getLatestDialog() instanceof ForwardDialog);
        row(chats, "赵医生").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog previews the text about to be forwarded.
        assertEquals("在吗？", ((TextView) dialog.findViewById(R.id.da6_content)).getText().toString());
        dialog.findViewById(R.id.da6_ok).performClick();

        assertEquals(true, chooser.isFinishing());
        EMMessage forwarded = EMClient.getInstance().chatManager().getConversation(zhao).getLastMessage();
        // The target chat gets a new outgoing message carrying the original text.
        assertEquals(EMMessage.Direct.SEND, forwarded.direct());
        assertEquals("在吗？", ((EMTextMessageBody) forwarded.getBody()).getMessage());
        // The system messages chat still holds only its own message.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("2").getAllMsgCount());
    }

    @Test
    public void theSystemMessagesShowWhatTheServerToldTheUser() throws Exception {
        String me = SERVER.addUser("13800000151", "王医生");
        String other = SERVER.addUser("13800000152", "李医生");
        // Puts three system messages on the server, two for this user and one for the other user.
        SERVER.chat.addSystemMessage(me, "您的执业认证已通过", "");
        SERVER.chat.addSystemMessage(other, "您的订单已取消", "");
        SERVER.chat.addSystemMessage(me, "您报名的活动明天开始", "");
        final MainActivity main = logIn("13800000151");
        // Only one message is injected, yet the screen below must list both of this user's server
        // messages.
        receive("2", "您报名的活动明天开始", "nickname", "系统消息");
        final RecyclerView list = main.findViewById(R.id.fmsg_rv);
        waitUntil(() -> row(list, "系统消息") != null);
        // One injected message gives one unread.
        assertEquals("1", badge(row(list, "系统消息")));

        row(list, "系统消息").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EMSystemChatActivity.class.getName(), open.getComponent().getClassName());
        EMSystemChatActivity system = Robolectric.buildActivity(EMSystemChatActivity.class, open).setup().get();
        final View messages = system.findViewById(R.id.asc_rc);
        waitUntil(() -> findText(messages, "您的执业认证已通过") != null && findText(messages, "您报名的活动明天开始") != null);
        // Another user's message is theirs alone.
        assertEquals(null, findText(messages, "您的订单已取消"));
        // Opening the system messages marks them as read.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("2").getUnreadMsgCount());
    }

    @Test
    public void theEventAssistantLeadsToTheEventsNotices() throws Exception {
        SERVER.addUser("13800000161", "王医生");
        String organiser = SERVER.addUser("13800000162", "李医生");
        // addEvent returns the event id that ties the notices and the assistant's message to this
        // event, whose creator is the organiser user.
        String aid = SERVER.addEvent(new JSONObject().put("title", "心血管年会").put("photo", "").put("organizer", "协和医院")
                .put("location", "北京 北京").put("userid", organiser));
        SERVER.chat.addEventNotice(aid, "报到地点改到三楼");
        SERVER.chat.addEventNotice(aid, "午餐十二点开始");
        final MainActivity main = logIn("13800000161");
        // "1" is the assistant's chat id. The request attribute carries the event id of the
        // notices shown later.
        receive("1", "午餐十二点开始", "nickname", "活动助手", "request", aid);
        final RecyclerView list = main.findViewById(R.id.fmsg_rv);
        waitUntil(() -> row(list, "活动助手") != null);

        row(list, "活动助手").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EMACChatActivity.class.getName(), open.getComponent().getClassName());
        EMACChatActivity assistant = Robolectric.buildActivity(EMACChatActivity.class, open).setup().get();
        // The assistant only speaks: there is nothing to type in.
        assertEquals(View.GONE, assistant.findViewById(R.id.bar_bottom).getVisibility());
        final RecyclerView messages = assistant.findViewById(R.id.list);
        waitUntil(() -> findText(messages, "午餐十二点开始") != null);

        ((View) findText(messages, "午餐十二点开始").getParent()).performClick();
        // The view clicked was the text's parent, the message bubble, and it opens the event's
        // notice screen.
        Intent feed = shadowOf(assistant).getNextStartedActivity();
        assertEquals(EMActivityChatActivity.class.getName(), feed.getComponent().getClassName());
        final EMActivityChatActivity notices = Robolectric.buildActivity(EMActivityChatActivity.class, feed).setup().get();
        waitUntil(() -> findText(notices.findViewById(R.id.asc_rc), "报到地点改到三楼") != null
                && findText(notices.findViewById(R.id.asc_rc), "午餐十二点开始") != null);
        // The event title is not in the notice list, so the whole window is searched for it.
        waitUntil(() -> findText(notices.getWindow().getDecorView(), "心血管年会") != null);
    }

    @Test
    public void aDocumentChosenFromStorageIsSentAndTheOtherSideDownloadsIt() throws Exception {
        String me = SERVER.addUser("13800000171", "王医生");
        String li = SERVER.addUser("13800000172", "李医生");
        File documents = new File(StoragePaths.getPath("root"), "Documents");
        documents.mkdirs();
        File report = new File(documents, "会诊记录.pdf");
        // Random bytes from a fixed seed make the content the same on every run and let the
        // download be compared byte for byte.
        byte[] content = new byte[1536];
        new java.util.Random(7).nextBytes(content);
        Files.write(report.toPath(), content);
        // Three files of different kinds; the picker is expected to offer only the pdf and the
        // spreadsheet.
        Files.write(new File(documents, "排班表.xlsx").toPath(), new byte[300]);
        Files.write(new File(documents, "备忘.txt").toPath(), new byte[10]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final EMChatActivity chat = openChat("13800000171", li, "李医生");

        chat.findViewById(R.id.btn_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        final FilesActivity files = Robolectric.buildActivity(FilesActivity.class, pick.intent).setup().get();
        final RecyclerView list = files.findViewById(R.id.apw_rv);
        // Storage holds other folders too: scroll to this one.
        waitUntil(() -> {
            // Steps through the positions and forces a measure and layout after each scroll, so
            // newly bound rows become children that row can see. It stops at the first attached
            // match or at the end of the adapter.
            for (int i = 0; row(list, "Documents") == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            return row(list, "Documents") != null;
        });
        row(list, "Documents").performClick();
        // Both offered files must be attached before the items are counted.
        waitUntil(() -> row(list, "会诊记录.pdf") != null && row(list, "排班表.xlsx") != null);
        // Only documents and archives are offered.
        assertEquals(2, list.getAdapter().getItemCount());
        // Nothing chosen yet: nothing to send.
        files.findViewById(R.id.ac_ok).performClick();
        assertEquals(false, files.isFinishing());
        row(list, "会诊记录.pdf").findViewById(R.id.isc_selected).performClick();
        files.findViewById(R.id.ac_ok).performClick();
        assertEquals(true, files.isFinishing());
        // Passing the picker's result back to the chat makes the chat send the chosen file.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());

        final RecyclerView messages = chat.findViewById(R.id.list);
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(1) != null);
        View sent = messages.getLayoutManager().findViewByPosition(1);
        assertEquals("会诊记录.pdf", ((TextView) sent.findViewById(R.id.chat_content)).getText().toString());
        // 1536 bytes divided by 1024 is 1.5, printed with two decimals.
        assertEquals("1.50KB", ((TextView) sent.findViewById(R.id.chat_content_d)).getText().toString());
        // Tapping the file bubble's ll_location area opens the file screen.
        sent.findViewById(R.id.ll_location).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("会诊记录.pdf", open.getStringExtra("name"));
        // Sent, my own file opens at once.
        FileDownloadActivity mine = Robolectric.buildActivity(FileDownloadActivity.class, open).setup().get();
        // The sender still has the file on this phone, so the button opens it instead of
        // downloading.
        assertEquals("打开文件", ((TextView) mine.findViewById(R.id.afd_btn)).getText().toString());

        // On Li's phone, which has no copy of the file, it is downloaded from the copy my sending left on the server.
        EMFileMessageBody sentFile = (EMFileMessageBody) EMClient.getInstance().chatManager().getConversation(li).getLastMessage().getBody();
        // The sent body is read before the first user logs out, so the second user can receive the
        // same body. Deleting the local copy means that a successful open on the other side must
        // come from the download.
        report.delete();
        chat.finish();
        // Logging out from a fresh main screen ends the first user's session before the second
        // user logs in.
        AppTest.logOut(Robolectric.buildActivity(MainActivity.class).setup().get());
        final EMChatActivity liChat = openChat("13800000172", me, "王医生");
        // Delivers the same file body to the second user as a received message from the first
        // user.
        EMMessage relayed = EMMessage.createReceiveMessage(EMMessage.Type.FILE);
        relayed.setFrom(me);
        relayed.addBody(sentFile);
        EMClient.getInstance().chatManager().receive(relayed);
        final RecyclerView liMessages = liChat.findViewById(R.id.list);
        waitUntil(() -> liMessages.getLayoutManager().findViewByPosition(1) != null);
        liMessages.getLayoutManager().findViewByPosition(1).findViewById(R.id.ll_location).performClick();
        final FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class,
                shadowOf(liChat).getNextStartedActivityForResult().intent).setup().get();
        // The file is not on this phone yet, so downloading is offered first.
        assertEquals("开始下载", ((TextView) download.findViewById(R.id.afd_btn)).getText().toString());
        download.findViewById(R.id.afd_btn).performClick();
        // The label changes once the download has finished.
        waitUntil(() -> "打开文件".equals(((TextView) download.findViewById(R.id.afd_btn)).getText().toString()));
        File downloaded = new File(shadowOf(download).getResultIntent().getStringExtra("file_path"));
        // The result intent's file_path gives where the download was saved, and its bytes must
        // match the original random content.
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void anEmojiPickedInThePanelGoesIntoTheBoxAndIsSentAsItsPicture() throws Exception {
        SERVER.addUser("13800000301", "王医生");
        String li = SERVER.addUser("13800000302", "李医生");
        final EMChatActivity chat = openChat("13800000301", li, "李医生");
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        // The panel's rows appear asynchronously. More than two children makes sure the two cells
        // clicked below exist.
        waitUntil(() -> chat.findViewById(R.id.ie_rv) != null && ((RecyclerView) chat.findViewById(R.id.ie_rv)).getChildCount() > 2);
        final RecyclerView emoji = chat.findViewById(R.id.ie_rv);
        emoji.getChildAt(0).performClick();
        emoji.getChildAt(1).performClick();
        // Each cell adds its code to the box as text, not as a picture.
        assertEquals("[微笑][大笑]", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

        chat.findViewById(R.id.btn_send).performClick();
        // The codes are sent as plain text.
        assertEquals("[微笑][大笑]", ((EMTextMessageBody) EMClient.getInstance().chatManager().getConversation(li).getLastMessage().getBody()).getMessage());
        final RecyclerView messages = chat.findViewById(R.id.list);
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(1) != null);
        CharSequence shown = ((TextView) messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.chat_content)).getText();
        // The shown bubble renders both codes as ImageSpans.
        assertEquals(2, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
    }

    /** Puts the finger on the view (ACTION_DOWN) or lifts it (ACTION_UP). */
    private static void touch(View view, int action) {
        // The down and event times are 0, the point is (10, 10), and no meta keys are set. Idling
        // the main looper then runs whatever the touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aHeldButtonRecordsAVoiceMessageAndAReceivedOnePlaysUntilTappedAgain() throws Exception {
        SERVER.addUser("13800000311", "王医生");
        String li = SERVER.addUser("13800000312", "李医生");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final EMChatActivity chat = openChat("13800000311", li, "李医生");
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        // Reflection reaches the chat's private recorder, to learn which file path it records to.
        Field recorder = EMChatActivity.class.getDeclaredField("voiceRecorder");
        recorder.setAccessible(true);

        // Let go at once: too short, nothing is sent.
        touch(speak, MotionEvent.ACTION_DOWN);
        touch(speak, MotionEvent.ACTION_UP);
        waitUntil(() -> findText(chat.getWindow().getDecorView(), "录音时间太短") != null);
        // The too-short press left only the greeting.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(li).getAllMsgCount());
        // Held for a second while the phone's recorder writes the sound.
        touch(speak, MotionEvent.ACTION_DOWN);
        // Writes sound data into the recorder's file while the button is held, as the phone's
        // recorder would.
        Files.write(new File(((VoiceRecorder) recorder.get(chat)).getVoiceFilePath()).toPath(), new byte[1600]);
        // Held for 1.1 seconds, just over one, so the message length is reported as 1 second.
        Thread.sleep(1100);
        touch(speak, MotionEvent.ACTION_UP);
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(li).getLastMessage();
        assertEquals(EMMessage.Type.VOICE, sent.getType());
        assertEquals(1, ((EMVoiceMessageBody) sent.getBody()).getLength());

        // Li's voice message: the phone's player knows it as three seconds of sound.
        File voice = new File(chat.getFilesDir(), "li.amr");
        Files.write(voice.toPath(), new byte[2400]);
        // A duration of 3000 ms with no preparation delay, so playback starts at once and would
        // last three seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        EMMessage received = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        received.setFrom(li);
        received.addBody(new EMVoiceMessageBody(voice, 3));
        EMClient.getInstance().chatManager().receive(received);
        settle();
        final RecyclerView messages = chat.findViewById(R.id.list);
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(2) != null);
        messages.getLayoutManager().findViewByPosition(2).findViewById(R.id.rl_voice).performClick();
        // The first tap starts the player and marks the message as listened.
        assertEquals(true, VoicePlayer.playing);
        assertEquals(true, received.isListened());
        // The voice icon animates while the message plays.
        assertEquals(true, ((ImageView) messages.getLayoutManager().findViewByPosition(2).findViewById(R.id.chat_pic)).getDrawable() instanceof AnimationDrawable);
        messages.getLayoutManager().findViewByPosition(2).findViewById(R.id.rl_voice).performClick();
        // The second tap stops playback before the three seconds are up.
        assertEquals(false, VoicePlayer.playing);
        // The row is rebound after stopping, and waiting for it avoids reading a detached view.
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(2) != null);
        assertEquals(false, ((ImageView) messages.getLayoutManager().findViewByPosition(2).findViewById(R.id.chat_pic)).getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void messagesSentWithoutANetworkFailAndOneIsResentWhenItIsBack() throws Exception {
        SERVER.addUser("13800000321", "王医生");
        String li = SERVER.addUser("13800000322", "李医生");
        final EMChatActivity chat = openChat("13800000321", li, "李医生");
        final RecyclerView messages = chat.findViewById(R.id.list);
        // Both sends below go out with no network. The finally restores the network even if a send
        // throws, so later tests are not left offline.
        EMClient.getInstance().setNetworkLost(true);
        try {
            for (String text : new String[]{"明天的会改到下午", "三点开始"}) {
                ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
                chat.findViewById(R.id.btn_send).performClick();
            }
        } finally {
            EMClient.getInstance().setNetworkLost(false);
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(li);
        assertEquals(3, conversation.getAllMsgCount());
        // Index 0 is the greeting, so index 1 is the first failed send.
        EMMessage first = conversation.getAllMessages().get(1);
        assertEquals(EMMessage.Status.FAIL, first.status());
        // Once laid out, both failed bubbles show their status icon.
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(2) != null
                && messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.chat_msg_status).getVisibility() == View.VISIBLE
                && messages.getLayoutManager().findViewByPosition(2).findViewById(R.id.chat_msg_status).getVisibility() == View.VISIBLE);
        assertEquals(true, ((ImageView) messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.chat_msg_status)).getDrawable() != null);

        // Tapping the failed icon resends that one message.
        messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.chat_msg_status).performClick();
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(1) != null
                && messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.chat_msg_status).getVisibility() == View.GONE);
        assertEquals(EMMessage.Status.SUCCESS, first.status());
        assertEquals(EMMessage.Status.FAIL, conversation.getLastMessage().status());
        // The resent message keeps its place, and no copy is added, so the count stays 3.
        assertEquals(3, conversation.getAllMsgCount());
    }

    @Test
    public void aVideoChosenFromTheGalleryIsSentAndPlays() throws Exception {
        SERVER.addUser("13800000331", "王医生");
        String li = SERVER.addUser("13800000332", "李医生");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File video = new File(dir, "查房.mp4");
        Files.write(video.toPath(), new byte[4096]);
        // The phone's media decoder: the video's size, length and the frame in its middle.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        // The decoder data is keyed by the file's path: 320 by 240 pixels and 4000 ms long.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        // The frame time is in microseconds, so 2,000,000 is 2 seconds, the middle of the 4000 ms
        // video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 2000000, frame);
        MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED});
        videos.addRow(new Object[]{"查房", video.getPath(), 300L});
        // Only a video this time, so the picker shows a single entry.
        Gallery.images = null;
        Gallery.videos = videos;
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final EMChatActivity chat = openChat("13800000331", li, "李医生");

        chat.findViewById(R.id.btn_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        MultiPicWallActivity wall = Robolectric.buildActivity(MultiPicWallActivity.class, pick.intent).setup().get();
        final RecyclerView pictures = wall.findViewById(R.id.apw_rv);
        waitUntil(() -> pictures.getChildCount() == 1);
        pictures.getChildAt(0).findViewById(R.id.ipw_state).performClick();
        wall.findViewById(R.id.actionBarRightRl).performClick();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(wall).getResultIntent());

        EMMessage sent = EMClient.getInstance().chatManager().getConversation(li).getLastMessage();
        assertEquals(EMMessage.Type.VIDEO, sent.getType());
        // The width attribute comes from the metadata set above.
        assertEquals(320, sent.getIntAttribute("width"));
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        final RecyclerView messages = chat.findViewById(R.id.list);
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(1) != null);
        messages.getLayoutManager().findViewByPosition(1).findViewById(R.id.chat_pic).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), play.getComponent().getClassName());
        VideoShowActivity shown = Robolectric.buildActivity(VideoShowActivity.class, play).setup().get();
        VideoView player = shown.findViewById(R.id.avs_video);
        // The player is pointed at the local file as a file URI.
        assertEquals("file://" + video.getPath(), shadowOf(player).getVideoURIString());
        // START means the player was told to play as soon as it opened.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void readingThePatientGroupClearsItsCountOnTheListAndTheTab() throws Exception {
        SERVER.addUser("13800000341", "王医生");
        String li = SERVER.addUser("13800000342", "李医生");
        final MainActivity main = logIn("13800000341");
        // Two consultation chats, one with a single message and one with two, plus one message
        // from li, so the tab reads 4.
        receive("richinmed341", "医生您好，我想咨询一下", "name", "张先生", "sex", "男");
        receive("richinmed342", "复查结果出来了", "name", "李女士", "sex", "女");
        receive("richinmed342", "请帮我看看", "name", "李女士", "sex", "女");
        receive(li, "今天门诊几点开始？");
        final RecyclerView list = main.findViewById(R.id.fmsg_rv);
        final TextView tab = main.findViewById(R.id.main_msg_notice);
        waitUntil(() -> row(list, "患者咨询") != null && "4".equals(tab.getText().toString()));

        row(list, "患者咨询").performClick();
        GroupMsgActivity group = Robolectric.buildActivity(GroupMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The group screen fills from server requests, which are finished here so its rows can
        // appear.
        AppTest.finishRequests();
        final RecyclerView rows = group.findViewById(R.id.fmsg_rv);
        // Every shown row, the last one too, is named after its patient from its last message.
        waitUntil(() -> row(rows, "李女士") != null && "2".equals(badge(row(rows, "李女士"))));
        assertEquals("1", badge(row(rows, "张先生")));
        // The merged row keeps its members' count; reading one patient recounts it and the tab.
        assertEquals("3", badge(row(list, "患者咨询")));
        // The merged row shows 3 before this tap, the sum of its two members. Reading the
        // one-message patient then drops it to 2 and the tab to 3.
        row(rows, "张先生").performClick();
        waitUntil(() -> "2".equals(badge(row(list, "患者咨询"))) && "3".equals(tab.getText().toString()));
        // The right action-bar button in the group screen's first fragment marks all of its chats
        // as read.
        group.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.actionBarRightRl).performClick();
        waitUntil(() -> "".equals(badge(row(rows, "李女士"))) && "".equals(badge(row(rows, "张先生"))));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("richinmed342").getUnreadMsgCount());
        // Only li's unread message remains on the tab, and the merged row's badge is gone.
        waitUntil(() -> "1".equals(tab.getText().toString()));
        assertEquals("", badge(row(list, "患者咨询")));
        assertEquals("1", badge(row(list, "李医生")));
    }

    /** A patient's consultation about check items (the clinic's patient "p351"), from their chat id, sent minutes ago. */
    private static EMMessage consultation(String from, String text, int minutes) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new EMTextMessageBody(text));
        // The L makes the product a long, so the subtraction from the clock is done in long
        // arithmetic.
        message.setMsgTime(System.currentTimeMillis() - minutes * 60 * 1000L);
        // These attributes tie the message to the user whose check items the server holds, and to
        // a patient and an order.
        message.setAttribute("type", 2);
        message.setAttribute("userId", "p351");
        message.setAttribute("patientId", "pt351");
        message.setAttribute("orderNo", "o351");
        message.setAttribute("name", "张先生");
        message.setAttribute("sex", "男");
        return message;
    }

    @Test
    public void aConsultationShowsTheClinicsCheckItemsAndALateReplyIsAnnounced() throws Exception {
        SERVER.addUser("13800000351", "王医生");
        // The server holds three items for this user. The returned number is the id that the sent
        // link carries.
        int apply = SERVER.chat.addCheckItems("p351", "血常规", "尿常规", "胸部CT");
        final MainActivity main = logIn("13800000351");
        // The patient wrote more than half an hour ago; the second message names no item.
        EMClient.getInstance().chatManager().receive(consultation("richinmed351", "常规", 40), consultation("richinmed351", "", 35));
        // Both messages come in one receive call, 40 and 35 minutes old and so both more than half
        // an hour old. settle waits for the list once for both.
        settle();
        final RecyclerView list = main.findViewById(R.id.fmsg_rv);
        waitUntil(() -> row(list, "患者咨询") != null);
        row(list, "患者咨询").performClick();
        GroupMsgActivity group = Robolectric.buildActivity(GroupMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppTest.finishRequests();
        final RecyclerView rows = group.findViewById(R.id.fmsg_rv);
        waitUntil(() -> row(rows, "张先生") != null);
        row(rows, "张先生").performClick();
        Intent open = shadowOf(group).getNextStartedActivity();
        assertEquals(EMYxChatActivity.class.getName(), open.getComponent().getClassName());
        final EMYxChatActivity chat = Robolectric.buildActivity(EMYxChatActivity.class, open).setup().get();
        final RecyclerView messages = chat.findViewById(R.id.list);
        // Requests are finished inside the wait, because the item lists may load after the wait
        // has begun.
        waitUntil(() -> {
            AppTest.finishRequests();
            // The text "常规" occurs in two of the three item names, and the empty message lists all
            // three, which gives the two counts expected.
            return findText(messages, "检查项目（2）") != null && findText(messages, "检查项目（3）") != null;
        });
        // The avatar opens the patient's page.
        messages.getLayoutManager().findViewByPosition(0).findViewById(R.id.chat_user_photo).performClick();
        Intent patient = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), patient.getComponent().getClassName());
        // The page's id is the message's patientId attribute, not its userId.
        assertEquals("https://gate.clinic-portal.example/doctor/app/customer/#/patient?id=pt351", patient.getStringExtra("url"));

        // Tapping an item sends its link; the late reply tells the patient through the clinic, once.
        ((View) findText(messages.getLayoutManager().findViewByPosition(0), "尿常规").getParent()).performClick();
        // Tapping one item adds one message, so the chat reaches three.
        waitUntil(() -> messages.getAdapter().getItemCount() == 3);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请先去做检查");
        chat.findViewById(R.id.btn_send).performClick();
        AppTest.finishRequests();
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("richinmed351").getAllMessages();
        // The third message, index 2, is the link built with the number addCheckItems returned.
        assertEquals("https://gate.clinic-portal.example/wechat/app/checkonline2/#/view?id=" + apply,
                ((EMTextMessageBody) sent.get(2).getBody()).getMessage());
        JSONArray notices = SERVER.chat.clinicNotices();
        // Only one notice, although both a link and a text were sent after the delay.
        assertEquals(1, notices.length());
        assertEquals("pt351", notices.getJSONObject(0).getString("patientId"));
        assertEquals("王医生", notices.getJSONObject(0).getString("doctor"));
    }

    @Test
    public void aPlaceNearbyIsSentAndOpensOnTheMap() throws Exception {
        SERVER.addUser("13800000181", "王医生");
        String li = SERVER.addUser("13800000182", "李医生");
        // The phone stands beside the hospital.
        System.setProperty("yzh.location.lat", "39.9121");
        System.setProperty("yzh.location.lng", "116.4170");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final EMChatActivity chat = openChat("13800000181", li, "李医生");

        chat.findViewById(R.id.btn_location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MapSendActivity.class.getName(), pick.intent.getComponent().getClassName());
        final MapSendActivity map = Robolectric.buildActivity(MapSendActivity.class, pick.intent).setup().get();
        final RecyclerView places = map.findViewById(R.id.map_rc);
        // Both places within a kilometre must be listed before one is picked.
        waitUntil(() -> row(places, "北京协和医院") != null && row(places, "王府井百货大楼") != null);
        // Places farther than a kilometre are not offered.
        assertEquals(null, row(places, "天安门广场"));
        row(places, "王府井百货大楼").performClick();
        // Confirms the chosen place and finishes the map screen with its result.
        map.findViewById(R.id.actionBarRightRl).performClick();
        assertEquals(true, map.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        EMLocationMessageBody sent = (EMLocationMessageBody) EMClient.getInstance().chatManager().getConversation(li).getLastMessage().getBody();
        // The address holds the place name and the street, joined by a bar.
        assertEquals("王府井百货大楼|北京市东城区王府井大街255号", sent.getAddress());
        // This is the chosen place's latitude, not the phone's, checked to within 0.0001.
        assertEquals(39.914, sent.getLatitude(), 0.0001);
        final RecyclerView messages = chat.findViewById(R.id.list);
        waitUntil(() -> messages.getLayoutManager().findViewByPosition(1) != null);
        View row = messages.getLayoutManager().findViewByPosition(1);
        // The bubble shows only the name part before the bar.
        assertEquals("王府井百货大楼", ((TextView) row.findViewById(R.id.chat_content)).getText().toString());
        row.findViewById(R.id.ll_location).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(MapRecvActivity.class.getName(), open.getComponent().getClassName());
        MapRecvActivity shown = Robolectric.buildActivity(MapRecvActivity.class, open).setup().get();
        // The received map shows the street part after the bar.
        assertEquals("北京市东城区王府井大街255号", ((TextView) shown.findViewById(R.id.map_text2)).getText().toString());
    }

    @Test
    public void aFileSharedFromAnotherAppIsSentIntoAChat() throws Exception {
        SERVER.addUser("13800000191", "王医生");
        String li = SERVER.addUser("13800000192", "李医生");
        // Received before login, so the chat already exists when the chooser lists chats.
        receive(li, "把报告发我");
        logIn("13800000191");
        File report = new File(StoragePaths.getPath("root"), "检验报告.pdf");
        Files.write(report.toPath(), new byte[2048]);

        // Another app shares the file; the system offers this app's chooser.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report));
        // Limiting the intent to this package makes resolution return this app's own handler,
        // which must be the forward chooser.
        share.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0);
        assertEquals(ForwardActivity.class.getName(), target.activityInfo.name);
        // Making the component explicit lets Robolectric build the chooser with the share intent
        // as the system would deliver it.
        share.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        final ForwardActivity chooser = Robolectric.buildActivity(ForwardActivity.class, share).setup().get();
        final RecyclerView chats = chooser.findViewById(R.id.fmsg_rv);
        waitUntil(() -> row(chats, "李医生") != null);
        row(chats, "李医生").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The preview puts a file prefix in front of the file's name.
        assertEquals("[文件]检验报告.pdf", ((TextView) dialog.findViewById(R.id.da6_content)).getText().toString());
        dialog.findViewById(R.id.da6_ok).performClick();

        assertEquals(true, chooser.isFinishing());
        EMFileMessageBody sent = (EMFileMessageBody) EMClient.getInstance().chatManager().getConversation(li).getLastMessage().getBody();
        // The shared file's name carries over to the sent body.
        assertEquals("检验报告.pdf", sent.getFileName());
    }

    @Test
    public void aMessageArrivingInTheBackgroundPostsANotification() throws Exception {
        SERVER.addUser("13800000193", "王医生");
        String li = SERVER.addUser("13800000194", "李医生");
        logIn("13800000193");
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        // Listing this app's process as background puts the app in the state in which the incoming
        // message must post a notification.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        receive(li, "今天门诊几点开始？");
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // One notification for the text message.
        waitUntil(() -> shadowOf(notifications).size() == 1);
        // A picture from him shows as a message.
        EMMessage picture = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
        picture.setFrom(li);
        picture.addBody(new EMImageMessageBody(new File("photo.jpg")));
        EMClient.getInstance().chatManager().receive(picture);
        // After the picture arrives, the first notification's text becomes a general phrase
        // instead of any message content.
        waitUntil(() -> "sent a message".equals(String.valueOf(shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence(android.app.Notification.EXTRA_TEXT))));
    }
}
