/*
 * Rebuilds a submitted score sheet from the task JSON passed in the "data" extra: the suggestion
 * goes into the text field, each rule type becomes a titled block of read-only rows, and a final
 * untitled block shows the summed scores. It reads the same "items"/"ruleitems" layout that
 * ScoreActivity edits, but shows values instead of inputs.
 */
package com.dw.yzh.t_04_mine.task;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.api.BaseActivity2;
import com.dw.yzh.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyScoreActivity extends BaseActivity2 {
	@Override
	protected int getLayoutId() {
		return R.layout.activity_score_me;
	}

	private void loadScore() {
		try {
			JSONObject json = new JSONObject(getIntent().getStringExtra("data"));
			String suggest=json.getString("suggest");
			((EditText) findViewById(R.id.as_suggestion)).setText(suggest);
			
			// Any missing key or bad number throws to the catch below, which only logs it, so the
			// blocks added before the failure stay on screen.
			JSONArray items = json.getJSONArray("items");
			findViewById(R.id.as_all_l).setVisibility(View.VISIBLE);
			ViewGroup rulel = (ViewGroup) findViewById(R.id.as_rule_l);
			int sum = 0;
			for (int i = 0; i < items.length(); i++) {
				JSONObject rule = items.getJSONObject(i);
				View v = inflateView(R.layout.item_rule);
				ViewGroup ll = (ViewGroup) v.findViewById(R.id.ir_item_l);
				((TextView) v.findViewById(R.id.ir_title)).setText(rule
						.getString("type")
						+ "（"
						+ rule.getString("score_all")
						+ "分）");
				JSONArray ruleItems = rule.getJSONArray("ruleitems");
				for (int j = 0; j < ruleItems.length(); j++) {
					JSONObject item = ruleItems.getJSONObject(j);
					View v1 = inflateView(R.layout.item_rule_item);
					((TextView) v1.findViewById(R.id.iri_name)).setText(item
							.getString("name"));
					v1.findViewById(R.id.iri_s).setEnabled(false);
					// Scores are summed across all rule types, e.g. items of 3, 5 and 2 give a
					// total of 10分.
					int score=item.getInt("score");
					sum+=score;
					((TextView) v1.findViewById(R.id.iri_s)).setText(score+ "分");
					// The per-item maximum column is hidden; only the awarded score is shown.
					v1.findViewById(R.id.iri_total_s).setVisibility(View.INVISIBLE);
					// The divider under the last row of each block is hidden.
					if (j == ruleItems.length() - 1)
						v1.findViewById(R.id.iri_line)
								.setVisibility(View.INVISIBLE);
					ll.addView(v1);
				}
				rulel.addView(v);
			}
			// The total reuses the rule layouts, with the block title gone and its score drawn in
			// a fixed accent colour.
			View v = inflateView(R.layout.item_rule);
			ViewGroup ll = (ViewGroup) v.findViewById(R.id.ir_item_l);
			v.findViewById(R.id.ir_title).setVisibility(View.GONE);

			View v1 = inflateView(R.layout.item_rule_item);
			((TextView) v1.findViewById(R.id.iri_name)).setText("总分");
			v1.findViewById(R.id.iri_s).setEnabled(false);
			((TextView) v1.findViewById(R.id.iri_s)).setText(sum + "分");
			((TextView) v1.findViewById(R.id.iri_s))// #FF00A7E5
					.setTextColor(Color.parseColor("#FF00A7E5"));
			v1.findViewById(R.id.iri_total_s).setVisibility(View.INVISIBLE);
			v1.findViewById(R.id.iri_line).setVisibility(View.INVISIBLE);
			ll.addView(v1);
			rulel.addView(v);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("我的评分");
		getActionBarController().setBackButtonEnabled(true);
		loadScore();
	}
}
