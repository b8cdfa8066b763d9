/*
 * Exercises the database models under Robolectric with a fresh app per test: each test first saves
 * a logged-in User through logIn, then saves Conversations, MutiSend or OtherUser rows and reads
 * them back through the models' static finders. Together the tests check typed read-back and
 * ordering, replacement by key, deletion, per-user scoping across a logout and a new login, and
 * values that contain a single quote.
 */
package com.z.api.database;

import com.dw.yzh.AppTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The database model: fields annotated with SerializedDbInfo are written with replace, keyed by
 * their key columns, read back with their declared types, and read only for the current user.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDbModelTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void savedRowsReadBackWithTheirTypesInTheAskedOrder() {
        logIn("u1");
        saveConversation("c1", "em1", 3, 1000L, "hello");
        saveConversation("c2", "em2", 0, 2000L, "newer");

        List<Conversations> recent = Conversations.listRecent();
        assertEquals(2, recent.size());
        // The conversation with the later last-message time (2000 against 1000) comes first, so
        // listRecent is expected to order newest first.
        assertEquals("c2", recent.get(0).getConUserId());
        assertEquals("c1", recent.get(1).getConUserId());
        assertEquals(3, recent.get(1).getUnReadNum());
        assertEquals(1000L, recent.get(1).getLastMsgTime());
        assertEquals("hello", recent.get(1).getDisplayLastMsg());
        assertEquals("c1", Conversations.findByEmId("em1").getConUserId());
    }

    @Test
    public void savingTheSameKeyReplacesTheRowAndDeleteRemovesIt() {
        logIn("u1");
        MutiSend first = mutiSend("m1", "first");
        first.save();
        // This uses the same id m1 as the first object, so this save is expected to replace that
        // row rather than add a second one.
        mutiSend("m1", "second").save();

        List<MutiSend> all = MutiSend.listAll();
        assertEquals(1, all.size());
        assertEquals("second", all.get(0).getContent());

        // The stale first object still removes the replaced row, with which it shares only the id
        // m1.
        first.delete();
        assertTrue(MutiSend.listAll().isEmpty());
    }

    @Test
    public void rowsOfAnotherUserAreNotRead() throws Exception {
        logIn("u1");
        mutiSend("m1", "mine").save();
        // The final assertion of this test expects this parsed other user to be stored while u1 is
        // logged in.
        OtherUser.fromJson(new JSONObject().put("userid", "u9").put("nick", "Nine"));
        // Logging out u1 before logging in u2 leaves u2 as the current user for the reads below.
        User.getCurrentUser().logout();

        logIn("u2");
        assertTrue(MutiSend.listAll().isEmpty());
        // Both reads come back empty for u2 even though the rows exist for u1.
        assertNull(OtherUser.findByOtherUserId("u9"));
    }

    @Test
    public void quotesInValuesAreStoredAndMatched() throws Exception {
        logIn("u1");
        OtherUser.fromJson(new JSONObject().put("userid", "o'b").put("nick", "O'Brien"));

        assertEquals("O'Brien", OtherUser.findByOtherUserId("o'b").getNick());
    }

    /** Saves the logged-in user as LoginActivity does. */
    private static void logIn(String userId) {
        User user = new User();
        user.setUserId(userId);
        user.setToken("t-" + userId);
        // The stored data is a JSON object carrying the same userid as the user's id column.
        user.setData("{\"userid\":\"" + userId + "\"}");
        user.setDate(System.currentTimeMillis());
        user.save();
    }

    private static void saveConversation(String conUserId, String emId, int unread, long time, String msg) {
        Conversations c = new Conversations();
        c.setConUserId(conUserId);
        c.setEMId(emId);
        c.setUnReadNum(unread);
        c.setLastMsgTime(time);
        c.setLastMsg(msg);
        c.save();
    }

    private static MutiSend mutiSend(String id, String content) {
        MutiSend m = new MutiSend();
        m.setId(id);
        // Recipient ids are a string array, so the saved row also covers a field that is not a
        // plain string.
        m.setIds(new String[]{"a", "b"});
        m.setNames("A,B");
        m.setContent(content);
        m.setDate(System.currentTimeMillis());
        return m;
    }
}
