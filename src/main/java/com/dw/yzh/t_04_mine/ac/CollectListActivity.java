/*
 * Lists the collectors of the item whose id comes from the "id" intent extra, using the
 * "getCollectList" endpoint. initViews wires the adapter, item clicks and the refresh listener,
 * then loads from count 0. onRefresh reloads from 0 or continues from the adapter's item count.
 * Unlike the applicant list, a fresh list starts empty and holds only the "collects" entries.
 */
package com.dw.yzh.t_04_mine.ac;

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
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent.OnRefreshListener;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表
 */
public class CollectListActivity extends BaseActivity2 implements OnRefreshListener, OnItemClickListener {

    @_ViewInject(R.id.agm_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.agm_rv)
    private GRecyclerView recyclerView;

    protected CollectAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("收藏列表");
        getActionBarController().setBackButtonEnabled(true);

        //初始化RecyclerView
        adapter = new CollectAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        //设置刷新监听
        refreshLayout.setOnRefreshListener(this);
        //加载收藏列表
        loadCollects(0);

        // Load-more starts disabled, and the code here only ever turns it off.
        refreshLayout.setLoadMoreEnabled(false);

    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // A missing "userid" throws; the exception is printed and no screen opens.
        JSONObject jsonObject = (JSONObject) adapter.getItem(position);
        try {
            Intent intent = new Intent(this,UserInfoActivity.class);
            intent.putExtra("userid",jsonObject.getString("userid"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新和加载监听
     */
    @Override
    public void onRefresh(final RefreshState refreshState) {

        // A refresh reloads from count 0. Otherwise the value of adapter.getItemCount() is sent as the count.
        if (GSwipeRefreshLayout.isRefresh(refreshState))
            loadCollects(0);
        else
            loadCollects(adapter.getItemCount());

    }

    /**
     * 加载收藏列表
     */
    private void loadCollects(final int count) {
        JsonWrapper wrapper = new JsonWrapper();
        wrapper.put("id", getIntent().getStringExtra("id"));
        // Because only collect rows are stored, the load-more count equals the number of rows.
        // Example: 20 rows sends 20.
        wrapper.put("count", count);

        HttpTask task = new HttpTask(ApiClient.getUrl("getCollectList"));
        task.setParams(wrapper);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jsonObject, boolean success) throws JSONException {
                // Runs before the success check, so the indicator stops on failed requests too.
                postMessage(refreshLayout);//结束刷新和加载
                if (success) {
                    //设置adapter数据
                    List<JSONObject> datas;
                    // A fresh load starts an empty list; load-more clones the current items so the
                    // adapter's list is not changed while it is built.
                    if (count == 0) {
                        datas = new ArrayList<>();
                    } else
                        datas = (List<JSONObject>) adapter.getItems().clone();
                    // A response without "collects" throws JSONException here, before
                    // postMessageWithArg runs.
                    JSONArray array = jsonObject.getJSONArray("collects");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                    } else {
                        // An empty page stops further load-more requests.
                        refreshLayout.setLoadMoreEnabled(false);
                    }

                    postMessageWithArg(adapter, datas);

                }
            }
        });
        task.execute2();
    }
}
