/*
 * Submit checks the trimmed reason, then posts it with the userid extra to postReport while a
 * waiting dialog is shown. The listener closes the dialog in every case and closes the screen only
 * on success.
 */
package com.dw.yzh;

import android.view.View;
import android.widget.EditText;

import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

/**
 * 举报: reports the user of the "userid" extra with a reason the user types in.
 */
public class ReportActivity extends BaseActivity2 implements View.OnClickListener {

    @_ViewInject(R.id.ar_content)
    private EditText contentEdit;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("举报");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.ar_submit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ar_submit:
                String content = contentEdit.getText().toString().trim();
                // A reason of only spaces trims to "" and is stopped here before any request.
                if ("".equals(content)) {
                    showMessage("请输入举报原因");
                    return;
                }

                final WaitingDialog wd = new WaitingDialog(this);
                JsonWrapper params = new JsonWrapper();
                params.put("userid", getIntent().getStringExtra("userid"));
                params.put("content", content);
                HttpTask task = new HttpTask(ApiClient.getUrl("postReport"));
                task.setParams(params);
                task.setListener(new JsonResultListener() {
                    @Override
                    public void onJsonResult(JSONObject result, boolean success) {
                        // The dialog closes on both outcomes. On failure the screen stays open
                        // with the text kept, so the user can submit again.
                        wd.cancel();
                        if (success) {
                            showMessage("举报成功");
                            finish();
                        }
                    }
                });
                task.execute2();
                // The dialog is shown after the request is started, and only the listener closes
                // it.
                wd.show();
                break;
        }
    }
}
