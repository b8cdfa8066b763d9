/*
 * Two-level department picker that returns the chosen department's name to its caller. It starts
 * with the top-level list, and tapping an entry without "parent_id" loads that department's
 * children. Tapping an entry that has "parent_id" ends the activity with the name in the "data"
 * extra. The action bar title tracks which level is showing, and allowBackPressed reads it to go
 * up a level instead of closing. parentDepartment holds the last opened entry, so an empty child
 * list can fall back to it.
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
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentActivity extends BaseActivity2 implements OnItemClickListener {
    @_ViewInject(R.id.ad_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.ad_rc)
    private GRecyclerView recyclerView;
    protected NameStateChooseAdapter adapter;
    /**
     * This is the entry tapped to open a level. It is set in onItemClick before loadDepartments
     * runs and reused when that department has no children.
     */
    private JSONObject parentDepartment;

    private void loadDepartments(String parent_id) {
        JsonWrapper jData = new JsonWrapper();
        jData.put("parent_id", parent_id);
        HttpTask task = new HttpTask(ApiClient.getUrl("getDepartment2"));
        task.setParams(jData);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jObj, boolean isSuccess) throws JSONException {
                if (isSuccess) {
                    JSONArray array = jObj.getJSONArray("department");
                    // No sub-departments: offer the parent itself as a selectable entry
                    if (array.length() == 0) {
                        // An empty parent_id turns the parent into a leaf, so tapping it takes the
                        // finish branch in onItemClick instead of drilling in again. This changes
                        // the stored object itself.
                        parentDepartment.put("parent_id", "");
                        array.put(parentDepartment);
                    }
                    onDepartmentsLoaded(array);
                    // Both load paths hand their array to the adapter the same way, so the two
                    // levels share one adapter.
                    postMessageWithArg(adapter, array);
                }
            }
        });
        task.execute2();
    }

    /**
     * Subclass hook, called with the same array just before it goes to postMessageWithArg.
     */
    protected void onDepartmentsLoaded(JSONArray array) {
    }

    private void loadTopDepartments() {
        HttpTask task = new HttpTask(ApiClient.getUrl("getDepartment"));
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jObj, boolean isSuccess) throws JSONException {
                if (isSuccess) {
                    postMessageWithArg(adapter, jObj.getJSONArray("department"));
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vHolder, View view, int position) {
        try {
            JSONObject obj = (JSONObject) adapter.getItem(position);
            // An entry that has parent_id is returned as the result. One without it is opened as a
            // parent, and its children are loaded by department_id.
            if (obj.has("parent_id")) {
                Intent intent = new Intent();
                intent.putExtra("data", obj.getString("name"));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                parentDepartment = obj;
                // The title doubles as the level marker that allowBackPressed reads, so any name other
                // than "科室" means a child list is showing.
                getActionBarController().setTitleContent(obj.getString("name"));
                // The old rows are cleared first, so the previous level is not shown or tappable
                // while the child request is in flight.
                adapter.clearItems();
                adapter.refresh();
                loadDepartments(obj.getString("department_id"));
            }
        } catch (Exception e) {
            // A missing "name" or "department_id" key lands here. The tap only logs and changes
            // nothing further.
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("科室");
        getActionBarController().setBackButtonEnabled(true);
        refreshLayout.setLoadMoreEnabled(false);
        adapter = new NameStateChooseAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // The first load starts after the adapter exists, because the callback posts its result to
        // that adapter.
        loadTopDepartments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_department;
    }

    // Back from a sub-department list returns to the top-level list instead of leaving
    @Override
    protected boolean allowBackPressed() {
        // The check compares against the same "科室" title set in initViews. Returning false is what
        // keeps the activity open after the top list is reloaded.
        if ("科室".equals(getActionBarController().getTitle())) {
            return true;
        }
        getActionBarController().setTitleContent("科室");
        adapter.clearItems();
        adapter.refresh();
        loadTopDepartments();
        return false;
    }
}
