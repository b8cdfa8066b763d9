/*
 * Shows an activity's text: the title and content strings from the launching intent go into the
 * two injected text views, under a fixed action bar title.
 */
package com.dw.yzh.t_03_activity.info;

import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;

public class ContentActivity extends BaseActivity2 {

    @_ViewInject(R.id.aia_title)
    private TextView titleView;

    @_ViewInject(R.id.aia_content)
    private TextView contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info_content;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("活动内容");
        getActionBarController().setBackButtonEnabled(true);
        titleView.setText(getIntent().getStringExtra("title"));
        contentView.setText(getIntent().getStringExtra("content"));
    }
}
