/*
 * Shows a paged list of pickup activities fetched from the "getTravelActivities" endpoint, with
 * pull-to-refresh and load-more. onRefresh and initViews both go through loadActivities, which
 * sends the current item count as the offset. The response callback builds the new full item list
 * and posts it to the adapter. The adapter opens ControlListActivity for a tapped activity.
 */
package com.dw.yzh.t_04_mine.control;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlAcListActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener {
    @_ViewInject(R.id.acal_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.acal_rv)
    private GRecyclerView recyclerView;

    /**
     * Holds the loaded activities; its item count is the offset for the next page.
     */
    private ControlAdapter adapter;

    private void loadActivities(final int page) {
        JsonWrapper params = new JsonWrapper();
        // The "count" value is 0 on refresh and the number of items already shown on load-more.
        // For example, it is 20 after one page of 20.
        params.put("count", page);

        HttpTask request = new HttpTask(ApiClient.getUrl("getTravelActivities"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // Posted before the success check, so it runs whether or not the request
                // succeeded.
                postMessage(refreshLayout);
                if (success) {
                    ArrayList<JSONObject> list;
                    // Offset 0 means a refresh, so the list starts empty and replaces all the old
                    // rows.
                    if (page == 0) {
                        list = new ArrayList<JSONObject>();
                    } else {
                        // Copy the current items so the adapter's own list is not changed before
                        // postMessageWithArg receives the new one.
                        list = (ArrayList<JSONObject>) adapter.getItems().clone();
                    }
                    JSONArray activitys = json.getJSONArray("activitys");
                    if(activitys.length() == 0) {
                        // An empty page turns load-more off. Only a pull-to-refresh in onRefresh
                        // turns it back on.
                        refreshLayout.setLoadMoreEnabled(false);
                    } else {
                        for (int i = 0; i < activitys.length(); i++) {
                            list.add(activitys.getJSONObject(i));
                        }
                    }
                    // Passes the whole list, old rows plus the new page, rather than only the new
                    // rows.
                    postMessageWithArg(adapter, list);
                }
            }
        });
        request.execute2();
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadActivities(0);
            refreshLayout.setLoadMoreEnabled(true);
        } else {
            // The next page starts at the current item count, so rows are never requested twice.
            loadActivities(adapter.getItemCount());
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("接送调度");
        getActionBarController().setBackButtonEnabled(true);

        refreshLayout.setOnRefreshListener(this);

        adapter = new ControlAdapter(this);
        recyclerView.setAdapter(adapter);

        // Loads the first page as soon as the screen opens, without waiting for a pull.
        loadActivities(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_control_ac_list;
    }
}
