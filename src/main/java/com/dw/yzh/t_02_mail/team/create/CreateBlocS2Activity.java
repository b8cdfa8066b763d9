/*
 * Second step of the bloc flow: it collects the main project, description and aim plus an optional
 * logo, then either submits an edit directly or forwards the form to CreateBlocS3Activity. The
 * form arrives as the "data" extra and prefills the fields. The logo view records whether its
 * image is a remote "url" or a picked "file". Back and cancelled results pass the form copy up the
 * chain, so earlier steps keep the edits.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.MultiImageUploader;
import com.z.api.net.UploadListener;
import com.z.api.pic.PicWallActivity;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateBlocS2Activity extends BaseActivity2 implements
		View.OnClickListener {
	@_ViewInject(R.id.acc2_upload)
	private BaseDraweeView logoView;
	private JsonWrapper form;

	/**
	 * Uploads the single picked file and stores the responses as "response" so the updateBloc call
	 * carries them; a failed upload only closes the waiting dialog.
	 */
	private void uploadLogo(final WaitingDialog dialog) {
		MultiImageUploader upload = new MultiImageUploader(null);
		upload.setFiles(new String[] { form.get("logo_file").toString() });
		upload.setNotifyServer(false);
		upload.setUploadListener(new UploadListener() {
			@Override
			public void onUploadProgress(String path, double percent,
					int index, int total) {

			}

			@Override
			public void onItemUploaded(String path, ResponseInfo info,
					JSONObject response, int index, int total) {
			}

			@Override
			public void onAllUploaded(boolean isSuccess, JSONArray allResponse) {
				if (isSuccess) {
					form.put("response", allResponse);
					submitBloc(dialog);
				} else {
					dialog.cancel();
				}
			}
		});
		upload.start();
	}

	private void submitBloc(final WaitingDialog dialog) {
		// Posts the whole form to updateBloc. On success it opens the confirmation screen, returns
		// RESULT_OK so step one also closes, and broadcasts a friend list refresh.
		HttpTask task = new HttpTask(ApiClient.getUrl("updateBloc"));
		task.setParams(form);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject json, boolean success) {
				dialog.cancel();
				if (success) {
					Intent intent = new Intent(getContext(),
							CreateStudioOKActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
					Intent intent2 = new Intent(
							BroadcastActions.getAction("friendListUpdate"));
					sendBroadcast(intent2);
				}
			}
		});
		task.execute2();
	}

	private void submit() {
		final WaitingDialog dialog = new WaitingDialog(this);
		// logo_file is set only when a locally picked logo was present at Next; a remote logo goes
		// straight to the update.
		if (form.get("logo_file") != null) {
			uploadLogo(dialog);
		} else {
			submitBloc(dialog);
		}
		dialog.show();
	}

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("医生集团资料");
		getActionBarController().setBackButtonEnabled(true);
		setClickListeners(this, R.id.next, R.id.acc2_upload);
		form = new JsonWrapper(getIntent().getStringExtra("data"));
		if (form.get("major_project") != null) {
			EditText zg = (EditText) findViewById(R.id.acc2_zg);
			zg.setText(form.get("major_project").toString());
		}
		if (form.get("group_desc") != null) {
			EditText dw = (EditText) findViewById(R.id.acc2_dy);
			dw.setText(form.get("group_desc").toString());
		}
		if (form.get("group_aim") != null) {
			EditText zz = (EditText) findViewById(R.id.acc2_zz);
			zz.setText(form.get("group_aim").toString());
		}
		if (form.get("logo") != null) {
			logoView.setImageURI(form.get("logo").toString());
			logoView.setUriInfo("url", form.get("logo").toString());
		}
		// Read-only mode disables the logo picker and the three fields, but Next still moves on to
		// the next step.
		if (!getIntent().getBooleanExtra("can_edit", true)) {
			logoView.setEnabled(false);
			findViewById(R.id.acc2_zg).setEnabled(false);
			findViewById(R.id.acc2_dy).setEnabled(false);
			findViewById(R.id.acc2_zz).setEnabled(false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_bloc_s2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3001 is step three: RESULT_OK is passed on so step one closes too; otherwise the
		// returned form copy replaces this one.
		if (requestCode == 3001) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} else {
				String str = data.getStringExtra("data");
				if (str != null && !"".equals(str)) {
					form = new JsonWrapper(str);
				}
			}
		}
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				String filePath = "file://" + data.getStringExtra("uri");
				logoView.setImageURI(filePath);
				logoView.setUriInfo("file", data.getStringExtra("uri"));
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data", form.toString());
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.next:
			// Only a newly picked local image becomes logo_file; a logo loaded as "url" is not
			// uploaded again.
			if (logoView.getUriString() != null
					&& "file".equals(logoView.getUriType())) {
				form.put("logo_file", logoView.getUriString());
			}
			EditText zg = (EditText) findViewById(R.id.acc2_zg);
			if (zg.getText().toString().equals("")) {
				showMessage("专攻项目不能为空");
				break;
			}
			form.put("major_project", zg.getText().toString());
			TextView dw = (TextView) findViewById(R.id.acc2_dy);
			if (dw.getText().toString().equals("")) {
				showMessage("组织简介不能为空");
				break;
			}
			form.put("group_desc", dw.getText().toString());
			TextView zz = (TextView) findViewById(R.id.acc2_zz);
			if (zz.getText().toString().equals("")) {
				showMessage("组织宗旨不能为空");
				break;
			}
			form.put("group_aim", zz.getText().toString());
			// Editing an existing bloc ends here with a direct update; creating a bloc goes on to
			// step three.
			if (form.get("is_edit") != null
					&& (Boolean) form.get("is_edit")) {
				submit();
				break;
			}
			intent = new Intent(this, CreateBlocS3Activity.class);
			intent.putExtra("data", form.toString());
			intent.putExtra("can_edit",
					getIntent().getBooleanExtra("can_edit", true));
			startActivityForResult(intent, 3001);
			// As in step one, a view-only pass closes this screen after it opens the next one.
			if (!getIntent().getBooleanExtra("can_edit", true)) {
				finish();
			}
			break;
		case R.id.acc2_upload:
			requestStorage(new PermissionActivity.PermissionRequest() {
				@Override
				public void proceed() {
					Intent intent = new Intent(getContext(),
							PicWallActivity.class);
					startActivityForResult(intent, 1001);
				}
			});
			break;
		}
	}
}
