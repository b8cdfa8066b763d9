/*
 * Shows the success screen that CreateComS2Activity opens after updateCom succeeds. It sets the
 * title and back button, and its only action is the next button, which closes the screen.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;

/**
 * 申请成功页面
 */

public class CreateStudioOKActivity extends BaseActivity2 implements View.OnClickListener {
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("申请成功");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.next);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_studio_ok;
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.next:
                finish();
                break;
        }
    }
}
