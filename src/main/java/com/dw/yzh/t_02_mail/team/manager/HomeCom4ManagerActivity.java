/*
 * Manager's home page for one team, identified by the intent's "id" extra and getTeamType().
 * loadTeamInfo posts to getTeamInfo, reads "info" as JSON text and hands it to showTeamInfo on the
 * handler, which keeps it in teamInfo and fills the header views. Click handlers open the edit,
 * add-member, member list, activity, recruit and QR screens, passing the id and type. Dismissal
 * confirms first, then calls dismissQuitTeam and sends two broadcasts. Subclasses reuse the screen
 * for another team type by overriding getLayoutId, getIdPrefix, getEditClass and getTeamType.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.create.CreateComS1Activity;
import com.app.api.BaseActivity2;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCom4ManagerActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Null until a reply has been received; the edit, add-member and QR handlers read group_name,
     * logo or the full JSON from it, so they do nothing while it is null.
     */
    private JsonWrapper teamInfo;

    private void showTeamInfo(String content) {
        try {
            JSONObject object = new JSONObject(content);
            // teamInfo is set before any getString call, so a missing display key leaves the views
            // partly filled but still enables the buttons that depend on teamInfo.
            teamInfo = new JsonWrapper(content);
            ((BaseDraweeView) findViewById(R.id.ahs_photo)).setImageURI(object.getString("logo"));
            ((TextView) findViewById(R.id.ahs_nick)).setText(object.getString("group_name"));
            ((TextView) findViewById(R.id.ahs_pi)).setText(object.getString("major_project") + "  " + object.getString("group_aim"));
            ((TextView) findViewById(R.id.ahs_intr)).setText(object.getString("group_desc"));
        } catch (Exception e) {
            // Parse or missing-key errors are only logged, and the screen keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    private void loadTeamInfo() {
        JsonWrapper params = new JsonWrapper();
        params.put("type", getTeamType());
        params.put("id", getIntent().getStringExtra("id"));
        HttpTask task = new HttpTask(ApiClient.getUrl("getTeamInfo"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) throws JSONException {
                if (success) {
                    // "info" arrives as a string that holds JSON, which showTeamInfo parses a
                    // second time.
                    final String content = result.getString("info");
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showTeamInfo(content);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // Re-fetches the team info whenever a friendListUpdate broadcast arrives; that is the only
        // action listed in getIntentActions.
        if (BroadcastActions.getAction("friendListUpdate").equals(intent.getAction())) {
            // Reloading refreshes teamInfo and the header, for example after the edit screen
            // started from this page saves its changes.
            loadTeamInfo();
        }
    }


    @Override
    protected void initViews() {
        getActionBarController().setTitleContent(getTeamType());
        getActionBarController().setBackButtonEnabled(true);

        // ahs_member_l, ahs_activity_l, ahs_recruit_l and ahs_dismiss do not need teamInfo and
        // work before the info has loaded.
        setClickListeners(this, new int[]{R.id.ahs_activity_l, R.id.ahs_member_add_l, R.id.ahs_member_l, R.id.ahs_qrcode_l, R.id.ahs_edit, R.id.ahs_dismiss, R.id.ahs_recruit_l});

        ((TextView) findViewById(R.id.ahs_dismiss)).setText("解散" + getTeamType());
        ((TextView) findViewById(R.id.ahs_qrcode)).setText(getTeamType() + "二维码");
        loadTeamInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_com_manager;
    }

    @Override
    protected String[] getIntentActions() {
        // The only action this screen listens for, matching the check in onBroadcastReceived.
        return new String[]{BroadcastActions.getAction("friendListUpdate")};
    }

    protected String getIdPrefix() {
        // Prepended to the team id to form the QR payload; for example id "42" gives "com_id:42".
        return "com_id:";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is the request code used when opening ActivityActivity. Any result from it, even a
        // cancel, closes this screen as well.
        if (requestCode == 1004) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ahs_edit:
                if (teamInfo == null) break;
                Intent intent = new Intent(this, getEditClass());
                // The edit screen gets the whole team JSON and the "is_edit" flag, so it opens
                // prefilled instead of starting a new team.
                intent.putExtra("data", teamInfo.toString());
                intent.putExtra("is_edit", true);
                startActivity(intent);
                break;
            case R.id.ahs_member_add_l:
                if (teamInfo == null) break;
                intent = new Intent(this, MemberAddActivity.class);
                intent.putExtra("name", teamInfo.get("group_name").toString());
                intent.putExtra("type", getTeamType());
                intent.putExtra("photo", teamInfo.get("logo").toString());
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
            case R.id.ahs_member_l:
                intent = new Intent(this, MemberActivity.class);
                intent.putExtra("type", getTeamType());
                intent.putExtra("id", getIntent().getStringExtra("id"));
                // Marks the member list as opened by a manager.
                intent.putExtra("is_manager", true);
                startActivity(intent);
                break;
            case R.id.ahs_activity_l:
                intent = new Intent(this, ActivityActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                intent.putExtra("type", getTeamType());
                startActivityForResult(intent, 1004);
                break;
            case R.id.ahs_recruit_l:
                intent = new Intent(this, RecruitActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                intent.putExtra("type", getTeamType());
                startActivity(intent);
                break;
            case R.id.ahs_qrcode_l:
                if (teamInfo == null) break;
                intent = new Intent(this, QrTeamCodeActivity.class);
                intent.putExtra("type", getTeamType());
                // The QR payload combines the subclass prefix with the intent id, not an id from
                // teamInfo.
                intent.putExtra("data", getIdPrefix() + getIntent().getStringExtra("id"));
                intent.putExtra("name", teamInfo.get("group_name").toString());
                intent.putExtra("photo", teamInfo.get("logo").toString());
                startActivity(intent);
                break;
            case R.id.ahs_dismiss:
                final MessageDialog dialog = new MessageDialog(this);
                // The confirmation text includes the team type, so subclasses get their own
                // wording without overriding this handler.
                dialog.setContentText("确认解散" + getTeamType() + "？");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final WaitingDialog waitingDialog = new WaitingDialog(getContext());
                        JsonWrapper params = new JsonWrapper();
                        params.put("id", getIntent().getStringExtra("id"));
                        params.put("type", getTeamType());
                        HttpTask task = new HttpTask(ApiClient.getUrl("dismissQuitTeam"));
                        task.setParams(params);
                        task.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject result, boolean success) {
                                waitingDialog.cancel();
                                if (success) {
                                    Intent intent = new Intent(BroadcastActions.getAction("friendListUpdate"));
                                    // friendListUpdate tells listening screens, including other
                                    // instances of this one, to reload their data after the
                                    // dismissal.
                                    sendBroadcast(intent);

                                    intent = new Intent(BroadcastActions.getAction("quiteGroup"));
                                    // The quiteGroup broadcast carries teamInfo's "group" value,
                                    // not the intent id. Concatenating "" turns it into a string,
                                    // "null" when teamInfo never loaded.
                                    intent.putExtra("id", (teamInfo == null ? null : teamInfo.get("group")) + "");
                                    sendBroadcast(intent);

                                    // RESULT_OK reaches a caller that started this screen for a
                                    // result.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        });
                        task.execute2();
                        waitingDialog.show();
                        // The confirmation dialog closes only after the request has started and
                        // the spinner is showing.
                        dialog.cancel();
                    }
                });
                dialog.show();
                break;
        }
    }

    protected Class getEditClass() {
        // Default edit screen for this team type; HomeBloc4ManagerActivity returns its own class
        // instead.
        return CreateComS1Activity.class;
    }

    protected String getTeamType() {
        // The type string is sent as the "type" parameter in requests and is also used in the
        // title and button labels.
        return "学术委员会";
    }
}
