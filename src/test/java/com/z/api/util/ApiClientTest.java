package com.z.api.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dw.yzh.AppTest;
import com.dw.yzh.LoginActivity;
import com.dw.yzh.R;
import com.z.api.database.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every server answer goes through: its status decides success, a "toast" is shown, and
 * "activity_login" ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void onlyStatusSuccessIsASuccess() {
        assertTrue(ApiClient.handleResponse("{\"status\":\"success\"}", null));
        assertFalse(ApiClient.handleResponse("{\"status\":\"fail\"}", null));
        assertFalse(ApiClient.handleResponse("{}", null));
        assertFalse(ApiClient.handleResponse("<html>", null));
        assertFalse(ApiClient.handleResponse(null, null));
    }

    @Test
    public void toastOfTheAnswerIsShown() {
        ApiClient.handleResponse("{\"status\":\"fail\",\"toast\":\"验证码错误\"}", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowToast.getLatestToast());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.tt_text);
        assertEquals("验证码错误", text.getText().toString());
    }

    @Test
    public void activityLoginEndsTheSession() throws Exception {
        Activity main = AppTest.login("13900000001").get();
        assertNotNull(User.getCurrentUser());

        ApiClient.handleResponse("{\"status\":\"fail\",\"activity_login\":false}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(User.getCurrentUser());

        ApiClient.handleResponse("{\"status\":\"fail\",\"activity_login\":true}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(User.getCurrentUser());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
