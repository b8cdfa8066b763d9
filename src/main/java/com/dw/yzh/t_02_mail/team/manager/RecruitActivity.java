/*
 * Edits and posts a team's recruitment text. The box is prefilled from the "data" extra. On Next,
 * non-empty text is sent with the team id and type to "postRecruit" behind a waiting dialog, and
 * the screen closes only on success.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.view.View;
import android.widget.EditText;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

public class RecruitActivity extends BaseActivity2 implements View.OnClickListener {
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("招募信息");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.as_next);
        EditText infoEdit = (EditText) findViewById(R.id.as_content);
        // A missing extra gives null, which the text field shows as empty.
        infoEdit.setText(getIntent().getStringExtra("data"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recruit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.as_next:
                final EditText infoEdit = (EditText) findViewById(R.id.as_content);
                // Only exactly empty text is rejected; text of only spaces passes and is posted as
                // it is.
                if ("".equals(infoEdit.getText().toString())) {
                    showMessage("招募信息不能为空");
                    return;
                }
                final WaitingDialog dialog = new WaitingDialog(this);
                JsonWrapper request = new JsonWrapper();
                request.put("job_info", infoEdit.getText().toString());
                request.put("id", getIntent().getStringExtra("id"));
                request.put("type", getIntent().getStringExtra("type"));
                HttpTask task = new HttpTask(ApiClient.getUrl("postRecruit"));
                task.setParams(request);
                task.setListener(new JsonResultListener() {
                    @Override
                    public void onJsonResult(JSONObject json, boolean isSucceeded) {
                        // The dialog is cancelled on any result; a failed post keeps the text in
                        // place so the user can try again.
                        dialog.cancel();
                        if (isSucceeded) {
                            showMessage("招募信息发布成功");
                            finish();
                        }
                    }
                });
                task.execute2();
                dialog.show();
                break;
        }
    }
}
