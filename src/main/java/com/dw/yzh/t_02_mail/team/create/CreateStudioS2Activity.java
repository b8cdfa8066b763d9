/*
 * Second step, which adds the main subject, major project and logo to the studio JSON received in
 * "data". The logo comes from PicWallActivity (request 1001) after storage permission is granted,
 * and the major project from TeamDepartmentActivity (request 1002). Next validates both fields,
 * writes them and any local logo path into studioData, and starts CreateStudioS3Activity with
 * request 3001. A back press returns the current studioData as RESULT_CANCELED, which
 * CreateStudioS1Activity adopts. RESULT_OK from later steps is passed back up.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.util.JsonWrapper;
import com.app.api.PermissionActivity;
import com.app.api.BaseActivity2;
import com.z.api.pic.PicWallActivity;
import com.z.api.view.BaseDraweeView;

public class CreateStudioS2Activity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.acs2_upload)
    private BaseDraweeView logoView;

    private JsonWrapper studioData;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("工作站资料");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.next, R.id.acs2_upload, R.id.acs2_zy_l);

        // Built from the "data" extra that CreateStudioS1Activity puts on every launch.
        studioData = new JsonWrapper(getIntent().getStringExtra("data"));

        // 主攻方向
        if (studioData.get("main_subject") != null) {
            EditText zgEdit = (EditText) findViewById(R.id.acs2_zg);
            zgEdit.setText(studioData.get("main_subject").toString());
        }
        if (studioData.get("major_project") != null) {
            TextView zyView = (TextView) findViewById(R.id.acs2_zy);
            zyView.setText(studioData.get("major_project").toString());
        }

        if (studioData.get("logo") != null) {
            logoView.setImageURI(studioData.get("logo").toString());
            // Marks the existing logo with type "url". Next records "logo_file" only for type
            // "file", so an unchanged server logo is not uploaded again.
            logoView.setUriInfo("url", studioData.get("logo").toString());
        }

        // View-only mode disables the logo picker, the major-project row and the main-subject
        // field. Next stays active so the user can still page through the steps.
        if (!getIntent().getBooleanExtra("can_edit", true)) {
            logoView.setEnabled(false);
            findViewById(R.id.acs2_zy_l).setEnabled(false);
            findViewById(R.id.acs2_zg).setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_studio_s2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Mirrors the 3001 handling in CreateStudioS1Activity. The returned "data" from later
        // steps replaces studioData unless it is empty or missing.
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                String strData = data.getStringExtra("data");
                if (strData != null && !"".equals(strData)) {
                    studioData = new JsonWrapper(strData);
                }
            }
        }
        // Handled separately from the 3001 block. A 3001 result matches neither picker code, so
        // only picker results reach these branches.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                String path = data.getStringExtra("uri");
                logoView.setImageURI("file://" + path);
                logoView.setUriInfo("file", data.getStringExtra("uri"));
            } else if (requestCode == 1002) {
                TextView zyView = (TextView) findViewById(R.id.acs2_zy);
                String chose = data.getStringExtra("data");
                zyView.setText(chose);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acs2_upload:
                requestStorage(new PermissionActivity.PermissionRequest() {

                    @Override
                    public void proceed() {
                        Intent intent = new Intent(getContext(), PicWallActivity.class);
                        startActivityForResult(intent, 1001);
                    }
                });
                break;
            case R.id.next:
                // Only a newly picked local image is stored as "logo_file". CreateStudioS4Activity
                // uploads it when saving an edit.
                if (logoView.getUriString() != null && "file".equals(logoView.getUriType())) {
                    studioData.put("logo_file", logoView.getUriString());
                }
                EditText zgEdit = (EditText)findViewById(R.id.acs2_zg);
                if (zgEdit.getText().toString().equals("")) {
                    showMessage("主攻方向不能为空");
                    return;
                }
                studioData.put("main_subject", zgEdit.getText().toString());
                TextView zyView = (TextView) findViewById(R.id.acs2_zy);
                // The placeholder text 请选择 counts as no selection.
                if (zyView.getText().toString().equals("请选择")) {
                    showMessage("主攻方向不能为空");
                    return;
                }
                studioData.put("major_project", zyView.getText().toString());

                Intent intent = new Intent(this, CreateStudioS3Activity.class);
                intent.putExtra("data", studioData.toString());
                intent.putExtra("can_edit", getIntent().getBooleanExtra("can_edit", true));
                startActivityForResult(intent, 3001);
                if (!getIntent().getBooleanExtra("can_edit", true))
                    finish();
                break;

            case R.id.acs2_zy_l:
                Intent chose = new Intent(this, TeamDepartmentActivity.class);
                TextView zyView2 = (TextView) findViewById(R.id.acs2_zy);
                String chose2 = zyView2.getText().toString();
                // The current choice is sent as "data" only when it is a real selection, never the
                // placeholder.
                if (!"请选择".equals(chose2))
                    chose.putExtra("data", chose2);
                startActivityForResult(chose, 1002);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns studioData as it stands, including any values a partly failed next press had
        // already written.
        Intent intent = new Intent();
        intent.putExtra("data", studioData.toString());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}
