/*
 * Fills the second tab of ActivityActivity with ActivityListFragment rows from the "getMyActivity"
 * endpoint, sending id 2 and hiding the corner tag.
 */
package com.dw.yzh.t_04_mine.ac;

import com.dw.yzh.t_03_activity.ActivityListFragment;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

/**
 * 已报名
 */
public class EnrolledActivityList extends ActivityListFragment {

    @Override
    protected String getApiName() {
        return ApiClient.getUrl("getMyActivity");
    }

    @Override
    protected JsonWrapper buildParams(int count) {
        JsonWrapper params = super.buildParams(count);
        // The id is the only request difference from the other two tabs, which send 1 and 3.
        params.put("id", 2);
        return params;
    }

    @Override
    protected void initData() {
        // Runs on the fragment's adapter, so that adapter must exist before initData is called.
        adapter.setShowCornerTag(false);
    }

    @Override
    protected String getNullText() {
        return "暂无报名的活动";
    }
}
