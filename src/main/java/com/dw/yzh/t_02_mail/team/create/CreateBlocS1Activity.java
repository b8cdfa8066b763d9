/*
 * First step of creating or editing a bloc: it collects a brand name and a main focus, checks the
 * combined name with the server as the user types, and forwards the form to CreateBlocS2Activity.
 * The shared form is seeded from the "data" extra when editing and replaced when a later step
 * hands back its copy. onClick advances only if the form already has is_pass true or the state
 * label shows the available message. A delete action is offered when the caller asks for it.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBlocS1Activity extends BaseActivity2 implements TextWatcher,
		View.OnClickListener {
	@_ViewInject(R.id.acb1_host)
	private EditText hostInput;
	@_ViewInject(R.id.acb1_name)
	private EditText nameInput;
	@_ViewInject(R.id.acb1_state)
	private TextView stateText;
	private JsonWrapper form = new JsonWrapper();

	private void checkName() {
		// For example, host "A" and name "B" give "A B 医生集团", which is sent below as "AB医生集团" with
		// spaces stripped.
		final String name = hostInput.getText().toString() + " "
				+ nameInput.getText().toString() + " 医生集团";
		final TextView preview = (TextView) findViewById(R.id.acb1_ex);
		preview.setText("预览  " + name);

		// An approved name (is_pass) is not checked again, and an empty input leaves nothing to
		// check, so in both cases the label is cleared.
		if (form.get("is_pass") != null && (Boolean) form.get("is_pass")
				|| "".equals(hostInput.getText().toString())
				|| "".equals(nameInput.getText().toString())) {
			stateText.setText("");
			return;
		}

		JsonWrapper params = new JsonWrapper();
		params.put("type", "医生集团");
		params.put("group_name", name.replace(" ", ""));

		HttpTask task = new HttpTask(ApiClient.getUrl("isTeamNameRepeat"));
		task.setParams(params);
		task.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject json, boolean success)
					throws JSONException {
				// Ignore responses for a name that has since been edited
				if (("预览  " + name).equals(preview.getText().toString())) {
					final boolean canUse = json.getBoolean("can_use");
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							if (canUse) {
								stateText.setText("名称可用");
								stateText.setTextColor(Color
										.parseColor("#82c5b4"));
							} else {
								stateText.setText("名称重复");
								stateText.setTextColor(Color
										.parseColor("#f6394b"));
							}
						}
					});
				}
			}
		});
		task.execute2();
	}

	/**
	 * Caches the raw "list" string for the bloc type under key "bloc" in the "role" preferences; a
	 * failed call stores nothing, and no code here waits for it.
	 */
	private void loadRoles() {
		JsonWrapper params = new JsonWrapper();
		params.put("type", "医生集团");
		HttpTask task = new HttpTask(ApiClient.getUrl("getRoles"));
		task.setParams(params);
		task.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject json, boolean success)
					throws JSONException {
				if (success) {
					UserPreferences pref = new UserPreferences("role");
					pref.edit().putString("bloc", json.getString("list"))
							.apply();
				}
			}
		});
		task.execute2();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit of either field can start a name check; checkName drops replies that arrive
		// for an older name.
		checkName();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("创建医生集团");
		getActionBarController().setBackButtonEnabled(true);
		setClickListeners(this, R.id.next);
		// The listeners are attached before the fields are filled from the extra, so each setText
		// below also runs checkName.
		hostInput.addTextChangedListener(this);
		nameInput.addTextChangedListener(this);
		loadRoles();

		if (getIntent().getStringExtra("data") != null) {
			form = new JsonWrapper(getIntent().getStringExtra("data"));
			hostInput.setText(form.get("name").toString());
			nameInput.setText(form.get("main_subject").toString());
		}
		boolean canEdit = getIntent().getBooleanExtra("can_edit", true);
		// The condition groups as !canEdit || (is_pass && is_edit extra): a view-only screen, or
		// an edit of an approved bloc, locks both name fields.
		if (!canEdit
				|| form.get("is_pass") != null
				&& (Boolean) form.get("is_pass")
				&& getIntent().getBooleanExtra("is_edit", false)) {
			// is_edit goes into the form only for a real edit, which lets step two submit directly
			// instead of opening step three.
			if (canEdit) {
				form.put("is_edit", true);
			}
			nameInput.setEnabled(false);
			hostInput.setEnabled(false);
			nameInput.setAlpha(0.5f);
			hostInput.setAlpha(0.5f);
		}
		if (getIntent().getBooleanExtra("can_del", false)) {
			getActionBarController().setRightContent((Object) "删除");
			getActionBarController().setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final MessageDialog dialog = new MessageDialog(getContext());
					dialog.setContentText("确认删除医生集团？");
					dialog.setOkClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							final WaitingDialog waiting = new WaitingDialog(
									getContext());
							JsonWrapper params = new JsonWrapper();
							params.put("id", form.get("id").toString());
							params.put("type", "医生集团");
							HttpTask task = new HttpTask(ApiClient.getUrl("dismissQuitTeam"));
							task.setParams(params);
							task.setListener(new JsonResultListener() {

								@Override
								public void onJsonResult(JSONObject json,
										boolean success) {
									waiting.cancel();
									// On success a broadcast tells the friend list to refresh and
									// RESULT_OK tells the caller the bloc is gone; on failure only
									// the waiting dialog closes.
									if (success) {
										Intent intent = new Intent(
												BroadcastActions.getAction("friendListUpdate"));
										sendBroadcast(intent);
										setResult(RESULT_OK);
										finish();
									}
								}
							});
							task.execute2();
							waiting.show();
						}
					});
					dialog.show();
				}
			});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_bloc_s1;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3001 is step two. RESULT_OK means the flow finished, so this step closes as
		// well; otherwise the returned form copy replaces this one, so edits made further on
		// survive going back.
		if (requestCode == 3001) {
			if (resultCode == RESULT_OK) {
				finish();
			} else {
				String str = data.getStringExtra("data");
				if (str != null && !"".equals(str)) {
					form = new JsonWrapper(str);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.next:
			if (hostInput.getText().toString().equals("")) {
				showMessage("品牌名不能为空");
				break;
			}
			// The brand name is stored before the focus is checked, so a failed check still leaves
			// the new name in the form.
			form.put("name", hostInput.getText().toString());
			if (nameInput.getText().toString().equals("")) {
				showMessage("主攻方向不能为空");
				break;
			}
			form.put("main_subject", nameInput.getText().toString());
			// Any label text other than the available message blocks the user with a message,
			// unless the name was approved earlier.
			if (form.get("is_pass") != null
					&& (Boolean) form.get("is_pass")
					|| "名称可用".equals(stateText.getText().toString())) {
				intent = new Intent(this, CreateBlocS2Activity.class);
				intent.putExtra("data", form.toString());
				intent.putExtra("can_edit",
						getIntent().getBooleanExtra("can_edit", true));
				startActivityForResult(intent, 3001);
				// In view-only mode this step only passes through, so it closes right after
				// opening step two.
				if (!getIntent().getBooleanExtra("can_edit", true)) {
					finish();
				}
			} else {
				showMessage("名称不可用");
			}
			break;
		}
	}

}
