/*
 * Reuses the ReviseActivity text editor to name a new tip. The entered text and the user ids from
 * the "users" extra go to the createTip endpoint, and the screen closes only when the server
 * reports success.
 */
package com.dw.yzh.t_02_mail.tip;

import com.dw.yzh.t_04_mine.ReviseActivity;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

public class TipNameActivity extends ReviseActivity {
	
	@Override
	protected void finishWithData(String result) {
		JsonWrapper params = new JsonWrapper();
		params.put("label_name", result);
		params.put("uids", getIntent().getStringArrayExtra("users"));
		
		HttpTask task = new HttpTask(ApiClient.getUrl("createTip"));
		task.setParams(params);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject result, boolean success) {
				if (success) {
					TipNameActivity.this.finish();
				}
			}
		});
		task.execute2();
	}
}
