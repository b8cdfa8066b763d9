/*
 * Lets the user toggle message, sound and vibration reminders stored under three keys in the
 * "setting" UserPreferences, with the an_notice_msg_item_l panel shown only while message
 * reminders are on. Listeners are attached before the stored values are applied, so each switch
 * writes its preference back whenever its checked state changes.
 */
package com.dw.yzh.t_04_mine.setting;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.storage.UserPreferences;
import com.dw.yzh.R;

public class NoticeActivity extends BaseActivity2 {

	@_ViewInject(R.id.an_notice_msg)
	private Switch msgSwitch;

	@_ViewInject(R.id.an_notice_vibrate)
	private Switch vibrateSwitch;

	@_ViewInject(R.id.an_notice_voice)
	private Switch voiceSwitch;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_notice;
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("新消息提醒");
		getActionBarController().setBackButtonEnabled(true);
		// All three listeners share this one preferences object.
		final UserPreferences prefs = new UserPreferences("setting");
		msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				prefs.edit().putBoolean("isMsgRemind", isChecked).apply();
				if (isChecked)
					findViewById(R.id.an_notice_msg_item_l).setVisibility(
							View.VISIBLE);
				else
					findViewById(R.id.an_notice_msg_item_l).setVisibility(
							View.GONE);
			}
		});
		voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				prefs.edit().putBoolean("isVoiceRemind", isChecked).apply();
			}
		});
		vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				prefs.edit().putBoolean("isVibrateRemind", isChecked).apply();
			}
		});
		// Each key defaults to true when absent, so without stored values every reminder starts
		// switched on.
		voiceSwitch.setChecked(prefs.getPrefs().getBoolean("isVoiceRemind",
				true));
		vibrateSwitch.setChecked(prefs.getPrefs().getBoolean("isVibrateRemind",
				true));
		msgSwitch
				.setChecked(prefs.getPrefs().getBoolean("isMsgRemind", true));
		// setChecked runs a listener only when the state actually changes, so if the switch
		// already matches the stored value no listener sets the panel; its visibility is therefore
		// set here directly.
		if (prefs.getPrefs().getBoolean("isMsgRemind", true))
			findViewById(R.id.an_notice_msg_item_l).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.an_notice_msg_item_l).setVisibility(View.GONE);
	}

}
