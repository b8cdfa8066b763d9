/*
 * Shows the control records of one type for the activity whose "id" is in the host activity's
 * intent. Subclasses pick the type by overriding getControlType. bindViews builds the adapter for
 * that type and starts the first load. Each pull-to-refresh repeats the "getControlsByType"
 * request and posts the whole returned list to the adapter.
 */
package com.dw.yzh.t_04_mine.control;

import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypedControlFragment extends BaseFragment implements SwipeRefreshEvent.OnRefreshListener {
    @_ViewInject(R.id.fa_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.fa_rv)
    private GRecyclerView recyclerView;

    private Tab01Adapter adapter;

    /**
     * Needs the host activity's intent to hold "id", which ControlAdapter puts there.
     */
    private void loadControls() {
        JsonWrapper params = new JsonWrapper();
        params.put("aid", getActivityIntent().getStringExtra("id"));
        params.put("type", getControlType());

        HttpTask request = new HttpTask(ApiClient.getUrl("getControlsByType"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // Posted before the success check, so it runs whether or not the request
                // succeeded.
                postData(refreshLayout);
                if (success) {
                    JSONArray controls = json.getJSONArray("list");
                    // The full array is posted on each load. There is no paging.
                    postPair(adapter, controls);
                }
            }
        });
        request.execute2();
    }

    /**
     * The base class returns "guest" and is also used directly as the guest page.
     */
    protected String getControlType() {
        return "guest";
    }

    @Override
    protected void bindViews(View rootView) {
        // The type is fixed when the adapter is built, so the rows use the layout for this type.
        adapter = new Tab01Adapter(getContext(), getControlType());
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);

        loadControls();
    }

    @Override
    public void onRefresh(RefreshState state) {
        // Only a refresh reloads. A load-more gesture is ignored.
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadControls();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_control_01;
    }
}
