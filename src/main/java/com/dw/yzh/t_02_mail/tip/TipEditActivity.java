/*
 * Edits one tag given by the intent extras id, name and users, where users is JSON array text. The
 * member grid is filled from that extra at once and again after each getTipInfo reply, with the
 * action items "add" and "remove" after the members. Results under request codes 2002 and 2003
 * post member additions or removals and then reload the info; renaming and deleting finish with
 * RESULT_OK, which makes TipListActivity reload. The 完成 action appears only once the name text
 * changes.
 */
package com.dw.yzh.t_02_mail.tip;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v7recyclerview.GRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipEditActivity extends BaseActivity2 implements View.OnClickListener,TextWatcher{
	@_ViewInject(R.id.agi_rv)
	private GRecyclerView memberRecycler;
	@_ViewInject(R.id.ate_name)
	private EditText nameEdit;

	private TipMemberAdapter memberAdapter;

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("设置标签");
		getActionBarController().setBackButtonEnabled(true);

		setClickListeners(this, new int[]{R.id.ate_del});
		memberAdapter = new TipMemberAdapter(this);
		memberRecycler.setAdapter(memberAdapter);

		nameEdit.setText(getIntent().getStringExtra("name"));
		// The name extra is required; if it is missing, length() throws.
		nameEdit.setSelection(getIntent().getStringExtra("name").length());

		// The 15-character limit matches the length TipListActivity gives the naming screen.
		nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		// The watcher is added after setText, so filling in the current name does not show 完成.
		nameEdit.addTextChangedListener(this);

		// Shows the passed members at once, then loadTipInfo replaces them with the server's list.
		loadMembersFromJson(getIntent().getStringExtra("users"));

		loadTipInfo();
	}

	private void loadMembersFromJson(String users) {
		try {
			JSONArray data = new JSONArray(users);

			refreshMembers(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Members come first and the two marker strings come last in the grid.
	 */
	private void refreshMembers(JSONArray data) {
		memberAdapter.setItemsFromJson(data);
		memberAdapter.addItem("add");
		memberAdapter.addItem("remove");
		memberAdapter.refresh();
	}


	private void removeMembers(String[] uids) {
		JsonWrapper params = new JsonWrapper();
		// A missing id extra is sent as -1.
		params.put("id", getIntent().getIntExtra("id", -1));
		params.put("uids", uids);
		HttpTask request = new HttpTask(ApiClient.getUrl("removeTipMembers"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) {
				if (success) {
					showMessage("删除成功");
					// Reloads so the grid drops the removed members.
					loadTipInfo();
				}
			}
		});
		request.execute2();
	}

	private void updateTipName(String name) {
		final WaitingDialog dialog = new WaitingDialog(this);

		JsonWrapper params = new JsonWrapper();
		params.put("id", getIntent().getIntExtra("id", -1));
		params.put("label_name", name);
		HttpTask request = new HttpTask(ApiClient.getUrl("updateTipName"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) {
				dialog.cancel();
				if (success) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		request.execute2();
		// The dialog is shown after the request starts and is cancelled in the callback whether or
		// not the call succeeded.
		dialog.show();
	}

	private void addMembers(String[] uids) {
		JsonWrapper params = new JsonWrapper();
		params.put("id", getIntent().getIntExtra("id", -1));
		params.put("uids", uids);
		HttpTask request = new HttpTask(ApiClient.getUrl("addTipMembers"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) {
				if (success) {
					loadTipInfo();
				}
			}
		});
		request.execute2();
	}

	private void loadTipInfo() {
		JsonWrapper params = new JsonWrapper();
		params.put("id", getIntent().getIntExtra("id", -1));
		HttpTask request = new HttpTask(ApiClient.getUrl("getTipInfo"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) throws JSONException {
				if (success) {
					// Members are read from info.users; a missing key throws inside the listener.
					final JSONArray users = result.getJSONObject("info").getJSONArray("users");
					// refreshMembers runs through the handler rather than directly in the
					// callback, so the adapter is changed on the handler's thread.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							refreshMembers(users);
						}
					});
				}
			}
		});
		request.execute2();
	}

	private void deleteTip() {
		final WaitingDialog dialog = new WaitingDialog(this);
		JsonWrapper params = new JsonWrapper();
		params.put("id", getIntent().getIntExtra("id", -1));
		HttpTask request = new HttpTask(ApiClient.getUrl("delTip"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) {
				dialog.cancel();
				if (success) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		request.execute2();
		dialog.show();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tip_edit;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes expect a string array of user ids under "data".
		if (resultCode == RESULT_OK) {
			if (requestCode == 2002) {
				addMembers(data.getStringArrayExtra("data"));
			} else if (requestCode == 2003) {
				removeMembers(data.getStringArrayExtra("data"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// This button is wired up only by onTextChanged; an empty name is refused before any
			// request.
			case R.id.actionBarRightRl:
				if (nameEdit.getText().toString().length() == 0) {
					showMessage("标签名字不能为空");
				} else {
					updateTipName(nameEdit.getText().toString());
				}
				break;
			case R.id.ate_del:
				deleteTip();
				break;
			default:
				break;
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit sets the same label and listener again; the first edit is what makes 完成
		// appear.
		getActionBarController().setRightContent("完成");
		getActionBarController().setRightClickListener(this);

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
