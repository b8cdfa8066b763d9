/*
 * Shows a team's home screen to its manager, fills the header from the server, and sends each tap
 * to another screen or to a dismiss or quit flow. loadTeamInfo requests the team by type and the
 * intent's "id". On success it stores the member count and posts bindTeamInfo, which keeps the
 * JSON in teamData and fills the views. Most tap handlers do nothing until teamData is set. The
 * data reloads on the "friendListUpdate" broadcast and on result 1001, and results 1002 and 1004
 * close the screen. getTeamType supplies the label used in the title, the requests and the
 * dialogs.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.create.CreateStudioOKActivity;
import com.dw.yzh.t_02_mail.team.create.CreateStudioS1Activity;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.app.api.BaseActivity2;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作站
 */
public class HomeStudio4ManagerActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Stays -1 until a load succeeds. The quit flow compares it with 1, so before any load it
     * takes the hand-over branch.
     */
    private int memberCount = -1;
    /**
     * Null until bindTeamInfo parses a response. Handlers that read team fields check it first and
     * ignore the tap while it is null.
     */
    private JsonWrapper teamData;

    /**
     * Parses the same JSON twice: once as a JSONObject to fill the views and once as a JsonWrapper
     * kept for the tap handlers. A missing key throws, which stops filling the views that come
     * after it; the stack trace is printed and nothing else is reported.
     */
    private void bindTeamInfo(final String json) {
        try {
            final JSONObject data = new JSONObject(json);

            // Assigned before any view is filled, so a later missing key still leaves the team
            // data available to the tap handlers.
            teamData = new JsonWrapper(json);

            ((BaseDraweeView) findViewById(R.id.ahs_photo)).setImageURI(data.getString("logo"));//头像
            ((TextView) findViewById(R.id.ahs_nick)).setText(data.getString("group_name"));//名字
            ((TextView) findViewById(R.id.ahs_pi)).setText(data.getString("major_project") + "  " + data.getString("main_subject"));//课题
            ((TextView) findViewById(R.id.ahs_intr)).setText(data.getString("intr"));//简介

            //认证状态
            if (data.getBoolean("is_auth")) {
                // Verified team: the badge shows, the row text turns grey, and the row stops
                // taking taps, so the ahs_auth_l case in onClick is not reached.
                findViewById(R.id.ahs_auth_pic).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ahs_auth_go)).setText("已认证");
                ((TextView) findViewById(R.id.ahs_auth_go)).setTextColor(Color.parseColor("#FF999999"));
                findViewById(R.id.ahs_auth_l).setClickable(false);
            } else {
                findViewById(R.id.ahs_auth_pic).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.ahs_auth_go)).setText("去认证");
                ((TextView) findViewById(R.id.ahs_auth_go)).setTextColor(Color.parseColor("#FF00A7E5"));
                // Both branches set visibility and clickability because the same views are bound
                // again on every reload and the state can change between loads.
                findViewById(R.id.ahs_auth_l).setClickable(true);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载基础信息
     */
    private void loadTeamInfo() {
        // Built fresh on every reload, using the intent's "id" and this screen's team type.
        final JsonWrapper p = new JsonWrapper();
        p.put("type", getTeamType());
        p.put("id", getIntent().getStringExtra("id"));

        HttpTask t = new HttpTask(ApiClient.getUrl("getTeamInfo"));
        t.setParams(p);
        t.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean is_success) throws JSONException {
                // On failure nothing changes, so the views keep whatever the last successful load
                // showed.
                if (is_success) {
                    final String info = result.getString("info");
                    // Read before posting; a missing "num" throws here, and then the views are not
                    // rebound.
                    memberCount = result.getInt("num");
                    // The view updates go through getHandler() instead of running directly inside
                    // the network callback.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            bindTeamInfo(info);
                        }
                    });

                }
            }
        });
        t.execute2();
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // Must match the action registered in getIntentActions, or the reload never fires.
        if (BroadcastActions.getAction("friendListUpdate").equals(intent.getAction()))
            loadTeamInfo();
    }

    @Override
    protected void initViews() {
        // The title shows the same label that is sent as the team type.
        getActionBarController().setTitleContent(getTeamType());
        getActionBarController().setBackButtonEnabled(true);

        // All ten rows share this activity as their listener, and onClick tells them apart by view
        // id.
        setClickListeners(this, R.id.ahs_activity_l, R.id.ahs_auth_l, R.id.ahs_member_l, R.id.ahs_star_l, R.id.ahs_qrcode_l, R.id.ahs_edit, R.id.ahs_out, R.id.ahs_dismiss, R.id.ahs_member_add_l, R.id.ahs_recruit_l);

        // First load. Later loads come from the broadcast or from result 1001.
        loadTeamInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_studio_manager;
    }

    @Override
    protected String[] getIntentActions() {
        return new String[]{BroadcastActions.getAction("friendListUpdate")};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts. 1001 comes back from StarAddActivity and reloads. 1002 comes from
        // NextHostActivity after a successor is chosen, and 1004 from ActivityActivity; both close
        // this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                loadTeamInfo();
            } else if (requestCode == 1002) {
                finish();
            } else if (requestCode == 1004) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ahs_auth_l:
                if (teamData == null) break;
                // An auth_state of "wait" opens the pending screen. Any other value opens
                // StudioAuthActivity with the team id.
                if ("wait".equals(teamData.get("auth_state").toString()))
                    startActivity(new Intent(this, CreateStudioOKActivity.class));
                else {
                    Intent i = new Intent(this, StudioAuthActivity.class);
                    i.putExtra("id", getIntent().getStringExtra("id"));
                    startActivity(i);
                }
                break;
            case R.id.ahs_edit:
                if (teamData == null) break;
                // Passes the whole team JSON for editing. It is started without a result, so edits
                // appear here only after a reload is triggered.
                Intent i = new Intent(this, CreateStudioS1Activity.class);
                i.putExtra("data", teamData.toString());
                i.putExtra("is_edit", true);
                startActivity(i);
                break;

            case R.id.ahs_member_l: {
                // is_manager true makes MemberActivity show its "添加" action.
                Intent i1 = new Intent(this, MemberActivity.class);
                i1.putExtra("id", getIntent().getStringExtra("id"));
                i1.putExtra("type", getTeamType());
                i1.putExtra("is_manager", true);
                startActivity(i1);
            }
            break;
            case R.id.ahs_activity_l: {
                Intent i1 = new Intent(this, ActivityActivity.class);
                i1.putExtra("id", getIntent().getStringExtra("id"));
                i1.putExtra("type", getTeamType());
                startActivityForResult(i1, 1004);
            }
            break;
            case R.id.ahs_recruit_l: {
                Intent i1 = new Intent(this, RecruitActivity.class);
                i1.putExtra("id", getIntent().getStringExtra("id"));
                i1.putExtra("type", getTeamType());
                // The "data" extra is added only when job_info_detail is missing or the empty
                // string. For example, job_info_detail "" sends job_info as text. With no team
                // data loaded, no "data" extra is sent.
                if (teamData != null && (teamData.get("job_info_detail") == null || "".equals(teamData.get("job_info_detail"))))
                    i1.putExtra("data", "" + teamData.get("job_info"));
                startActivity(i1);
            }
            break;

            case R.id.ahs_member_add_l:
                if (teamData == null) break;
                Intent i1 = new Intent(this, MemberAddActivity.class);
                // Name and logo come from the loaded team data, so this case needs teamData.
                i1.putExtra("name", teamData.get("group_name").toString());
                i1.putExtra("type", getTeamType());
                i1.putExtra("photo", teamData.get("logo").toString());
                i1.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(i1);
                break;
            case R.id.ahs_qrcode_l:
                if (teamData == null) break;
                Intent i2 = new Intent(this, QrTeamCodeActivity.class);
                i2.putExtra("type", getTeamType());
                // The QR payload is the prefix plus the id; for example, id "12" gives
                // "studio_id:12".
                i2.putExtra("data", "studio_id:" + getIntent().getStringExtra("id"));
                i2.putExtra("name", teamData.get("group_name").toString());
                i2.putExtra("photo", teamData.get("logo").toString());
                startActivity(i2);
                break;
            case R.id.ahs_star_l:
                if (teamData == null) break;
                Intent i3 = new Intent(this, StarAddActivity.class);
                // Sends the studio_vip value as text. A RESULT_OK under 1001 reloads the team
                // info.
                i3.putExtra("data", teamData.get("studio_vip").toString());
                i3.putExtra("id", getIntent().getStringExtra("id"));
                startActivityForResult(i3, 1001);
                break;
            case R.id.ahs_dismiss:
                // The first dialog only asks for confirmation. The request is sent from its OK
                // listener.
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setContentText("确认解散" + getTeamType() + "？");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final WaitingDialog wd = new WaitingDialog(getContext());
                        JsonWrapper p = new JsonWrapper();
                        p.put("id", getIntent().getStringExtra("id"));
                        p.put("type", getTeamType());
                        HttpTask t = new HttpTask(ApiClient.getUrl("dismissQuitTeam"));
                        t.setParams(p);
                        t.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject result, boolean is_success) {
                                // The waiting dialog closes on success and on failure. On failure
                                // the screen simply stays open.
                                wd.cancel();
                                if (is_success) {
                                    Intent i = new Intent(BroadcastActions.getAction("friendListUpdate"));
                                    // Tells other screens to reload their lists before this one
                                    // closes.
                                    sendBroadcast(i);
                                    Intent i2 = new Intent(BroadcastActions.getAction("quiteGroup"));
                                    // Tells listeners which group went away. A missing "group",
                                    // or team data that never loaded, arrives as the text "null".
                                    i2.putExtra("id", "" + (teamData == null ? null : teamData.get("group")));
                                    sendBroadcast(i2);
                                    // Reports success to whichever screen started this one, then
                                    // closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        t.execute2();
                        // The waiting dialog is shown after the request starts, and the
                        // confirmation dialog is dismissed.
                        wd.show();
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
            case R.id.ahs_out:
                final MessageDialog dialog1 = new MessageDialog(this);
                dialog1.setContentText("确定退出" + getTeamType() + "?");
                // A count of exactly 1 quits directly. Any other value, including -1 before the
                // first load, asks for a successor first; for example, 3 members leads to
                // NextHostActivity.
                if (memberCount == 1) {//最后一个成员
                    dialog1.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final WaitingDialog wd = new WaitingDialog(getContext());
                            JsonWrapper p = new JsonWrapper();
                            p.put("id", getIntent().getStringExtra("id"));
                            p.put("type", getTeamType());
                            // Same request pattern as dismissal but with the quitTeam endpoint. It
                            // broadcasts only the list update, not the group-gone action.
                            HttpTask t = new HttpTask(ApiClient.getUrl("quitTeam"));
                            t.setParams(p);
                            t.setListener(new JsonResultListener() {
                                @Override
                                public void onJsonResult(JSONObject result, boolean is_success) {
                                    wd.cancel();
                                    if (is_success) {
                                        Intent i = new Intent(BroadcastActions.getAction("friendListUpdate"));
                                        sendBroadcast(i);
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                            t.execute2();
                            wd.show();
                            dialog1.cancel();
                        }
                    });
                } else {
                    // Several members: the creator must pick a successor before leaving, so a
                    // second dialog explains this.
                    dialog1.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final MessageDialog dialog = new MessageDialog(getContext());
                            dialog.setContentText("您需要指定一位成员接替创建人位置");
                            dialog.setOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i7 = new Intent(HomeStudio4ManagerActivity.this, NextHostActivity.class);
                                    i7.putExtra("id", getIntent().getStringExtra("id"));
                                    i7.putExtra("type", getTeamType());
                                    // A RESULT_OK under 1002 closes this screen in
                                    // onActivityResult.
                                    startActivityForResult(i7, 1002);
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                            dialog1.cancel();
                        }
                    });
                }
                dialog1.show();
                break;

        }
    }

    /**
     * Protected, so a subclass can return another label. MemberActivity chooses its add screen by
     * the suffix of this value, passed to it as "type".
     */
    protected String getTeamType() {
        return "工作站";
    }


}
