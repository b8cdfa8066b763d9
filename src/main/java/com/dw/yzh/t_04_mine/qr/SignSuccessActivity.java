/*
 * Confirmation screen after a successful sign, titled from the "title" extra. One button closes
 * it, and the other opens SignListActivity with the same id and title extras this screen received.
 */
package com.dw.yzh.t_04_mine.qr;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;

public class SignSuccessActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_success;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent(getIntent().getStringExtra("title"));
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.ass_rl, R.id.ass_list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ass_rl:
                finish();
                break;
            case R.id.ass_list:
                // Passes on the id and title that QrScanActivity put into this screen's Intent.
                Intent intent = new Intent(this, SignListActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                startActivity(intent);
                break;
        }
    }
}
