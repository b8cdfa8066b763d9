/*
 * Shows one workstation team and lets the user apply to it, share it, invite to it or leave it.
 * The team id from getFirstPathSegment, when there is one, replaces the "id" intent extra before
 * loadTeamInfo posts it with the team type to getTeamInfo. A successful reply fills the adapter,
 * sets the apply and quit views for the user's membership state and, for members, shows the invite
 * item only to the host. teamInfo keeps the last loaded info for sharing and inviting. Applying
 * goes through TeamApplyActivity with request code 1001 and sends both the apply text and the
 * chosen role to teamApply; quitting calls quitTeam and then finishes.
 */
package com.dw.yzh.t_02_mail.team.display;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.share.TeamShareActivity;
import com.dw.yzh.t_02_mail.team.manager.MemberAddActivity;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.database.User;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作站详情
 */
public class HomeStudio4DisplayActivity extends BaseActivity2 implements View.OnClickListener, SwipeRefreshEvent.OnRefreshListener{
    @_ViewInject(R.id.ahs_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.ahs_rv)
    private GRecyclerView recyclerView;

    /**
     * Filled only through postMessageWithArg with the list built in loadTeamInfo.
     */
    private HomeAdapter adapter;
    /**
     * Holds the last successfully loaded info; the invite branch checks group_name because it
     * stays empty until the first load.
     */
    private JsonWrapper teamInfo = new JsonWrapper();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_studio_display;
    }

    /**
     * 团队类型
     */
    protected String getTeamType() {
        return "工作站";
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent(getTeamType());
        getActionBarController().setRightVisible(true);
        getActionBarController().setRightContent(Integer.valueOf(R.mipmap.more));
        // Taps on the right button reach onClick as actionBarRightRl, which toggles the more
        // panel.
        getActionBarController().setRightClickListener(this);

        // The click ids handled in onClick.
        setClickListeners(this, R.id.ahs_apply, R.id.bar_more_l, R.id.bar_more_share_l, R.id.bar_more_quit_l,
                R.id.bar_more_add_l);
        adapter = new HomeAdapter(this, getTeamType());
        recyclerView.setAdapter(adapter);
        // Load-more is off, so onRefresh reloads only on pull-to-refresh.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setOnRefreshListener(this);

        // When present, the path segment becomes the "id" extra that every later request and the
        // share link read.
        String id = getFirstPathSegment();
        if (id != null) {
            getIntent().putExtra("id", id);
        }
        loadTeamInfo();
    }

    /**
     * 加载团队信息
     */
    private void loadTeamInfo(){
        JsonWrapper params = new JsonWrapper();
        params.put("type", getTeamType());
        params.put("id", getIntent().getStringExtra("id"));
        final HttpTask request = new HttpTask(ApiClient.getUrl("getTeamInfo"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject object, boolean success)
                    throws JSONException {
                // Sent before success is checked, so the refresh layout gets it on failure too.
                postMessage(refreshLayout);
                if (success) {
                    // The merged members and is_follow travel inside adapter item 0; a missing key
                    // throws JSONException out of this callback.
                    JSONObject jsonObject = object.getJSONObject("info");
                    jsonObject.put("members", object.getJSONArray("members"));
                    jsonObject.put("is_follow", object.getBoolean("is_follow"));
                    teamInfo = new JsonWrapper(jsonObject.toString());
                    // Item 0 is the info and any products follow, so 2 products make 3 items.
                    List<JSONObject> datas = new ArrayList();
                    datas.add(jsonObject);

                    if (object.has("products")) {
                        JSONArray array = object.getJSONArray("products");
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                    }
                    postMessageWithArg(adapter, datas);

                    // Branch order matters: is_apply is read only when is_member is false.
                    if (object.getBoolean("is_member")) {
                        // Read before posting, so a member reply without host throws here and none
                        // of the member views change.
                        final String host = jsonObject.getString("host");
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.ahs_apply).setVisibility(View.GONE);
                                findViewById(R.id.bar_more_quit_l).setVisibility(View.VISIBLE);
                                findViewById(R.id.bar_more_quit_line).setVisibility(View.VISIBLE);
                                // only the host may invite members
                                if (host.equals(User.getCurrentUser().getUserId())) {
                                    findViewById(R.id.bar_more_add_l).setVisibility(View.VISIBLE);
                                    findViewById(R.id.bar_more_add_line).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.bar_more_add_l).setVisibility(View.GONE);
                                    findViewById(R.id.bar_more_add_line).setVisibility(View.GONE);
                                }
                            }
                        });
                    } else if (object.getBoolean("is_apply")) {
                        // An applicant sees a non-clickable applied button and no quit item; the
                        // invite item is not touched in this branch.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.ahs_apply)).setText("已申请");
                                findViewById(R.id.ahs_apply).setClickable(false);
                                findViewById(R.id.ahs_apply).setVisibility(View.VISIBLE);
                                findViewById(R.id.bar_more_quit_l).setVisibility(View.GONE);
                                findViewById(R.id.bar_more_quit_line).setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Non-members get the clickable apply button back, which also resets it
                        // after a refresh.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.ahs_apply)).setText("申请加入");
                                findViewById(R.id.ahs_apply).setClickable(true);
                                findViewById(R.id.ahs_apply).setVisibility(View.VISIBLE);
                                findViewById(R.id.bar_more_quit_l).setVisibility(View.GONE);
                                findViewById(R.id.bar_more_quit_line).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
        request.execute2();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Matches the 1001 request code from the apply tap and passes on both the "data" text
            // and the "role" extra.
            applyToTeam(data.getStringExtra("data"), data.getStringExtra("role"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionBarRightRl:
                if (findViewById(R.id.bar_more_l).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bar_more_l).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bar_more_l:
                // A tap on the open panel's own area closes it.
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.ahs_apply:
                Intent appIntent = new Intent(this, TeamApplyActivity.class);
                appIntent.putExtra("id", getIntent().getStringExtra("id"));
                appIntent.putExtra("type", getTeamType());
                startActivityForResult(appIntent, 1001);
                break;
            case R.id.bar_more_share_l: {
                String id = getIntent().getStringExtra("id");
                // The share link's type parameter is fixed to 1 here; for id "42" and user "u1" it
                // ends in "id=42&userid=u1&type=1".
                TeamShareActivity.launchTeamShare(this,
                        ApiClient.getUrl("shareTeam") + "id="+id+"&userid=" + User.getCurrentUserId()+"&type=1",
                        "" + teamInfo.get("logo"), "" + teamInfo.get("group_name"),
                        "分享给您的" + teamInfo.get("group_name") + "，进入可查看详情。", id, getTeamType());
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
            }
                break;
            case R.id.bar_more_quit_l:
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setContentText("确定退出" + getTeamType()+"?");
                // quitTeam is called only from the confirm dialog's OK button.
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final WaitingDialog waitingDialog = new WaitingDialog(getContext());
                        JsonWrapper params = new JsonWrapper();
                        params.put("id", getIntent().getStringExtra("id"));
                        params.put("type", getTeamType());
                        HttpTask request = new HttpTask(ApiClient.getUrl("quitTeam"));
                        request.setParams(params);
                        request.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject object, boolean success) {
                                // On success the friendListUpdate broadcast goes out and the page
                                // closes with RESULT_OK; on failure only the waiting dialog
                                // closes.
                                waitingDialog.cancel();
                                if (success) {
                                    Intent intent = new Intent(BroadcastActions.getAction("friendListUpdate"));
                                    sendBroadcast(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        request.execute2();
                        waitingDialog.show();
                        dialog.cancel();
                    }
                });

                dialog.show();
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
                break;
            case R.id.bar_more_add_l: {//邀请
                // Leaves the invite screen closed until a load has set group_name.
                if (teamInfo.get("group_name") == null) break;
                Intent intent1 = new Intent(this, MemberAddActivity.class);
                intent1.putExtra("name", teamInfo.get("group_name").toString());
                intent1.putExtra("type", getTeamType());
                intent1.putExtra("photo", teamInfo.get("logo").toString());
                intent1.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent1);
                findViewById(R.id.bar_more_l).setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 申请加入团队
     */
    private void applyToTeam(String info, String role) {
        final WaitingDialog waitingDialog = new WaitingDialog(this);
        JsonWrapper params = new JsonWrapper();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getTeamType());
        params.put("apply_info", info);
        // The role from TeamApplyActivity is sent with the apply text.
        params.put("role", role);
        HttpTask request = new HttpTask(ApiClient.getUrl("teamApply"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject object, boolean success) {
                waitingDialog.cancel();
                if (success) {
                    // On success the button goes to the applied state without another load;
                    // failures leave it clickable.
                    showMessage("您的申请已经提交成功，等待管理员审核");
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.ahs_apply)).setText("已申请");
                            findViewById(R.id.ahs_apply).setClickable(false);
                        }
                    });
                }
            }
        });
        request.execute2();
        waitingDialog.show();
    }

    @Override
    public void onRefresh(RefreshState state) {
        // Non-refresh states are ignored, since load-more is disabled anyway.
        if (!GSwipeRefreshLayout.isRefresh(state)) {
            return;
        }
        loadTeamInfo();
    }
}
