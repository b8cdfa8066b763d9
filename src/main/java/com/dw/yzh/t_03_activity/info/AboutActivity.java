/*
 * Shows an activity's details read only from the launching Intent's extras: the begin–end time
 * range, location plus address, participant limit, host, contact and mobile number. initViews sets
 * up the action bar and then fills each injected TextView once; nothing is fetched or refreshed
 * afterwards.
 */
package com.dw.yzh.t_03_activity.info;

import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends BaseActivity2 {

    @_ViewInject(R.id.aia_date)
    private TextView dateView;
    @_ViewInject(R.id.aia_loc)
    private TextView locationView;
    @_ViewInject(R.id.aia_limit)
    private TextView limitView;
    @_ViewInject(R.id.aia_host)
    private TextView hostView;
    @_ViewInject(R.id.aia_contact)
    private TextView contactView;
    @_ViewInject(R.id.aia_mobile)
    private TextView mobileView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info_about;
    }

    @Override
    protected void initViews() {

        getActionBarController().setTitleContent("活动信息");
        getActionBarController().setBackButtonEnabled(true);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        // Both times are epoch milliseconds. A missing extra defaults to 0, so it is shown as the
        // epoch rather than failing.
        dateView.setText(sdf.format(new Date(getIntent().getLongExtra("time_begin", 0))) + " - " + sdf.format(new Date(getIntent().getLongExtra("time_end", 0))));
        locationView.setText(getIntent().getStringExtra("location") + " " + getIntent().getStringExtra("address"));

        // A limit of zero or less means no participant limit
        if (getIntent().getIntExtra("limit_num", 0) > 0) {
            // For example, limit_num 50 is shown as "50人". The extra is read twice here, with the
            // same default each time.
            limitView.setText(getIntent().getIntExtra("limit_num", 0) + "人");
        } else {
            limitView.setText("不限制");
        }

        hostView.setText(getIntent().getStringExtra("organizer"));
        contactView.setText(getIntent().getStringExtra("contact"));
        mobileView.setText(getIntent().getStringExtra("mobile"));
    }
}
