/*
 * Reuses the map location picker with the title set for the activity address and "确定" as the right
 * action label.
 */
package com.dw.yzh.t_03_activity.create2;

import com.dw.yzh.map.MapSendActivity;

public class MapLocActivity extends MapSendActivity {

    @Override
    protected void initViews() {
        super.initViews();
        getActionBarController().setTitleContent("活动地址");
        getActionBarController().setRightContent("确定");
    }

}
