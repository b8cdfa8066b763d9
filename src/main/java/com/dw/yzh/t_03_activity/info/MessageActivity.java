/*
 * Guest message board for the activity id in the "id" extra. Messages are loaded page by page from
 * getInfoMessage into a MessageAdapter, with pull-to-refresh and load-more, and new ones are
 * posted to addInfoMessage. The count sent is the number of items already held: 0 reloads from the
 * start, and the adapter size asks for the next page. After a successful post the list reloads
 * from 0 so the new message appears. The input bar is shown only when the "is_apply" extra is
 * true.
 */
package com.dw.yzh.t_03_activity.info;

import android.view.View;
import android.widget.EditText;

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

public class MessageActivity extends BaseActivity2 implements View.OnClickListener, SwipeRefreshEvent.OnRefreshListener {

    @_ViewInject(R.id.aim_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.aim_rv)
    private GRecyclerView recyclerView;
    @_ViewInject(R.id.et_sendmessage)
    private EditText messageInput;

    /**
     * Holds the loaded messages; loadMessages copies its items when appending a page.
     */
    private MessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info_message;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("嘉宾留言");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.btn_send);
        refreshLayout.setOnRefreshListener(this);
        adapter = new MessageAdapter(this);
        recyclerView.setAdapter(adapter);
        // The first load starts at offset 0.
        loadMessages(0);
        // Defaults to false, so the input bar stays hidden unless the extra is set.
        if (getIntent().getBooleanExtra("is_apply", false)) {
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Empty input is ignored; whitespace-only text is still sent.
                if (messageInput.getText().toString().length() > 0) {
                    sendMessage(messageInput.getText().toString());
                    // The box is cleared right away, without waiting for the server's reply.
                    messageInput.setText("");
                }
                break;
        }
    }

    /**
     * count is the offset for the request. A reply for offset 0 replaces the list; any other reply
     * is appended to a copy of the current items.
     */
    private void loadMessages(final int count) {
        JsonWrapper params = new JsonWrapper();
        params.put("aid", getIntent().getStringExtra("id"));
        params.put("count", count);
        HttpTask task = new HttpTask(ApiClient.getUrl("getInfoMessage"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jo, boolean success) throws JSONException {
                // Called for every reply, successful or not, before the list is touched.
                postMessage(refreshLayout);
                if (success) {
                    JSONArray array = jo.getJSONArray("list");
                    // An empty first page turns load-more off and shows the no-message view. View
                    // visibility changes go through getHandler().post.
                    if (array.length() == 0 && count == 0) {
                        refreshLayout.setLoadMoreEnabled(false);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.aim_no_message).setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.aim_no_message).setVisibility(View.GONE);
                            }
                        });
                        // An empty later page means there is nothing more: load-more is turned off
                        // and the current list is kept.
                        if (array.length() == 0) {
                            refreshLayout.setLoadMoreEnabled(false);
                        } else {
                            // A fresh list on reload, otherwise a copy of the current items, and
                            // postMessageWithArg then replaces the adapter data with it.
                            List<Object> list = (count == 0) ? new ArrayList<Object>() : (List) adapter.getItems().clone();
                            // Example: 20 items held, count 20 and 10 returned gives a list of 30.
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

    /**
     * On success the list reloads from the first page; a failed send changes nothing on screen.
     */
    private void sendMessage(String msg) {
        JsonWrapper params = new JsonWrapper();
        params.put("aid", getIntent().getStringExtra("id"));
        params.put("content", msg);
        HttpTask task = new HttpTask(ApiClient.getUrl("addInfoMessage"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jo, boolean success) {
                if (success) {
                    loadMessages(0);
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onRefresh(RefreshState refreshState) {
        if (GSwipeRefreshLayout.isRefresh(refreshState)) {
            loadMessages(0);
            refreshLayout.setLoadMoreEnabled(true);
        } else {
            loadMessages(adapter.getItemCount());
        }
    }
}
