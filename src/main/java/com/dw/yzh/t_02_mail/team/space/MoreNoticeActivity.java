/*
 * Shows a paged, pull-to-refresh list of recruitment notices fetched from the getMoreNotice
 * endpoint. The intent's "type" extra filters the request, and an empty page disables load-more
 * until the next pull refresh. Rows are drawn by MoreAdapter in recruitment mode.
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

public class MoreNoticeActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener{

    @_ViewInject(R.id.fa_refresh_l)
    protected GSwipeRefreshLayout refreshLayout;

    @_ViewInject(R.id.fa_rv)
    protected GRecyclerView recyclerView;
    /**
     * Built with 招募信息 so that each row shows job text instead of project text.
     */
    protected MoreAdapter adapter;

    @Override
    protected void initViews() {
        // The title is fixed, and the intent's "type" only filters the request.
        getActionBarController().setTitleContent("招募信息");
        getActionBarController().setBackButtonEnabled(true);

        refreshLayout.setOnRefreshListener(this);

        adapter = new MoreAdapter(this, "招募信息");
        recyclerView.setAdapter(adapter);

        loadNotices(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    private void loadNotices(final int count){
        JsonWrapper jsonWrapper = new JsonWrapper();
        // The type may be null when the caller matched no suffix, and it is passed through to the
        // request as is.
        jsonWrapper.put("type", getIntent().getStringExtra("type"));
        // "count" is the offset: 0 replaces the list, and a positive value appends to it.
        jsonWrapper.put("count", count);
        HttpTask httpTask = new HttpTask(ApiClient.getUrl("getMoreNotice"));
        httpTask.setParams(jsonWrapper);
        httpTask.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSuccess)
                    throws JSONException {
                // Runs before the success check, so it applies to failed requests too.
                postMessage(refreshLayout);
                if (isSuccess) {
                    // The notice endpoint returns its rows under "jobs", whereas the team endpoint
                    // uses "list".
                    JSONArray listJA = json.getJSONArray("jobs");

                    if(count==0){
                        postMessageWithArg(adapter, listJA);
                    }else{
                        // An empty page switches load-more off until a pull refresh turns it back
                        // on.
                        if(listJA.length()==0){
                            refreshLayout.setLoadMoreEnabled(false);
                        }else{
                            // The page is appended to a clone of the shown items, and the result
                            // is posted, keeping the earlier rows.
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
            loadNotices(0);
            refreshLayout.setLoadMoreEnabled(true);
        }else{
            // The shown row count becomes the next offset, e.g. 15 rows requests count=15.
            loadNotices(adapter.getItemCount());
        }
    }
}
