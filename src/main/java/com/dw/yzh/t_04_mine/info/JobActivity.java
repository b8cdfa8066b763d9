/*
 * Single-level picker that fetches the "identitys" list from the getJob endpoint and shows it
 * through ValueIntrChooseAdapter. On a tap it finishes with that item's "value" string as the
 * "data" extra in an OK result. There is no drill-down, load-more is turned off, and the list is
 * requested once, in initViews.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JobActivity extends BaseActivity2 implements OnItemClickListener {
    @_ViewInject(R.id.aj_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.aj_rc)
    private GRecyclerView recyclerView;
    private ValueIntrChooseAdapter adapter;

    private void loadJobs() {
        HttpTask task = new HttpTask(ApiClient.getUrl("getJob"));
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jObj, boolean isSuccess) throws JSONException {
                if (isSuccess) {
                    // On failure nothing is posted, so the list stays empty and there is no retry.
                    postMessageWithArg(adapter, jObj.getJSONArray("identitys"));
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vHolder, View view, int position) {
        try {
            // A missing "value" key throws here. The catch only logs, so the activity stays open
            // with no result set.
            JSONObject obj = (JSONObject) adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("data", obj.getString("value"));
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("身份");
        getActionBarController().setBackButtonEnabled(true);
        refreshLayout.setLoadMoreEnabled(false);
        adapter = new ValueIntrChooseAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // The request starts after the adapter is set, because its callback posts straight to the
        // adapter.
        loadJobs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_job;
    }
}
