/*
 * Shows the user's trips in a pull-to-refresh list through TravelAdapter. Subclasses change the
 * endpoint and the request parameters through getApiName and buildParams. initViews binds the
 * adapter and loads once, and each pull refresh reloads the whole list. There is no paging: each
 * response replaces the adapter's contents, and an empty response shows the no-travel view.
 */
package com.dw.yzh.t_04_mine.travel;

import android.view.View;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelListActivity extends BaseActivity2 implements SwipeRefreshEvent.OnRefreshListener {
    @_ViewInject(R.id.atl_refresh_layout) private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.atl_rv) private GRecyclerView recyclerView;

    private TravelAdapter adapter;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("出行管家");
        getActionBarController().setBackButtonEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        adapter = new TravelAdapter(this);
        recyclerView.setAdapter(adapter);

        loadTravels();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_travel_list;
    }

    @Override
    public void onRefresh(RefreshState refreshState) {
        // Only a pull refresh triggers a load; every other refresh state is ignored.
        if(GSwipeRefreshLayout.isRefresh(refreshState)){
            loadTravels();
        }
    }

    private void loadTravels() {
        HttpTask request = new HttpTask(getApiName());
        request.setParams(buildParams());
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // Called before the success check, so the refresh layout is handed on even when
                // the request fails.
                postMessage(refreshLayout);
                if(success){
                    // A new list is built on every load. Even an empty result is posted to the
                    // adapter, which clears rows from the previous load.
                    ArrayList<Object> list = new ArrayList<>();
                    JSONArray array = json.getJSONArray("list");
                    // An empty array shows the no-travel view, and any rows hide it; both changes
                    // go through getHandler.
                    if(array.length()==0){
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.atl_no_travel).setVisibility(View.VISIBLE);
                            }
                        });
                    }else{
                        for(int i=0; i<array.length(); i++){
                            list.add(array.getJSONObject(i));
                        }
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.atl_no_travel).setVisibility(View.GONE);
                            }
                        });
                    }
                    postMessageWithArg(adapter,list);
                }
            }
        });
        request.execute2();
    }

    /**
     * The base list sends no parameters; AcTravelListActivity adds "aid".
     */
    protected JsonWrapper buildParams(){
        JsonWrapper params = new JsonWrapper();
        return params;
    }

    /**
     * The default endpoint is getTravels, which subclasses can replace.
     */
    protected String getApiName() {
        return ApiClient.getUrl("getTravels");
    }
}
