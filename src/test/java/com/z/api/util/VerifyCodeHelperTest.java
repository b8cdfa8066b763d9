package com.z.api.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.LoginActivity;
import com.dw.yzh.R;
import com.z.api.storage.UserPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The send-code button of the login screen: sending starts a 60 s countdown that keeps the button
 * disabled, and a login screen opened within 60 s of sending resumes the remaining seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeHelperTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void sendingCountsDownEverySecondThenEnablesTheButton() throws Exception {
        TextView send = sendCode("13900000011");
        long start = SystemClock.uptimeMillis();
        List<String> shown = new ArrayList<>();
        shown.add(send.getText().toString());
        while (!send.isClickable() && SystemClock.uptimeMillis() - start < 65000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String text = send.getText().toString();
            if (!text.equals(shown.get(shown.size() - 1))) {
                shown.add(text);
            }
        }
        long elapsed = SystemClock.uptimeMillis() - start;

        List<String> expected = new ArrayList<>();
        for (int s = 60; s >= 1; s--) {
            expected.add(s + "秒后重新发送");
        }
        expected.add("发送验证码");
        assertEquals(expected, shown);
        assertTrue("ended after " + elapsed + " ms", elapsed >= 60000 && elapsed < 62000);
        assertTrue(send.isClickable());
    }

    @Test
    public void reopenedLoginResumesTheRemainingSecondsOnlyWithinSixty() throws Exception {
        sendCode("13900000012");

        sentAgo(12000);
        TextView resumed = openLogin().findViewById(R.id.al_send_code);
        assertEquals("48秒后重新发送", resumed.getText().toString());
        assertFalse(resumed.isClickable());

        sentAgo(60000);
        TextView fresh = openLogin().findViewById(R.id.al_send_code);
        assertEquals("发送验证码", fresh.getText().toString());
        assertTrue(fresh.isClickable());
    }

    private static TextView sendCode(String mobile) throws Exception {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.al_mobile)).setText(mobile);
        TextView send = login.findViewById(R.id.al_send_code);
        send.performClick();
        AppTest.waitUntil(() -> AppTest.SERVER.smsCode(mobile) != null);
        return send;
    }

    private static Activity openLogin() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The code was sent millis ago: the stored send time says so. */
    private static void sentAgo(long millis) {
        SharedPreferences prefs = new UserPreferences("code_time").getPrefs();
        prefs.edit().putLong("code_time", System.currentTimeMillis() - millis).commit();
    }
}
