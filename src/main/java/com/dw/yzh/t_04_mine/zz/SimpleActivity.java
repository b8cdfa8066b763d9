/*
 * Shows a static example screen from the activity_simple layout, titled "查看示例", with the action
 * bar's back button enabled.
 */
package com.dw.yzh.t_04_mine.zz;

import com.app.api.BaseActivity2;
import com.dw.yzh.R;

public class SimpleActivity extends BaseActivity2 {

    @Override
    protected void initViews() {

        getActionBarController().setTitleContent("查看示例");
        getActionBarController().setBackButtonEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple;
    }
}
