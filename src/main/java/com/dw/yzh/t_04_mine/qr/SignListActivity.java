/*
 * Shows the paged list of users signed in to the activity whose id and title arrive as Intent
 * extras. Pull to refresh reloads from offset 0 and replaces the list, while loading more asks for
 * items after the current count and appends them. An empty page turns loading more off until the
 * next refresh.
 */
package com.dw.yzh.t_04_mine.qr;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.app.api.BaseActivity2;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignListActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener {

    @_ViewInject(R.id.asl_rc)
    private GRecyclerView           recyclerView;
    @_ViewInject(R.id.asl_refresh_layout)
    private GSwipeRefreshLayout     refreshLayout;
    private SignAdapter        adapter;

    /**
     * count is the offset sent to getSignList. For example, with 20 rows shown, loading more sends
     * 20 and the returned users are appended after the existing 20.
     */
    private void loadSigns(final int count) {
        JsonWrapper parameters = new JsonWrapper();
        parameters.put("id", getIntent().getStringExtra("id"));
        parameters.put("count", count);

        HttpTask task = new HttpTask(ApiClient.getUrl("getSignList"));
        task.setParams(parameters);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean succeed) throws JSONException {
                // Runs before the success check, so failed requests reach it too.
                postMessage(refreshLayout);
                if (succeed) {
                    List<Object> temp = null;
                    if(count == 0){
                        temp = new ArrayList<>();
                    }else{
                        // Appends to a clone of the current items and hands the new list on,
                        // instead of adding to the adapter's list in place.
                        temp = (List<Object>) adapter.getItems().clone();
                    }
                    JSONArray users = json.getJSONArray("users");
                    if(users.length() > 0){
                        for (int i = 0; i < users.length(); i++) {
                            temp.add(users.getJSONObject(i));
                        }
                    }else{
                        // An empty page ends paging, and onRefresh turns it back on.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    postMessageWithArg(adapter, temp);
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            refreshLayout.setLoadMoreEnabled(true);
            loadSigns(0);
        } else {
            loadSigns(adapter.getItemCount());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_list;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent(getIntent().getStringExtra("title"));
        getActionBarController().setBackButtonEnabled(true);

        adapter = new SignAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        loadSigns(0);
    }
}
