/*
 * Lists a group's members in pages fetched from getGroupMembers and opens a member's profile on
 * tap. loadMembers takes an offset: 0 replaces the list, and a larger value appends to a clone of
 * the items already shown. An empty page turns off load-more until the next pull-to-refresh.
 * isHeaderHidden is a hook: when a subclass returns false, the first member of the first page is
 * skipped, and later offsets add one to make up for it.
 */
package com.dw.yzh.t_01_msg.chat.group;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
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
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity2 implements
        SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {

    /**
     * Protected so subclasses such as AtActivity can read the tapped item.
     */
    protected MemberAdapter adapter;
    @_ViewInject(R.id.agm_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.agm_rv)
    private GRecyclerView memberList;

    /**
     * count is the number of members already fetched and is sent as the paging offset. The swipe
     * state is reset on every reply, whether or not it succeeded.
     */
    private void loadMembers(final int count) {
        JsonWrapper params = new JsonWrapper();
        params.put("group", getIntent().getStringExtra("id"));
        params.put("count", count);

        HttpTask task = new HttpTask(ApiClient.getUrl("getGroupMembers"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                postSwipeMessage(refreshLayout);
                if (success) {
                    List list;
                    if (count == 0) {
                        list = new ArrayList();
                    } else {
                        list = (List) adapter.getItems().clone();
                    }

                    JSONArray array = json.getJSONArray("members");
                    if (array.length() > 0) {
                        int i = 0;
                        // Index 0 is dropped only when the list is empty and the header is shown.
                        if (list.size() == 0 && !isHeaderHidden()) {
                            i = 1;
                        }

                        for (; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                    } else {
                        // An empty page marks the end of the list.
                        refreshLayout.setLoadMoreEnabled(false);
                    }

                    postMessageWithArg(adapter, list);
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // The cast expects a member JSON; a member without "userid" is logged and nothing opens.
        JSONObject json = (JSONObject) adapter.getItem(position);
        try {
            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("userid", json.getString("userid"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadMembers(0);
            // A refresh restarts paging, so load-more is turned back on.
            refreshLayout.setLoadMoreEnabled(true);

        } else {
            // Example: with the header shown and 20 items listed, the member skipped on the first
            // page makes the next offset 21; with the header hidden it stays 20.
            if (!isHeaderHidden() && adapter.getItemCount() > 0) {
                loadMembers(adapter.getItemCount() + 1);
            } else {
                loadMembers(adapter.getItemCount());
            }
        }
    }

    protected boolean isHeaderHidden() {
        // By default the header is hidden, so no member is skipped.
        return true;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("群成员");
        getActionBarController().setBackButtonEnabled(true);

        adapter = new MemberAdapter(this);
        adapter.setHostName("群主");
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(this);

        loadMembers(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member;
    }
}
