/*
 * Reuses the tag list as a picker: tags load without a create row and with each state preset from
 * the "tips" extra. Rows toggle through their icons instead of opening or deleting, and 完成 returns
 * the selected tags as JSON strings under "data".
 */
package com.dw.yzh.t_02_mail.tip;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.t_02_mail.sort.OnItemStateListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class TipChosenActivity extends TipListActivity implements OnItemStateListener {
	@Override
	protected void initViews() {
		super.initViews();

		// Clears the listeners that super.initViews installed, so taps don't open the editor and
		// long presses don't show the delete bar.
		tipRecycler.setOnItemClickListener(null);
		tipRecycler.setOnItemLongClickListener(null);

		adapter.setChoiceMode(true);
		adapter.setStateListener(this);

		getActionBarController().setRightContent("完成");
		getActionBarController().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> tips = getSelectedTips();
				Intent i = new Intent();
				i.putStringArrayListExtra("data", tips);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	@Override
	protected boolean isEditMode() {
		return false;
	}

	/**
	 * Only state 1 counts, so locked items (state 2) are left out; each result is the item's JSON
	 * text, the form TipListActivity matches by id.
	 */
	public ArrayList<String> getSelectedTips() {
		ArrayList<String> data = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			try {
				if (((JSONObject) adapter.getItem(i)).getInt("state") == 1) {
					data.add(adapter.getItem(i).toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public void onItemStateChanged(int position, int state) {
	}
}
