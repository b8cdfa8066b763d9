/*
 * Shows a paged, pull-to-refresh list of teams of the category given by the intent's "type" extra,
 * fetched from the getMoreTeam endpoint. A pull refresh reloads from offset 0 and replaces the
 * list. A load-more request sends the current row count as the offset and appends the returned
 * page. An empty page disables load-more until the next pull refresh.
 */
package com.dw.yzh.t_02_mail.team.space;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener{

    @_ViewInject(R.id.fa_refresh_l)
    protected GSwipeRefreshLayout refreshLayout;

    @_ViewInject(R.id.fa_rv)
    protected GRecyclerView recyclerView;
    /**
     * Created with an empty teamType, so MoreAdapter always shows the project text rather than the
     * recruitment text.
     */
    protected MoreAdapter adapter;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent(getIntent().getStringExtra("type"));
        getActionBarController().setBackButtonEnabled(true);

        refreshLayout.setOnRefreshListener(this);

        adapter = new MoreAdapter(this, "");
        recyclerView.setAdapter(adapter);

        // The initial load uses offset 0, so its result replaces the adapter contents rather than
        // appending.
        loadTeams(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    private void loadTeams(final int count){
        JsonWrapper jsonWrapper = new JsonWrapper();
        jsonWrapper.put("type", getIntent().getStringExtra("type"));
        // "count" acts as the offset: 0 for a fresh load, or the number of rows already shown.
        jsonWrapper.put("count", count);
        HttpTask httpTask = new HttpTask(ApiClient.getUrl("getMoreTeam"));
        httpTask.setParams(jsonWrapper);
        httpTask.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSuccess)
                    throws JSONException {
                // Called before the success check, so it runs on failed requests as well.
                postMessage(refreshLayout);
                if (isSuccess) {
                    JSONArray listJA = json.getJSONArray("list");

                    // A fresh load posts the raw JSONArray, while a load-more posts a List, so the
                    // adapter receives either form.
                    if(count==0){
                        postMessageWithArg(adapter, listJA);
                    }else{
                        // An empty page means no more data, and load-more stays off until
                        // onRefresh re-enables it.
                        if(listJA.length()==0){
                            refreshLayout.setLoadMoreEnabled(false);
                        }else{
                            // The new page is added to a clone of the current items, and the
                            // combined list is then posted, so earlier rows are kept.
                            List<JSONObject> listO = (List<JSONObject>) adapter.getItems().clone();
                            for (int i = 0; i < listJA.length(); i++)
                                listO.add(listJA.getJSONObject(i));

                            postMessageWithArg(adapter, listO);
                        }
                    }
                }
            }
        });
        httpTask.execute2();
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadTeams(0);
            // Re-enabled here because an earlier empty page may have switched load-more off.
            refreshLayout.setLoadMoreEnabled(true);
        }else{
            // With 20 rows shown, this requests count=20, and the result is appended after them.
            loadTeams(adapter.getItemCount());
        }
    }
}
