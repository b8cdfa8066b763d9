/*
 * Fills the third tab of ActivityActivity with ActivityListFragment rows from the "getMyActivity"
 * endpoint, sending id 3.
 */
package com.dw.yzh.t_04_mine.ac;

import com.dw.yzh.t_03_activity.ActivityListFragment;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

/**
 * 收藏的活动
 */
public class CollectedActivityList extends ActivityListFragment {

    @Override
    protected String getApiName() {
        return ApiClient.getUrl("getMyActivity");
    }

    @Override
    protected JsonWrapper buildParams(int count) {
        JsonWrapper params = super.buildParams(count);
        // The id is the only request difference from the other two tabs, which send 1 and 2.
        params.put("id", 3);
        return params;
    }

    /**
     * Left empty so this tab keeps the adapter's default corner tag and bottom bar.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected String getNullText() {
        return "暂无收藏的活动";
    }

}
