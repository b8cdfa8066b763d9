/*
 * Lists members through the inherited MemberActivity screen and lets the current host pick a
 * successor before leaving the team. Tapping a row asks for confirmation, then posts the team id
 * and the chosen user id to "hostQuitTeam". On success it broadcasts a friend-list update, returns
 * RESULT_OK to the caller and closes.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

public class NextHostActivity extends MemberActivity {

    @Override
    protected void initViews() {
        super.initViews();
        getActionBarController().setTitleContent("指定成员");
    }

    @Override
    protected boolean isLoadMoreDisabled() {
        // Returning false leaves paging on for this member list.
        return false;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // The row's JSON must hold "userid" and "nick"; if either is missing, getString throws,
        // the catch below logs it, and no dialog appears.
        final JSONObject item = (JSONObject) adapter.getItem(position);
        try {
            final String newHostId = item.getString("userid");
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setContentText("确定选择" + item.getString("nick") + "为接替者吗？");
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final WaitingDialog waitingDialog = new WaitingDialog(getContext());
                    JsonWrapper request = new JsonWrapper();
                    request.put("id", getIntent().getStringExtra("id"));
                    request.put("new_host", newHostId);
                    HttpTask task = new HttpTask(ApiClient.getUrl("hostQuitTeam"));
                    task.setParams(request);
                    task.setListener(new JsonResultListener() {
                        @Override
                        public void onJsonResult(JSONObject json, boolean isSucceeded) {
                            // The waiting dialog closes on any result; on failure the screen stays
                            // open so another member can be chosen.
                            waitingDialog.cancel();
                            if (isSucceeded) {
                                Intent intent = new Intent(BroadcastActions.getAction("friendListUpdate"));
                                sendBroadcast(intent);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                    task.execute2();
                    waitingDialog.show();
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
