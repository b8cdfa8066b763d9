/*
 * Task detail page built on PaperInfoActivity: it supplies the getTaskInfo URL and renders the
 * returned JSON in setInfo. A finished task hides the state label and offers its own score sheet;
 * an open task shows a score button until its expire time and links to the scoring rules. A
 * successful score submission comes back through onActivityResult and reloads the page.
 */
package com.dw.yzh.t_04_mine.task;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.z.api.util.ApiClient;
import com.dw.yzh.R;
import com.dw.yzh.t_04_mine.paper.PaperInfoActivity;

import org.json.JSONObject;

/**
 * 任务详情
 */
public class TaskInfoActivity extends PaperInfoActivity {
	@Override
	protected String getInfoUrl() {
		return ApiClient.getUrl("getTaskInfo");
	}
	@Override
	protected void setInfo(final String info) {
		try {
			JSONObject json = new JSONObject(info);
			((TextView) findViewById(R.id.api_title)).setText(json
					.getString("title"));
			TextView state = (TextView) findViewById(R.id.api_state);
			final String aid = json.getString("aid");
			final String id = json.getString("id");
			if (json.getBoolean("done")) {
				state.setVisibility(View.GONE);
				getActionBarController().setRightContent((Object) "我的评分");
				getActionBarController().setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TaskInfoActivity.this, MyScoreActivity.class);
						// The whole info JSON is passed on, since MyScoreActivity reads suggest
						// and items from it.
						intent.putExtra("data", info);
						startActivity(intent);
					}
				});
			} else {
				long expire = json.getLong("expire");
				// expire is compared with the clock in milliseconds, and reaching it exactly
				// already counts as closed.
				if (System.currentTimeMillis() >= expire) {
					state.setText("已截止");
					state.setBackgroundColor(Color.parseColor("#FFB9B9B9"));
					state.setVisibility(View.GONE);
				} else {
					state.setText("评分");
					state.setBackgroundColor(getResources().getColor(
							R.color.themeColor));
					state.setVisibility(View.VISIBLE);
					state.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(TaskInfoActivity.this, ScoreActivity.class);
							intent.putExtra("aid", aid);
							intent.putExtra("id", id);
							// Request code 1002 is the one onActivityResult checks before
							// reloading.
							startActivityForResult(intent, 1002);
						}
					});
				}
				getActionBarController().setRightContent((Object) "评分细则");
				getActionBarController().setRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TaskInfoActivity.this, RuleActivity.class);
						intent.putExtra("aid", aid);
						startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for tasks; the state label is set in setInfo.
	 */
	@Override
	protected void updateState(String info) {

	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scoring screen that returned RESULT_OK triggers loadPaper, so backing out does
		// not refetch.
		if (resultCode == RESULT_OK && requestCode == 1002) {
			loadPaper();
		}
	}
}
