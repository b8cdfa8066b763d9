package com.z.api.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.api.WebViewActivity;
import com.dw.yzh.AppTest;
import com.dw.yzh.LoginActivity;
import com.dw.yzh.R;
import com.z.api.database.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every server answer goes through: its status decides success, a "toast" is shown, a
 * "dialog" is shown with its action, and "activity_login" ends the session.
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

    @Test
    public void aServerDialogOpensItsPageOnOkAndALogoutDialogEndsTheSession() throws Exception {
        Activity main = AppTest.login("13900000002").get();

        ApiClient.handleResponse("{\"status\":\"success\",\"dialog\":\"用户协议已更新\","
                + "\"action\":{\"url\":\"http://127.0.0.1/rule.html\",\"title\":\"用户协议\"}}", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户协议已更新", ((TextView) dialog.findViewById(R.id.da6_content)).getText().toString());
        dialog.findViewById(R.id.da6_ok).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/rule.html", page.getStringExtra("url"));
        assertNotNull(User.getCurrentUser());

        ApiClient.handleResponse("{\"status\":\"success\",\"dialog\":\"账号已在别处登录\",\"islogout\":true}", null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(User.getCurrentUser());
    }
}
