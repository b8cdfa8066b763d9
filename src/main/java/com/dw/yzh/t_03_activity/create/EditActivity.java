/*
 * Reuses the create-activity form to edit an existing activity. The JSON passed in the "data"
 * extra pre-fills the form, and on submit its "id" is added to the parameters, which are sent to
 * "editActivity".
 */
package com.dw.yzh.t_03_activity.create;

import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends CreateActivity {

	private JSONObject loadActivityTypes() throws JSONException {
		String data = getIntent().getStringExtra("data");
		JSONObject jsonObject = new JSONObject(data);
		return jsonObject;
	}

	@Override
	void submitActivity(JsonWrapper params) {
		try {
			JSONObject jsonObject = loadActivityTypes();
			params.put("id", jsonObject.getString("id"));
			HttpTask edit = new HttpTask(ApiClient.getUrl("editActivity"));
			edit.setParams(params);
			edit.setListener(new JsonResultListener() {
				@Override
				public void onJsonResult(JSONObject json, boolean success) {
					// Only a successful response closes the screen with RESULT_OK; a failed
					// request leaves the form open.
					if (success) {
						showMessage("活动修改成功");
						setResult(RESULT_OK);
						finish();
					}
				}
			});
			edit.execute2();
		} catch (JSONException e) {
			e.printStackTrace();
			showMessage("活动修改异常");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		getActionBarController().setRightContent((Object) "保存");
		try {
			JSONObject jsonObject = loadActivityTypes();
			fillForm(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
