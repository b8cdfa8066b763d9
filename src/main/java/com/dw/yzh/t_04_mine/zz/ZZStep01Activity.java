/*
 * First step of the certification flow; its only handled click is the next button, which opens
 * ZZStep02Activity.
 */
package com.dw.yzh.t_04_mine.zz;

import android.content.Intent;
import android.view.View;

import com.app.api.BaseActivity2;
import com.dw.yzh.R;

public class ZZStep01Activity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.azz_01_next);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zz_step_01;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.azz_01_next:
                startActivity(new Intent(this, ZZStep02Activity.class));
                // Finishing here removes this step from the back stack, so pressing back on step
                // two does not return to it.
                finish();
                break;
        }
    }
}
