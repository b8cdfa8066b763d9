/*
 * Shows a paged list of activity templates of the type given by getType and returns the tapped one
 * to the host activity. loadTemps posts "count" (the number of rows already loaded, 0 for a fresh
 * load) and the type to "getTemps". It then builds either a new list or one extending the current
 * items and passes it with the adapter to postPair. Pull-to-refresh reloads from zero and
 * re-enables load-more; load-more asks from the current item count, and an empty page turns
 * load-more off. A picked item, or one chosen in TempSearchActivity and returned under request
 * code 10001, becomes the host's "data" result before the host finishes.
 */
package com.dw.yzh.t_03_activity.temp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseFragment;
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

public class TempListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {

    @_ViewInject(R.id.at_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.at_rv)
    private GRecyclerView recyclerView;

    private TempAdapter adapter;

    /**
     * Type sent with every request; subclasses override it to ask for another list.
     */
    protected String getType(){
        return "";
    }

    protected void loadTemps(final int count) {
        JsonWrapper params = new JsonWrapper();
        params.put("count", count);
        params.put("type", getType());
        HttpTask request = new HttpTask(ApiClient.getUrl("getTemps"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject response, boolean success) throws JSONException {
                // Runs before the success check, so it happens for failed responses as well.
                postData(refreshLayout);
                if (success) {
                    List<Object> items = null;
                    // Example: with 20 rows shown, load-more sends count 20 and gets 10 back,
                    // giving 30 rows; count 0 instead starts over from an empty list.
                    if (count == 0) {
                        items = new ArrayList<Object>();
                    } else
                        items = (List<Object>) adapter.getItems().clone();
                    JSONArray list = response.getJSONArray("list");
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            items.add(list.getJSONObject(i));
                        }
                    } else {
                        // Stays off until a pull-to-refresh re-enables it in onRefresh.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    // Reached even when the page was empty, so a fresh load with no results clears
                    // the list.
                    postPair(adapter, items);
                }
            }
        });
        request.execute2();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.frame_temp;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position) {
        // toString of the JSONObject gives its JSON text, which the host receives under "data".
        String temp = adapter.getItem(position).toString();
        final Intent intent = new Intent();
        intent.putExtra("data", temp);
        ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
        ((Activity) getContext()).finish();
    }

    @Override
    protected void bindViews(View view) {
        setClickListeners(this, new int[]{});
        adapter = new TempAdapter(getContext());
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        loadTemps(0);
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            refreshLayout.setLoadMoreEnabled(true);
            loadTemps(0);
        } else {
            loadTemps(adapter.getItemCount());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 matches the request started from the search click, so the search screen's result
        // is passed up unchanged.
        if (resultCode == Activity.RESULT_OK && 10001 == requestCode) {
            ((Activity) getContext()).setResult(Activity.RESULT_OK, data);
            ((Activity) getContext()).finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at_search:
                startActivityForResult(new Intent(getContext(), TempSearchActivity.class), 10001);
                break;
            default:
                break;
        }
    }
}
