/*
 * Shows the system message list with pull-to-refresh paging and marks the matching chat
 * conversation as read when the page opens. loadMessages requests "getSystemMsg" with the offset
 * as "count" and merges the "msgs" array. onRefresh chooses offset 0 or the current item count.
 * Unlike the activity message page, there is no empty view and no title taken from the response.
 */
package com.dw.yzh.t_01_msg.chat;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.notify.config.NotifyConfig;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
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

/**
 * 系统消息页面
 */
public class EMSystemChatActivity extends BaseActivity2
        implements SwipeRefreshEvent.OnRefreshListener {
    @_ViewInject(R.id.asc_rc)
    private GRecyclerView recyclerView;

    @_ViewInject(R.id.asc_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    private MessageSystemAdapter adapter;

    /**
     * A start of 0 begins a new list; any other value extends a clone of the adapter's items. For
     * example, with 15 items shown, load-more sends count=15 and the new items follow them. A
     * failed request leaves the list unchanged.
     */
    private void loadMessages(final int start) {
        JsonWrapper params = new JsonWrapper();
        params.put("count", start);

        HttpTask task = new HttpTask(ApiClient.getUrl("getSystemMsg"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean isSucceed) throws JSONException {
                postMessage(refreshLayout);
                if (isSucceed) {
                    List<JSONObject> items;
                    if (start == 0) {
                        items = new ArrayList<>();
                    } else {
                        items = (List<JSONObject>) adapter.getItems().clone();
                    }
                    JSONArray array = jsonObject.getJSONArray("msgs");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            items.add(array.getJSONObject(i));
                        }
                    } else {
                        // When no more items come back, load-more stays off until a pull-down
                        // refresh enables it again.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    postMessageWithArg(adapter, items);
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            refreshLayout.setLoadMoreEnabled(true);
            loadMessages(0);
        } else {
            loadMessages(adapter.getItemCount());
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("系统消息");
        getActionBarController().setBackButtonEnabled(true);

        adapter = new MessageSystemAdapter(this);
        // Turns off the adapter's jump behavior for this page.
        adapter.setJumpEnabled(false);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        loadMessages(0);

        // Passing true creates the conversation when it is absent, so the calls below have an
        // object to act on even before any system message has arrived.
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("2", EMConversation.EMConversationType.Chat, true);

        // Opening the page clears the shown notifications and marks every message in this
        // conversation as read.
        NotifyConfig.getInstance().getNotifier().resetNotifications();
        conversation.markAllMessagesAsRead();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_chat;
    }
}
