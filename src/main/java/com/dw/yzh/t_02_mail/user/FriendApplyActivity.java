/*
 * Friend-request screen. The reason field is prefilled with a greeting, and tapping send posts the
 * reason to applyFriend for the user in the "userid" extra. The caller then gets RESULT_OK with
 * that id under "user_id".
 */
package com.dw.yzh.t_02_mail.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.database.User;

import org.json.JSONObject;

public class FriendApplyActivity extends BaseActivity2 implements View.OnClickListener {
	
	@_ViewInject(R.id.af_reason)
	protected EditText reasonInput;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_friend_apply;
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("朋友验证");
		getActionBarController().setBackButtonEnabled(true);
		
		setClickListeners(this, R.id.af_send);
		
		// The greeting is the fixed prefix followed directly by the current user's hospital and
		// department and then the nick, with no separators.
		reasonInput.setText("你好，我是" + User.getCurrentUser().getHospitalAndDepartment() + User.getCurrentUser().getNick());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.af_send:
			// Only an empty field is refused; whitespace-only text is sent as is.
			if (reasonInput.getText().toString().length() == 0) {
				showMessage("请填写验证信息");
			} else {
				JsonWrapper params = new JsonWrapper();
				params.put("userid_b", getIntent().getStringExtra("userid"));
				params.put("content", reasonInput.getText().toString());
				
				HttpTask task = new HttpTask(ApiClient.getUrl("applyFriend"));
				task.setParams(params);
				task.setListener(new JsonResultListener() {
					@Override
					public void onJsonResult(JSONObject result, boolean success) {
						if (success) {
							// A successful request also takes the target user out of the chat
							// blacklist.
							ChatUtils.removeFromBlacklist(getIntent().getStringExtra("userid"));
						}
					}
				});
				task.execute2();
				
				// The notice, the result and finish() do not depend on the request's outcome.
				showMessage("请求已发送，请等待对方通过");
				
				Intent intent = new Intent();
				intent.putExtra("user_id", getIntent().getStringExtra("userid"));
				setResult(RESULT_OK, intent);
				
				finish();
			}
			break;
		}
	}
}
