/*
 * Lists a team's members with pull-to-refresh, and for managers adds an "添加" action that opens a
 * team-creation step. loadMembers requests the member page for id, type and count, and gives the
 * resulting list to the adapter. loadTeamInfo caches the team JSON in teamInfo, which the add
 * action needs before it does anything. Result 2002 adds the returned user ids and reloads; result
 * 1001 reloads the members and the team info.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.create.CreateBlocS3Activity;
import com.dw.yzh.t_02_mail.team.create.CreateComS3Activity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS5Activity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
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

/**
 * 成员
 */
public class MemberActivity extends BaseActivity2 implements View.OnClickListener, SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {

    @_ViewInject(R.id.agm_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.agm_rv)
    private GRecyclerView recyclerView;

    /**
     * Stays null until loadTeamInfo succeeds, and it is only requested for managers. Until then
     * the add action does nothing.
     */
    private String teamInfo;

    protected MemberAdapter adapter;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("团队成员");
        getActionBarController().setBackButtonEnabled(true);

        // The flag comes from the caller; HomeStudio4ManagerActivity passes true.
        if (getIntent().getBooleanExtra("is_manager", false)) {
            getActionBarController().setRightContent("添加");
            getActionBarController().setRightClickListener(this);

            loadTeamInfo();
        }


        adapter = new MemberAdapter(this);

        recyclerView.setAdapter(adapter);


        recyclerView.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(this);

        // Starts with load-more off. Refresh still works.
        refreshLayout.setLoadMoreEnabled(false);

        // A count of 0 means a fresh load that replaces the list.
        loadMembers(0);

    }


    /**
     * 加载成员数据
     */
    private void loadMembers(final int count) {
        JsonWrapper params = new JsonWrapper();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));
        params.put("count", count);
        HttpTask t = new HttpTask(ApiClient.getUrl("getTeamMember"));
        t.setParams(params);
        t.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean is_success) throws JSONException {
                // Called before the success check, so it runs on both success and failure.
                postMessage(refreshLayout);
                if (is_success) {
                    // Count 0 starts an empty list; any other count copies the current items so
                    // the new page can be appended.
                    List<Object> data = count == 0 ? new ArrayList<>()
                            : (List<Object>) adapter.getItems().clone();

                    JSONArray array = result.getJSONArray("members");

                    // An empty page turns load-more off.
                    if (array.length() > 0) {
                        // Start index: while isLoadMoreDisabled returns true, as here, it is
                        // always 0. A subclass returning false skips the first element on an empty
                        // list; for example, 5 members fetched fresh would add 4.
                        for (int i = data.size() == 0 && !isLoadMoreDisabled() ? 1 : 0; i < array.length(); i++) {
                            JSONObject data0 = array.getJSONObject(i);
                            data.add(data0);
                        }

                    } else refreshLayout.setLoadMoreEnabled(false);

                    // A new list is handed to the adapter instead of changing its current one.
                    postMessageWithArg(adapter, data);
                }
            }
        });
        t.execute2();
    }

    private void addMembers(String[] userids) {
        JsonWrapper params = new JsonWrapper();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));
        // On success the list reloads from count 0 so the added members show.
        params.put("userids", userids);
        HttpTask t = new HttpTask(ApiClient.getUrl("teamAddMember"));
        t.setParams(params);
        t.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean is_success) {
                if (is_success)
                    loadMembers(0);
            }
        });
        t.execute2();
    }

    /**
     * 加载基础信息
     */
    private void loadTeamInfo() {
        final JsonWrapper p = new JsonWrapper();
        p.put("type", getIntent().getStringExtra("type"));
        p.put("id", getIntent().getStringExtra("id"));

        HttpTask t = new HttpTask(ApiClient.getUrl("getTeamInfo"));
        t.setParams(p);
        t.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean is_success) throws JSONException {
                if (is_success) {
                    // Stored as the raw string, because it is passed on unchanged as the "data"
                    // extra.
                    teamInfo = result.getString("info");
                }
            }
        });
        t.execute2();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Result 2002 carries the chosen user ids as the string array extra "data".
            if (requestCode == 2002) {
                String[] userids = data.getStringArrayExtra("data");

                addMembers(userids);

            } else if (requestCode == 1001) {

                // 1001 comes back from the add screen and from the user info screen. Both can
                // change the team, so members and info reload.
                loadMembers(0);
                loadTeamInfo();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                Intent i = null;
                // The type suffix picks the creation step; for example, "工作站" matches the first
                // branch. Any other type leaves i null, and nothing opens.
                if (getIntent().getStringExtra("type").endsWith("工作站"))
                    i = new Intent(this, CreateStudioS5Activity.class);
                else if (getIntent().getStringExtra("type").endsWith("学术委员会"))
                    i = new Intent(this, CreateComS3Activity.class);
                else if (getIntent().getStringExtra("type").endsWith("医生集团"))
                    i = new Intent(this, CreateBlocS3Activity.class);

                // Needs both a matching screen and loaded team info.
                if (i != null && teamInfo != null) {
                    i.putExtra("data", teamInfo);
                    i.putExtra("can_edit", true);
                    startActivityForResult(i, 1001);

                }
                break;
        }
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        // Items are the JSONObject members added by loadMembers.
        JSONObject obj = (JSONObject) adapter.getItem(position);
        try {
            Intent i = new Intent(this, UserInfoActivity.class);
            i.putExtra("userid", obj.getString("userid"));
            i.putExtra("f_type", "member_team");
            i.putExtra("id", getIntent().getStringExtra("id"));
            i.putExtra("t_type", getIntent().getStringExtra("type"));
            // Opened for a result so changes made there reload the list under 1001.
            startActivityForResult(i, 1001);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(RefreshState state) {
        // A pull refresh reloads from 0. Load-more sends itemCount plus 1 when load-more is
        // allowed and the list is non-empty, otherwise itemCount; for example, with 10 items this
        // gives 11 or 10.
        if (GSwipeRefreshLayout.isRefresh(state)) loadMembers(0);
        else {
            if (!isLoadMoreDisabled() && adapter.getItemCount() > 0) loadMembers(adapter.getItemCount() + 1);
            else loadMembers(adapter.getItemCount());
        }
    }

    /**
     * Protected, so a subclass can return false to change the start index and the load-more count.
     */
    protected boolean isLoadMoreDisabled() {
        return true;
    }
}
