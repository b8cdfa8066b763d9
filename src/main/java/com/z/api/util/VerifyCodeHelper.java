/*
 * Runs the resend countdown on a verification-code button and sends the code request. The start
 * time is kept in preferences, so resumeCountdown can restart the countdown with the seconds left
 * after the screen is rebuilt.
 */
package com.z.api.util;

import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity;
import com.app.api.Countdown;
import com.z.api.net.HttpTask;
import com.z.api.net.ResultListener;
import com.z.api.storage.UserPreferences;

public class VerifyCodeHelper {

	/**
	 * With no stored time lastTime is -1, so the elapsed time is huge and null is returned. After
	 * 12,500 ms the countdown resumes at 60 - 12 = 48 seconds.
	 */
	public static Countdown resumeCountdown(final BaseActivity activity, final TextView view) {
		UserPreferences verifyPrefs = new UserPreferences("code_time");
		long lastTime = verifyPrefs.getPrefs().getLong("code_time", -1L);
		long time = System.currentTimeMillis() - lastTime;
		if (time < 60000L) {
			return startCountdown(activity, view, 60 - (int) (time / 1000L));
		}
		return null;
	}

    /**
     * Disables and dims the view until onFinish restores it; each tick shows the seconds left
     * before the resend text.
     */
    public static Countdown startCountdown(final BaseActivity activity, final TextView view, int seconds) {
        view.setClickable(false);
        view.setAlpha(0.3f);
        Countdown countdown = new Countdown(activity.getHandler());
        countdown.setSeconds(seconds);
        countdown.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTick(int seconds) {
                view.setText(seconds + ResourceUtils.getString2(R.string.resend_after_));
            }

            @Override
            public void onFinish() {
                view.setClickable(true);
                view.setAlpha(1.0f);
                view.setText(R.string.send_code);
            }
        });
        countdown.start();
        // Only a fresh 60-second countdown records its start time
        if (seconds == 60) {
            new UserPreferences("code_time").edit().putLong("code_time", System.currentTimeMillis()).apply();
        }
        return countdown;
    }

	/**
	 * Posts the mobile number to the getSms URL with no listener, so the result is not reported
	 * back.
	 */
	public static void sendSms(String mobile) {
		String url = ApiClient.getUrl("getSms");
		postSmsRequest(url, mobile, null);
	}

	private static void postSmsRequest(String url, String mobile, ResultListener listener) {
		JsonWrapper jw = new JsonWrapper();
		jw.put("mobile", mobile);
		HttpTask task = new HttpTask(url);
		task.setParams(jw);
		task.setListener(listener);
		task.execute2();
	}
}
