/*
 * Shows the details of one order, identified by the "id" (sent as "aid") and "type" extras that
 * OrderAdapter supplies. initViews creates the adapter first and then makes a single request. The
 * callback turns the response into flat rows and hands them to that adapter through
 * postMessageWithArg.
 */
package com.dw.yzh.t_04_mine.order;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity2 {
    @_ViewInject(R.id.aoi_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    @_ViewInject(R.id.aoi_rc)
    private GRecyclerView recyclerView;

    private OrderInfoAdapter adapter;

    private void loadOrderInfo() {
        JsonWrapper params = new JsonWrapper();
        params.put("aid", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));

        HttpTask task = new HttpTask(ApiClient.getUrl("getOrderInfo"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if (success) {
                    // Each entry of "list" contributes rows. A hotel order gives one "hotel_info"
                    // object per entry, while any other type flattens every entry's "apply_infos".
                    // For example, two entries with 2 and 3 guests give 5 rows.
                    JSONArray list = json.getJSONArray("list");
                    List listData = new ArrayList();
                    if ("hotel".equals(getIntent().getStringExtra("type"))) {
                        for (int i = 0; i < list.length(); i++) {
                            listData.add(list.getJSONObject(i).getJSONObject("hotel_info"));
                        }
                    } else {
                        for (int i = 0; i < list.length(); i++) {
                            JSONArray userList = list.getJSONObject(i).getJSONArray("apply_infos");
                            for (int j = 0; j < userList.length(); j++) {
                                listData.add(userList.getJSONObject(j));
                            }
                        }
                    }
                    // The rows are passed by message rather than set on the adapter directly from
                    // the network callback.
                    OrderInfoActivity.this.postMessageWithArg(adapter, listData);
                }
            }
        });
        task.execute2();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("订单详情");
        getActionBarController().setBackButtonEnabled(true);

        // Pull-to-refresh is turned off, so the one load in initViews is the only one this screen
        // makes.
        refreshLayout.setEnabled(false);

        // The adapter must exist before loadOrderInfo, because the callback posts its rows to this
        // field. It receives the same "type" the loader uses to pick the row shape.
        adapter = new OrderInfoAdapter(this, getIntent().getStringExtra("type"));
        recyclerView.setAdapter(adapter);

        loadOrderInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_info;
    }
}
