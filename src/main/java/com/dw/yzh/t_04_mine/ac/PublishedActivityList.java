/*
 * Fills the first tab of ActivityActivity with ActivityListFragment rows from the "getMyActivity"
 * endpoint, sending id 1. It hides the corner tag, shows the bottom bar and enables the empty-list
 * button.
 */
package com.dw.yzh.t_04_mine.ac;

import com.dw.yzh.t_03_activity.ActivityListFragment;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

/**
 * 发布的活动
 */
public class PublishedActivityList extends ActivityListFragment {

    @Override
    protected String getApiName() {
        return ApiClient.getUrl("getMyActivity");
    }

    @Override
    protected JsonWrapper buildParams(int count) {
        JsonWrapper params = super.buildParams(count);
        // The id is the only request difference from the other two tabs, which send 2 and 3.
        params.put("id", 1);
        return params;
    }

    @Override
    protected void initData() {
        adapter.setShowCornerTag(false);
        // Of the three tabs, only this one turns the bottom bar on.
        adapter.setShowBottomBar(true);
    }

    @Override
    protected boolean showNullButton() {
        // Of the three tabs, only this one shows the empty-state button; the other two keep the
        // base class default.
        return true;
    }

    @Override
    protected String getNullText() {
        return "暂无发布的活动";
    }
}
