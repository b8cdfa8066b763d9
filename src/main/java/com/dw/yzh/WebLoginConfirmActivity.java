/*
 * Both buttons call sendAnswer, with true for confirm and false for cancel, and it posts the qid
 * extra with that answer to webLogin behind a waiting dialog. Only a success response closes the
 * screen. On failure the dialog closes and the screen stays, so either button can be pressed
 * again.
 */
package com.dw.yzh;

import android.view.View;

import com.app.api.BaseActivity2;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

/**
 * PC端登录确认: the scanned login code (extra "qid") is confirmed or cancelled on the server, and
 * the screen closes once the server has taken the answer.
 */
public class WebLoginConfirmActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("PC端登录确认");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.awlc_confirm, R.id.awlc_cancel);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_login_confirm;
    }

    /**
     * confirm is final because the listener reads it to decide whether to show the success
     * message.
     */
    private void sendAnswer(final boolean confirm) {
        final WaitingDialog wd = new WaitingDialog(this);
        JsonWrapper params = new JsonWrapper();
        params.put("qid", getIntent().getStringExtra("qid"));
        params.put("confirm", confirm);
        HttpTask task = new HttpTask(ApiClient.getUrl("webLogin"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) {
                wd.cancel();
                if (success) {
                    // A cancel that the server accepts closes the screen without a message.
                    if (confirm) {
                        showMessage("登录成功");
                    }
                    finish();
                }
            }
        });
        task.execute2();
        wd.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.awlc_confirm:
                sendAnswer(true);
                break;
            case R.id.awlc_cancel:
                sendAnswer(false);
                break;
        }
    }
}
