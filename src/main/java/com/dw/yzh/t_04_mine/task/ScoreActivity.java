/*
 * Score sheet for a review task. loadRules fetches the rule types for the "aid" extra, and
 * showRules builds one block per type with an input row per rule item; each edit writes the raw
 * text back into that item's JSON and recounts the total. On post, every item is checked against
 * its maximum, converted to a number and sent with the "id" extra and the suggestion to postScore;
 * success returns RESULT_OK and closes the screen.
 */
package com.dw.yzh.t_04_mine.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.api.BaseActivity2;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.dw.yzh.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends BaseActivity2 implements View.OnClickListener {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_score;
	}

	/**
	 * Rule array from the server response; null until rules load, and edited in place by the input
	 * watchers and by onClick, so it is also the payload that gets posted.
	 */
	private JSONArray ruleItems;

	private void showRules(JSONArray items) {
		try {
			ruleItems = items;
			findViewById(R.id.as_all_l).setVisibility(View.VISIBLE);
			ViewGroup rulel = (ViewGroup) findViewById(R.id.as_rule_l);
			for (int i = 0; i < items.length(); i++) {
				final JSONObject rule = items.getJSONObject(i);
				View v = inflateView(R.layout.item_rule);
				ViewGroup ll = (ViewGroup) v.findViewById(R.id.ir_item_l);
				((TextView) v.findViewById(R.id.ir_title)).setText(rule
						.getString("type")
						+ "（"
						+ rule.getString("score_all")
						+ "分）");
				// This local shadows the field, which is why the watcher below reaches the field
				// through ScoreActivity.this.
				JSONArray ruleItems = rule.getJSONArray("ruleitems");
				for (int j = 0; j < ruleItems.length(); j++) {
					final JSONObject item = ruleItems.getJSONObject(j);
					View v1 = inflateView(R.layout.item_rule_item);
					((TextView) v1.findViewById(R.id.iri_name)).setText(item
							.getString("name"));
					((TextView) v1.findViewById(R.id.iri_total_s)).setText(item
							.getString("score_all")
							+ "分");
					if (j == ruleItems.length() - 1)
						v1.findViewById(R.id.iri_line)
								.setVisibility(View.INVISIBLE);
					((EditText) v1.findViewById(R.id.iri_s))
							.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
								}

								@Override
								public void beforeTextChanged(
										CharSequence s, int start,
										int count, int after) {
								}

								@Override
								public void afterTextChanged(
										Editable s) {
									// 同步更新数据
									try {
										// The raw text is stored, including an empty string, and
										// is validated only on post.
										item.put("score", s.toString());
										int sum = 0;
										for (int i = 0; i < ScoreActivity.this.ruleItems
												.length(); i++) {
											JSONArray items = ScoreActivity.this.ruleItems
													.getJSONObject(i)
													.getJSONArray(
															"ruleitems");
											for (int j = 0; j < items
													.length(); j++) {
												JSONObject item = items
														.getJSONObject(j);
												// getString throws for an item that has no score key
												// yet, and the outer catch then leaves the shown
												// total unchanged.
												String score = item
														.getString("score");
												String all = item
														.getString("score_all");
												if (!"".equals(score))
													try {
														int value = Integer
																.valueOf(score);
														int max = Integer
																.valueOf(all);
														// Items over their maximum are left out and
														// unparsable text is logged and skipped, e.g. 8 of
														// 10, 12 of 10 and an empty entry give a total of
														// 8分.
														if (value > max) // 无效
															continue;
														sum += value;
													} catch (Exception e) {
														e.printStackTrace();
													}
											}
										}
										((EditText) findViewById(R.id.as_total))
												.setText(sum + "分");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					ll.addView(v1);
				}
				rulel.addView(v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadRules() {
		JsonWrapper params = new JsonWrapper();
		params.put("aid", getIntent().getStringExtra("aid"));
		HttpTask request = new HttpTask(ApiClient.getUrl("getScoreRule"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject json, boolean success)
					throws JSONException {
				// On failure no rows are built, ruleItems stays null and the post button does
				// nothing.
				if (success) {
					final JSONArray items = json.getJSONObject("info")
							.getJSONArray("items");
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							showRules(items);
						}
					});
				}
			}
		});
		request.execute2();
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("评分");
		getActionBarController().setBackButtonEnabled(true);
		setClickListeners(this, R.id.as_post);
		loadRules();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.as_post:
			// Nothing is posted until the rules have loaded.
			if (ruleItems == null)
				return;
			JsonWrapper params = new JsonWrapper();
			params.put("id", getIntent().getStringExtra("id"));
			try {
				for (int i = 0; i < ruleItems.length(); i++) {
					JSONArray items = ruleItems.getJSONObject(i).getJSONArray(
							"ruleitems");
					for (int j = 0; j < items.length(); j++) {
						JSONObject json = items.getJSONObject(j);
						String name = json.getString("name");
						// optString turns a missing score into an empty string, so untouched items
						// get the empty-score message.
						String score = json.optString("score");
						String score_all = json.getString("score_all");
						if ("".equals(score)) {
							showMessage(name + "项打分不能为空");
							return;
						}
						try {
							// Each check returns at the first failing item with a message naming
							// it; items before it have already been converted to numbers in place.
							int value = Integer.valueOf(score);
							int max = Integer.valueOf(score_all);
							if (value > max) {
								showMessage(name + "项分数大于该项总分");
								return;
							}
							// The parsed int replaces the typed string, so the posted items carry
							// numbers.
							json.put("score", value);
						} catch (Exception e) {
							e.printStackTrace();
							showMessage(name + "项分数格式不正确");
							return;
						}
					}
				}
				params.put("items", ruleItems);
				EditText et = (EditText) findViewById(R.id.as_suggestion);
				if ("".equals(et.getText().toString())) {
					showMessage("评审意见不能为空");
					// break leaves the switch, so an empty suggestion stops the post just like the
					// returns above.
					break;
				}
				params.put("suggest", et.getText().toString());
				final WaitingDialog dialog = new WaitingDialog(this);
				HttpTask request = new HttpTask(ApiClient.getUrl("postScore"));
				request.setParams(params);

				request.setListener(new JsonResultListener() {

					@Override
					public void onJsonResult(JSONObject json, boolean success) {
						// The dialog closes on any result; only success sets RESULT_OK, which
						// TaskInfoActivity uses to reload.
						dialog.cancel();
						if (success) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
				request.execute2();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
