/*
 * Lets the user pick one saved contact from a paged server list and return it to the caller.
 * onRefresh maps a refresh to offset 0 and a load-more to the current item count. loadContacts
 * then builds the new item list and passes it to the adapter. The action-bar confirm button
 * returns the selected contact's JSON as the "data" extra with RESULT_OK.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyContactActivity extends BaseActivity2 implements View.OnClickListener, SwipeRefreshEvent.OnRefreshListener {

    @_ViewInject(R.id.aac_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.aac_rv)
    private GRecyclerView recyclerView;
    private ApplyContactAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_contacts;
    }

    @Override
    protected void initViews() {

        getActionBarController().setTitleContent("添加常用联系人");
        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setRightContent("确定");
        getActionBarController().setRightClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        adapter = new ApplyContactAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.startRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                // registerHolderTypes returns the selected position, with -1 meaning none. It is
                // read twice here, once to check and once to fetch the item.
                if (adapter.registerHolderTypes() != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.getItem(adapter.registerHolderTypes()).toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showMessage("请选择联系人");
                }
                break;
        }
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadContacts(0);
        } else {
            // Load-more sends the item count as the offset, so 20 loaded items request from 20.
            loadContacts(adapter.getItemCount());
        }
    }

    private void loadContacts(final int count) {
        JsonWrapper wrapper = new JsonWrapper();
        wrapper.put("count", count);
        HttpTask task = new HttpTask(ApiClient.getUrl("getApplyContacts"));
        task.setParams(wrapper);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if (success) {

                    // A zero offset means a fresh load, otherwise append to the current items
                    List data;
                    // Only the first page turns load-more back on, since an earlier empty page may
                    // have turned it off.
                    if (count == 0) {
                        data = new ArrayList<>();
                        refreshLayout.setLoadMoreEnabled(true);
                    } else {
                        // A shallow clone leaves the adapter's list untouched until the new one is
                        // passed in. Existing contact objects are shared, so a selected contact
                        // keeps its identity and ApplyContactAdapter.setItems keeps the selection.
                        data = (List) adapter.getItems().clone();
                    }

                    JSONArray contacts = json.getJSONArray("list");
                    if (contacts.length() == 0) {
                        // An empty page turns load-more off and leaves the data unchanged apart
                        // from the copy.
                        refreshLayout.setLoadMoreEnabled(false);
                    } else {
                        for (int i = 0; i < contacts.length(); i++) {
                            data.add(contacts.getJSONObject(i));
                        }
                    }
                    // The new list reaches the adapter through postMessageWithArg. Nothing is
                    // posted when the request fails.
                    postMessageWithArg(adapter, data);
                }
            }
        });
        task.execute2();
    }
}
