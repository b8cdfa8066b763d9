/*
 * Fetches the scoring rules for the "aid" extra from getScoreRule and shows the returned info.text
 * as HTML in the web view.
 */
package com.dw.yzh.t_04_mine.task;

import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseWebView;
import com.dw.yzh.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleActivity extends BaseActivity2 {
	@_ViewInject(R.id.aia_more_info)
	private BaseWebView wv;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_info_other;
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("评分细则");
		getActionBarController().setBackButtonEnabled(true);
		loadRule();
	}

	private void loadRule() {
		JsonWrapper params=new JsonWrapper();
		params.put("aid", getIntent().getStringExtra("aid"));
		HttpTask request=new HttpTask(ApiClient.getUrl("getScoreRule"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {
			
			@Override
			public void onJsonResult(JSONObject json, boolean success) throws JSONException {
				// On failure nothing is loaded and the web view stays as laid out.
				if (success) {
					final String text=json.getJSONObject("info").getString("text");
					// The text is applied in a Runnable posted to the activity handler rather than
					// inside the listener.
					getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							wv.loadDataWithBaseURL(null,text, "text/html", "UTF-8", null);
							wv.reload();
						}
					});
				}
			}
		});
		request.execute2();
	}
}
