/*
 * Lists the hotels of one activity, whose id comes from the "id" intent extra. initViews attaches
 * a HotelAdapter to the recycler view and calls loadHotels. loadHotels asks the getHotels endpoint
 * and hands the returned list to the adapter through postMessageWithArg. Pull-to-refresh is wired
 * to reload the same way, but the refresh layout is disabled, so here the list is fetched when the
 * screen starts.
 */
package com.dw.yzh.t_03_activity.info;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener {

    @_ViewInject(R.id.ah_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    @_ViewInject(R.id.ah_rv)
    private GRecyclerView hotelList;

    private HotelAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hotel;
    }

    private void loadHotels() {
        JsonWrapper wrapper = new JsonWrapper();
        wrapper.put("aid", getIntent().getStringExtra("id"));

        HttpTask task = new HttpTask(ApiClient.getUrl("getHotels"));
        task.setParams(wrapper);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jr, boolean isSuccess) throws JSONException {
                // A failed request leaves the list as it was.
                if (isSuccess) {
                    JSONArray list = jr.getJSONArray("list");
                    postMessageWithArg(adapter, list);
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onRefresh(RefreshState refreshState) {
        loadHotels();
    }

    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setTitleContent("酒店列表");

        adapter = new HotelAdapter(this);
        hotelList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // While this stays false, the pull gesture cannot trigger onRefresh.
        refreshLayout.setEnabled(false);
        loadHotels();
    }
}
