/*
 * Third step, which shows the current user's profile as the creator and forwards the studio JSON
 * unchanged to CreateStudioS4Activity with request 3001. It keeps no studio field. The latest JSON
 * lives in its own intent's "data" extra, which is read both when moving forward and when
 * returning on back press.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.app.api.BaseActivity2;
import com.z.api.view.BaseDraweeView;

public class CreateStudioS3Activity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.auu_photo)
    private BaseDraweeView photoView;
    @_ViewInject(R.id.auu_nick)
    private TextView nickView;
    @_ViewInject(R.id.auu_job)
    private TextView jobView;
    @_ViewInject(R.id.auu_hospital)
    private TextView hospitalView;
    @_ViewInject(R.id.auu_department)
    private TextView departmentView;
    @_ViewInject(R.id.auu_zw)
    private TextView positionView;
    @_ViewInject(R.id.auu_zc)
    private TextView jobTitleView;
    @_ViewInject(R.id.auu_zc_type)
    private TextView jobTitleTypeView;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("创建人信息");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.next);
        // Profile values are only displayed and are never added to the studio data.
        User user = User.getCurrentUser();
        photoView.setImageURI(user.getSmallPhoto());
        nickView.setText(user.getNick());
        jobView.setText(user.getJob());
        hospitalView.setText(user.getHospitalName());
        departmentView.setText(user.getDepartment());
        positionView.setText(user.getAuthJob());
        jobTitleView.setText(user.getAuthTitle());
        jobTitleTypeView.setText(user.getAuthType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_studio_s3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                String strData = data.getStringExtra("data");
                if (strData != null && !"".equals(strData)) {
                    // Writing the returned JSON into this activity's own intent makes the next
                    // forward launch and the back-press result both carry the later steps' edits.
                    getIntent().putExtra("data", strData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                Intent intent = new Intent(this, CreateStudioS4Activity.class);
                intent.putExtra("data", getIntent().getStringExtra("data"));
                intent.putExtra("can_edit", getIntent().getBooleanExtra("can_edit", true));
                startActivityForResult(intent, 3001);
                // In view-only mode this screen closes after launching the next one and never
                // receives its result.
                if (!getIntent().getBooleanExtra("can_edit", true))
                    finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Hands the latest studio JSON back to CreateStudioS2Activity as RESULT_CANCELED, which it
        // adopts as its studioData.
        intent.putExtra("data", getIntent().getStringExtra("data"));
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }
}
