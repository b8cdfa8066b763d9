package com.dw.yzh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.t_04_mine.setting.SettingActivity;
import com.z.api.database.User;
import com.z.api.net.UserApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dw.yzh.AppTest.SERVER;
import static com.dw.yzh.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, log in with a mobile number and an SMS code, stay logged in, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final TestRule freshApp = AppTest.freshApp();

    @Test
    public void refusesAMissingOrMalformedMobileAndAMissingCode() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.al_send_code).performClick();
        assertEquals("手机号不能为空", toast(login));

        ((EditText) login.findViewById(R.id.al_mobile)).setText("1380000");
        login.findViewById(R.id.al_login).performClick();
        assertEquals("手机号格式错误", toast(login));

        ((EditText) login.findViewById(R.id.al_mobile)).setText("13800000001");
        login.findViewById(R.id.al_login).performClick();
        assertEquals("验证码不能为空", toast(login));
        assertNull(SERVER.smsCode("13800000001"));
    }

    @Test
    public void aWrongCodeKeepsTheUserOnTheLoginScreen() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.al_mobile)).setText("13800000002");
        login.findViewById(R.id.al_send_code).performClick();
        waitUntil(() -> SERVER.smsCode("13800000002") != null);
        assertFalse(login.findViewById(R.id.al_send_code).isClickable());

        String wrong = SERVER.smsCode("13800000002").equals("111111") ? "222222" : "111111";
        ((EditText) login.findViewById(R.id.al_code)).setText(wrong);
        login.findViewById(R.id.al_login).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tt_text)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(User.getCurrentUser());
    }

    @Test
    public void logsInStaysLoggedInOnTheNextStartAndLogsOut() throws Exception {
        String userId = SERVER.addUser("13800000003", "王医生");
        MainActivity main = AppTest.login("13800000003").get();
        assertEquals(userId, User.getCurrentUser().getUserId());

        // The next start of the app finds the saved user and skips the login screen.
        AppTest.forgetEarlierApps();
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Settings → log out → confirm.
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.fm_set_l).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.as_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.da6_ok).performClick();
        waitUntil(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(User.getCurrentUser());
    }

    @Test
    public void aFailedAuthenticationEndsTheSavedSession() throws Exception {
        String userId = SERVER.addUser("13800000004", "赵医生");
        MainActivity main = AppTest.login("13800000004").get();
        SERVER.endSessions(userId);

        UserApi.authenticate();
        waitUntil(() -> main.isFinishing());
        assertNull(User.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String toast(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.toastTv)).getText().toString();
    }
}
