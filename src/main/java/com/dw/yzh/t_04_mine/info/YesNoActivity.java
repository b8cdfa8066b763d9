/*
 * Offers a two-choice answer under a title taken from the "title" extra. Tapping either row
 * finishes the screen with RESULT_OK and puts "是" or "否" in the "data" extra, the key that callers
 * such as UserInfoUpdateActivity read. Leaving with back sets no OK result.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;

public class YesNoActivity extends BaseActivity2 implements View.OnClickListener {
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent(getIntent().getStringExtra("title"));
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.yn_yes_l, R.id.yn_no_l);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_yes_no;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yn_yes_l: {
                Intent intent = new Intent();
                intent.putExtra("data", "是");
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.yn_no_l: {
                Intent intent = new Intent();
                intent.putExtra("data", "否");
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }
}
