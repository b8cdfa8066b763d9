/*
 * Reuses the trip list, but calls getAcTravels and forwards the launching intent's string "id"
 * extra as "aid".
 */
package com.dw.yzh.t_04_mine.travel;

import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

public class AcTravelListActivity extends TravelListActivity {
    @Override
    protected JsonWrapper buildParams() {
        JsonWrapper params = new JsonWrapper();
        params.put("aid",getIntent().getStringExtra("id"));
        return params;
    }

    @Override
    protected String getApiName() {
        return ApiClient.getUrl("getAcTravels");
    }
}
