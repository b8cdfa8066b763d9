/*
 * Shows a studio authorisation screen whose button posts the team id to "authStudio". The request
 * is started and the screen closes right away without waiting for it. A success message comes from
 * the callback, and a failure shows nothing.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

public class StudioAuthActivity extends BaseActivity2 {

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("工作站");
        getActionBarController().setBackButtonEnabled(true);
        findViewById(R.id.asa_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuth();
                // finish runs right after the request is started, so the user has no way to retry
                // from this screen if it fails.
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_studio_auth;
    }


    private void submitAuth() {
        JsonWrapper request = new JsonWrapper();
        request.put("id", getIntent().getStringExtra("id"));
        HttpTask task = new HttpTask(ApiClient.getUrl("authStudio"));
        task.setParams(request);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSucceeded) {
                if (isSucceeded) {
                    showMessage("申请提交成功");
                }
            }
        });
        task.execute2();
    }
}
