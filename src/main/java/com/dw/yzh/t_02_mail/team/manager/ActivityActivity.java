/*
 * Lists a team's published activities in a swipe-refresh recycler view, using ActivityAdapter to
 * draw them. loadActivities asks "getTeamActivity" with the id and type extras, builds a new item
 * list or extends a copy of the current one, posts it to the adapter and shows the empty view when
 * the list has no items. Tapping an item opens InfoActivity with the item's JSON; when that
 * returns RESULT_OK with type "del", the tapped item is removed. The empty-state button broadcasts
 * a tab change and finishes, and onDestroy stops the adapter's banner loop.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;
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

public class ActivityActivity extends BaseActivity2
        implements View.OnClickListener, SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {
    @_ViewInject(R.id.as_rc)
    private GRecyclerView recyclerView;
    @_ViewInject(R.id.as_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.asa_null_l)
    private View emptyView;

    /**
     * Created in initViews, so every method that reads it expects initViews to have run first.
     */
    private ActivityAdapter adapter;
    /**
     * Position of the last tapped item, -1 until a tap; onActivityResult removes the item at this
     * position.
     */
    private int clickedPosition = -1;

    /**
     * page only decides whether the result starts a fresh list (0) or extends a copy of the
     * current items (any other value).
     */
    protected void loadActivities(final int page) {
        JsonWrapper jw = new JsonWrapper();
        jw.put("id", getIntent().getStringExtra("id"));
        jw.put("type", getIntent().getStringExtra("type"));

        HttpTask task = new HttpTask(ApiClient.getUrl("getTeamActivity"));
        task.setParams(jw);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean ok) throws JSONException {
                // Posted before ok is checked, so it also happens for failed responses.
                postMessage(refreshLayout);
                if (ok) {
                    // Works on a clone so the adapter's current list is not changed before
                    // postMessageWithArg hands over the new one.
                    List<JSONObject> items = page == 0 ? new ArrayList<JSONObject>() : (List) adapter.getItems().clone();
                    // A response with an empty "activitys" array turns load-more off, and the list
                    // keeps only the copied items.
                    JSONArray array = result.getJSONArray("activitys");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++)
                            items.add(array.getJSONObject(i));
                    } else {
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    final List<JSONObject> itemList = items;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Visibility follows the merged list, so a later page that comes back
                            // empty leaves the view hidden while earlier items remain.
                            if (itemList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // The adapter receives the new list only through this posted message, after
                    // the empty view task was posted.
                    postMessageWithArg(adapter, items);
                }
            }
        });
        task.execute2();
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // The item is passed as its JSON string under "data"; request code 1001 is the one
        // onActivityResult checks.
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra("data", adapter.getItem(position).toString());
        startActivityForResult(intent, 1001);
        clickedPosition = position;
    }

    @Override
    public void onRefresh(RefreshState direction) {
        if (GSwipeRefreshLayout.isLoadMore(direction)) {
            // The current item count serves as the page value: with 10 items loaded it is 10,
            // which is non-zero, so new results are appended to a copy of the list.
            loadActivities(adapter.getItemCount());
        }
    }

    /**
     * Load-more starts off, and the first request uses page 0 so it builds a new list.
     */
    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("发布的活动");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.fa_null_btn);
        adapter = new ActivityAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is off before the first request; loadActivities only ever turns it off again.
        refreshLayout.setLoadMoreEnabled(false);
        loadActivities(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_studio_ac;
    }

    /**
     * Both the request code 1001 and RESULT_OK must match, and only a "type" extra of "del"
     * removes the item recorded in clickedPosition.
     */
    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (arg1 == RESULT_OK && arg0 == 1001) {
            if (arg2 != null && "del".equals(arg2.getStringExtra("type"))) {
                adapter.removeItem(clickedPosition);
                postMessage(adapter);
            }
        }
    }

    /**
     * Stopping the adapter ends its banner loop thread, which would otherwise keep running after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.stop();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.fa_null_btn:
                // Asks for tab "tab3" through the "changeTab" broadcast action, then returns
                // RESULT_OK and closes this screen.
                Intent intent = new Intent(BroadcastActions.getAction("changeTab"));
                intent.putExtra("tab", "tab3");
                sendBroadcast(intent);
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }

    }

}
