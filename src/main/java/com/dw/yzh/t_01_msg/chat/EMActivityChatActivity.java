/*
 * Shows a paged list of messages for one activity, chosen by the "aid" intent extra, in a
 * pull-to-refresh list. initViews builds the adapter and requests the first page. onRefresh asks
 * for offset zero on pull-down or for the next page on load-more. loadMessages sends the request
 * and merges the "msgs" array into the list. The page title and the empty view are set from the
 * response.
 */
package com.dw.yzh.t_01_msg.chat;

import android.view.View;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMActivityChatActivity extends BaseActivity2
        implements SwipeRefreshEvent.OnRefreshListener {
    @_ViewInject(R.id.asc_rc)
    private GRecyclerView recyclerView;

    @_ViewInject(R.id.asc_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    @_ViewInject(R.id.asc_null)
    private View emptyView;

    private MessageSystemAdapter adapter;

    /**
     * start is the offset sent as "count": 0 rebuilds the list and any other value appends to it.
     * For example, with 20 items shown, load-more sends count=20 and the reply is added after item
     * 19.
     */
    private void loadMessages(final int start) {
        JsonWrapper params = new JsonWrapper();
        params.put("count", start);
        params.put("aid", getIntent().getStringExtra("aid"));

        HttpTask task = new HttpTask(ApiClient.getUrl("getActivityMsg"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean isSucceed) throws JSONException {
                postMessage(refreshLayout);
                if (isSucceed) {
                    // The empty view is hidden only when it is showing, so later successful loads
                    // post nothing here.
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setVisibility(View.GONE);
                            }
                        });
                    }
                    List<JSONObject> items;
                    if (start == 0) {
                        items = new ArrayList<>();
                    } else {
                        // Appends to a clone of the current items rather than to the adapter's own
                        // list, then hands the whole list over in postMessageWithArg.
                        items = (List<JSONObject>) adapter.getItems().clone();
                    }
                    JSONArray array = jsonObject.getJSONArray("msgs");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            items.add(array.getJSONObject(i));
                        }
                    } else {
                        // An empty page switches load-more off until a pull-down refresh turns it
                        // back on in onRefresh.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    postMessageWithArg(adapter, items);

                    // The title is read from the response's "activity" object. A reply without
                    // that object throws JSONException after the items have already been posted.
                    final String title = jsonObject.getJSONObject("activity").getString("title");

                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getActionBarController().setTitleContent(title);
                        }
                    });
                } else {

                    // On failure the empty view is shown and the current list is left as it was.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onRefresh(RefreshState state) {
        // A full refresh first re-enables load-more, because an earlier empty page may have
        // switched it off.
        if (GSwipeRefreshLayout.isRefresh(state)) {
            refreshLayout.setLoadMoreEnabled(true);
            loadMessages(0);
        } else {
            loadMessages(adapter.getItemCount());
        }
    }

    @Override
    protected void initViews() {
        // The title starts empty and is filled in by the first successful response.
        getActionBarController().setTitleContent("");
        getActionBarController().setBackButtonEnabled(true);

        adapter = new MessageSystemAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        loadMessages(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_chat;
    }
}
