/*
 * Shows one team application built entirely from intent extras and lets the reviewer accept or
 * reject it. Accepting posts the state "已同意" at once. Rejecting first opens a reason panel, whose
 * confirm button posts "已拒绝" together with the typed reason. After a successful call the activity
 * returns RESULT_OK with the application id and the new state, then finishes. The accept and
 * reject buttons appear only while the state is "wait".
 */
package com.dw.yzh.t_01_msg.apply;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.database.User;
import com.app.api.BaseActivity2;

import org.json.JSONObject;

public class ApplyInfoActivity extends BaseActivity2 implements View.OnClickListener {
    @_ViewInject(R.id.auu_nick)
    private TextView nick;
    @_ViewInject(R.id.auu_job)
    private TextView job;
    @_ViewInject(R.id.auu_hospital)
    private TextView hospital;
    @_ViewInject(R.id.auu_department)
    private TextView department;
    @_ViewInject(R.id.auu_zw)
    private TextView position;
    @_ViewInject(R.id.auu_zc)
    private TextView title;
    @_ViewInject(R.id.auu_zc_type)
    private TextView titleType;
    @_ViewInject(R.id.ata_apply_info)
    private TextView applyInfo;
    @_ViewInject(R.id.ata_content)
    private TextView content;
    @_ViewInject(R.id.ata_apply_role)
    private TextView applyRole;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_apply_info;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("申请详细");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.ata_no, R.id.ata_ok, R.id.ata_reason_rl, R.id.ata_reason_ok);
        User user = new User();
        // The user extra is the JSON text of the row's user object, which the adapter passes in
        // through toString().
        user.setData(getIntent().getStringExtra("user"));
        nick.setText(user.getNick());
        job.setText(user.getJob());
        hospital.setText(user.getHospitalName());
        department.setText(user.getDepartment());
        position.setText(user.getAuthJob());
        title.setText(user.getAuthTitle());
        titleType.setText(user.getAuthType());

        applyInfo.setText(getIntent().getStringExtra("apply_info"));
        content.setText(getIntent().getStringExtra("content"));

        // Only an exact empty string hides the role row; a missing extra is null, so it falls to
        // the else branch and shows the row.
        if("".equals(getIntent().getStringExtra("role"))){
            findViewById(R.id.ata_apply_role_l).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ata_apply_role_l).setVisibility(View.VISIBLE);
            applyRole.setText(getIntent().getStringExtra("role"));
        }

        // Only pending applications get the action buttons; any other state is shown read-only.
        if("wait".equals(getIntent().getStringExtra("state"))){
            findViewById(R.id.ata_ok).setVisibility(View.VISIBLE);
            findViewById(R.id.ata_no).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ata_ok).setVisibility(View.GONE);
            findViewById(R.id.ata_no).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ata_ok:
                submitApply("已同意", "");
                break;
            case R.id.ata_no:
                findViewById(R.id.ata_reason_rl).setVisibility(View.VISIBLE);
                break;
            case R.id.ata_reason_ok:
                submitApply("已拒绝", ((EditText)findViewById(R.id.ata_reason)).getText().toString());
                // falls through to hide the reason panel
            case R.id.ata_reason_rl:
                // Reached by tapping the panel itself and by falling through after a rejection is
                // sent. The request is asynchronous, so the panel closes before the server
                // answers.
                findViewById(R.id.ata_reason_rl).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends aid, state and reject to opTeamApply. If the call fails, the dialog is cancelled and
     * the screen stays open. State is final so the listener can return it in the result.
     */
    private void submitApply(final String state, String reject){
        final WaitingDialog dialog = new WaitingDialog(this);
        JsonWrapper para = new JsonWrapper();
        para.put("aid", getIntent().getStringExtra("id"));
        para.put("state", state);
        para.put("reject", reject);
        HttpTask task = new HttpTask(ApiClient.getUrl("opTeamApply"));
        task.setParams(para);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject response, boolean succeed) {
                dialog.cancel();
                if(succeed){
                    showMessage("操作成功");
                    Intent intent = new Intent();
                    // The same id and state let TeamApplyActivity find and update the matching row
                    // when it handles request 1001.
                    intent.putExtra("id", getIntent().getStringExtra("id"));
                    intent.putExtra("state", state);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        task.execute2();
        // Shown after the task has started; the listener cancels it on either outcome.
        dialog.show();
    }
}
