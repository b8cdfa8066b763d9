/*
 * Settings menu that routes each row click to its screen: about, notices and suggestions open
 * directly, the cache screen opens once requestStorage proceeds, and logout asks for confirmation
 * first.
 */
package com.dw.yzh.t_04_mine.setting;

import android.content.Intent;
import android.view.View;

import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.dialog.MessageDialog;
import com.z.api.util.AppUtils;
import com.dw.yzh.R;
import com.dw.yzh.t_04_mine.AboutActivity;
import com.dw.yzh.t_04_mine.SuggestionActivity;

public class SettingActivity extends BaseActivity2 implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("设置");
		getActionBarController().setBackButtonEnabled(true);
		// All five rows share this activity as their listener and are told apart by view id in
		// onClick.
		setClickListeners(this, R.id.as_logout, R.id.as_clear_l, R.id.as_notice_l,
				R.id.as_sugestion_l, R.id.as_about_l);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed below fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.as_about_l:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.as_clear_l:
			// The cache screen opens only when the permission request proceeds; requestStorage
			// decides what is asked.
			requestStorage(new PermissionActivity.PermissionRequest() {

				@Override
				public void proceed() {
					Intent i = new Intent(getContext(), ClearActivity.class);
					startActivity(i);
				}
			});
			break;
		case R.id.as_logout:
			final MessageDialog dialog2 = new MessageDialog(this);
			dialog2.setContentText("确认退出登录?");
			// Only the OK button is wired here; it closes the dialog, calls AppUtils.logout and
			// then finishes this activity, in that order.
			dialog2.setOkClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog2.cancel();
					AppUtils.logout();
					finish();
				}
			});
			dialog2.show();
			break;
		case R.id.as_notice_l:
			startActivity(new Intent(this, NoticeActivity.class));
			break;
		case R.id.as_sugestion_l:
			startActivity(new Intent(this, SuggestionActivity.class));
			break;
		}
	}
}
