/*
 * Lets the user pick a sex and returns it to the caller: tapping either row finishes the screen
 * with RESULT_OK and the choice in the "data" extra.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;

/**
 * 设置性别
 */
public class SexActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("性别");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this,
                R.id.sex_female_l,
                R.id.sex_male_l);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sex;
    }

    @Override
    public void onClick(View v) {
        // Leaving with back sets no result, so the caller gets Android's default RESULT_CANCELED
        // and no data intent.
        switch (v.getId()) {
            case R.id.sex_male_l: {
                Intent intent = new Intent();
                intent.putExtra("data", "男");
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.sex_female_l: {
                Intent intent = new Intent();
                intent.putExtra("data", "女");
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }
}
