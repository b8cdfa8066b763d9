/*
 * Shows a paged, pull-to-refresh list of the user's tasks fetched from the getMyTask endpoint, and
 * leaves the row adapter and the task type sent as "id" to each subclass. bindViews creates the
 * adapter, wires click and refresh listeners, then loads from count 0. A pull refresh reloads from
 * 0 and turns load-more back on. A load-more request sends the current item count and appends the
 * returned page to a copy of the adapter's items. Tapping a row opens TaskInfoActivity with that
 * row's JSON.
 */
package com.dw.yzh.t_04_mine.task;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseFragment;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskListFragment extends BaseFragment implements SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {
    @_ViewInject(value = R.id.ft_rv) private GRecyclerView recyclerView;
    @_ViewInject(value = R.id.ft_refresh_l) private GSwipeRefreshLayout refreshLayout;

    /**
     * Created in bindViews; loadTasks, onRefresh and onItemClick all read it, so none of them may
     * run before bindViews.
     */
    private RecyclerAdapterBase adapter;

    /**
     * Called once from bindViews; its items must be JSONObjects, because onItemClick and the
     * append path treat them that way.
     */
    protected abstract RecyclerAdapterBase createAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.frame_task_base;
    }

    // count 0 reloads the list, any other value appends the next page
    private void loadTasks(final int count) {
        // The server receives "count" as the offset, which comes from onRefresh: with 20 rows
        // loaded, a load-more sends count 20.
        JsonWrapper params = new JsonWrapper();
        params.put("id",getTaskType());
        params.put("count",count);
        HttpTask request = new HttpTask(ApiClient.getUrl("getMyTask"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // Runs before the success check, so the refresh layout is handed on whether or not
                // the request succeeded.
                postData(refreshLayout);
                if(success){
                    JSONArray array = json.getJSONArray("list");
                    if(count == 0){
                        postPair(adapter, array);
                    }else{
                        if(array.length() > 0){
                            // Builds the new list from a clone, so the adapter's own list is not
                            // changed in place. For example, 20 existing items plus 10 returned
                            // gives a 30-item list that is passed to postPair.
                            List<Object> list = (List<Object>) adapter.getItems().clone();
                            for(int i=0; i<array.length(); i++){
                                list.add(array.getJSONObject(i));
                            }
                            postPair(adapter, list);
                        }else{
                            // An empty page while appending means there is nothing more to load;
                            // load-more stays off until a pull refresh enables it again.
                            refreshLayout.setLoadMoreEnabled(false);
                        }
                    }
                    // Shows the empty-state view only when the page came back empty and the
                    // adapter holds no rows. An empty load-more page after existing rows therefore
                    // hides it.
                    if(array.length()==0 && adapter.getItemCount()==0){
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById2(R.id.amp_no_paper).setVisibility(View.VISIBLE);
                            }
                        });
                    }else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById2(R.id.amp_no_paper).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
        request.execute2();
    }

    @Override
    protected void bindViews(View mRootView) {
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        loadTasks(0);
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadTasks(0);
            refreshLayout.setLoadMoreEnabled(true);
        }else {
            // Any state other than a pull refresh is treated as load-more, with the current row
            // count as the offset.
            loadTasks(adapter.getItemCount());
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int pos) {
        // If the item has no "id", getString throws, the exception is printed, and no screen
        // opens.
        JSONObject object = (JSONObject) adapter.getItem(pos);
        try{
            String id = object.getString("id");
            String info = object.toString();
            Intent intent = new Intent(getContext(), TaskInfoActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("info",info);
            this.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The default type 1 is used by UnTaskFragment; EndTaskFragment overrides it with 2.
     */
    protected int getTaskType() {
        return 1;
    }
}
