/*
 * Shows incoming friend applications under a fixed header row, loading pages from the
 * getFriendsApply endpoint and handing rebuilt item lists to the adapter. initViews sets up the
 * action bar and adapter, adds the header placeholder and requests the first page. onRefresh
 * either reloads from offset zero or appends a page whose offset is the current row count minus
 * the header. onActivityResult marks a user as waiting after the apply screen, started by the
 * adapter with request code 1001, returns OK. Index 0 of the adapter is always the header object,
 * and each list built here starts with one.
 */
package com.dw.yzh.t_02_mail.add;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.search.UserSearchActivity;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener {

    @_ViewInject(R.id.aaf_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.aaf_rv)
    private GRecyclerView recyclerView;

    /**
     * Holds the header placeholder at index 0, then one JSONObject per application; the lists
     * built in loadApplies reach it through postMessageWithArg.
     */
    private AddFriendsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friends;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("新增好友");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent(R.mipmap.mail_banner_add);
        // The right-hand action bar button opens the user search screen.
        getActionBarController().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserSearchActivity.class);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(this);

        adapter = new AddFriendsAdapter(this);
        recyclerView.setAdapter(adapter);

        // header item
        adapter.addItem(new Object());

        // An offset of 0 makes the reply replace the adapter's rows instead of appending to them.
        loadApplies(0);
    }

    @Override
    public void onRefresh(RefreshState state) {
        // Load-more passes the number of application rows already shown: with the header and 20
        // rows, getItemCount is 21, so the offset is 20. A pull-down reloads from 0 and turns
        // load-more back on, since an empty page may have turned it off.
        if (GSwipeRefreshLayout.isLoadMore(state))
            loadApplies(adapter.getItemCount() - 1);
        else {
            loadApplies(0);
            refreshLayout.setLoadMoreEnabled(true);
        }
    }

    /**
     * Sends the offset as "count". For 0, the result becomes a new list with a fresh header;
     * otherwise the new rows go after the ones already held.
     */
    private void loadApplies(final int count) {
        JsonWrapper params = new JsonWrapper();
        params.put("count", count);

        HttpTask task = new HttpTask(ApiClient.getUrl("getFriendsApply"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) throws JSONException {
                // Runs before the success check, so it happens for failed requests as well.
                postMessage(refreshLayout);
                if (!success) return;

                if (count == 0) {
                    List list = new ArrayList();
                    // A new placeholder keeps the header at index 0 in the replacement list.
                    list.add(new Object());

                    JSONArray jsonArray = result.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++)
                        list.add(jsonArray.getJSONObject(i));

                    postMessageWithArg(adapter, list);
                } else {
                    // Starts from clone() of the current items, so the header and the rows already
                    // shown stay in front of the new page.
                    List list = (List) adapter.getItems().clone();

                    JSONArray jsonArray = result.getJSONArray("list");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++)
                            list.add(jsonArray.getJSONObject(i));

                        postMessageWithArg(adapter, list);
                    } else {
                        // An empty page ends paging; load-more stays off until a pull-down refresh
                        // enables it again.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                }
            }
        });
        task.execute2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code the adapter's 添加 button uses for FriendApplyActivity. The
        // returned user_id has its row state set to 等待接受 in the stored JSON, so the next bind
        // shows that text with no click action.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String userId = data.getStringExtra("user_id");
            adapter.updateState(userId, "等待接受");
            postMessage(adapter);
        }
    }
}
