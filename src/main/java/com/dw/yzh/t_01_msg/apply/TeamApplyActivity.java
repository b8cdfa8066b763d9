/*
 * Lists team applications with pull-to-refresh and load-more paging. loadApplies sends an offset
 * as "count". An offset of 0 replaces the adapter content. A nonzero offset appends the returned
 * page to a copy of the current items, and an empty page turns load-more off until the next
 * refresh. Rows open ApplyInfoActivity with request code 1001, and its result changes the matching
 * row's state in place.
 */
package com.dw.yzh.t_01_msg.apply;

import android.content.Intent;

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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamApplyActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener{
    @_ViewInject(R.id.asc_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.asc_rc)
    private GRecyclerView recyclerView;

    private TeamApplyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_team;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("新的申请");
        getActionBarController().setBackButtonEnabled(true);

        adapter = new TeamApplyAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        loadApplies(0);
    }

    /**
     * Count is the number of rows already loaded. For example, with 20 rows shown, load-more asks
     * for count 20 and appends the reply after those 20.
     */
    private void loadApplies(final int count){
        JsonWrapper para = new JsonWrapper();
        para.put("count", count);
        HttpTask task = new HttpTask(ApiClient.getUrl("getTeamApplyList"));
        task.setParams(para);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject response, boolean succeed) throws JSONException {
                // Posted before the success check, so the refresh layout is notified on failed
                // requests too.
                postMessage(refreshLayout);
                if(succeed) {
                    JSONArray array = response.getJSONArray("list");
                    if (count == 0) {
                        postMessageWithArg(adapter, array);
                    } else {
                        if (0 == array.length()) {
                            refreshLayout.setLoadMoreEnabled(false);
                        } else {
                            // Appends to a copy rather than the adapter's live list; the combined
                            // list is then handed over through postMessageWithArg.
                            List<JSONObject> list = (List<JSONObject>)adapter.getItems().clone();
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getJSONObject(i));
                            }
                            postMessageWithArg(adapter, list);
                        }
                    }
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onRefresh(RefreshState state) {
        // A full refresh restarts at offset 0 and turns load-more back on, in case an earlier
        // empty page disabled it.
        if(GSwipeRefreshLayout.isRefresh(state)){
            loadApplies(0);
            refreshLayout.setLoadMoreEnabled(true);
        } else {
            // Load-more uses the current item count as the offset.
            loadApplies(adapter.getItemCount());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code TeamApplyAdapter uses to open the detail screen. Data is read
        // only on RESULT_OK, which ApplyInfoActivity sets together with an intent.
        if(requestCode == 1001){
            if(resultCode == RESULT_OK){
                String id = data.getStringExtra("id");
                String state = data.getStringExtra("state");
                adapter.updateState(id, state);
                // updateState only changes the JSON object, so the views must be redrawn to show
                // the new state.
                adapter.notifyDataSetChanged();
            }
        }
    }

}
