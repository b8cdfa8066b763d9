/*
 * Reuses the member list screen to pick a new owner for a group: tapping a member opens a
 * confirmation dialog, and confirming posts the group id from the "id" extra and the chosen user
 * id to transferGroupHost, then closes the screen. The activity finishes right after the request
 * starts, so the success message and the transferGroupHostSuccess broadcast come from the response
 * callback while the screen is closing. The inherited adapter's host label is switched off.
 */
package com.dw.yzh.t_01_msg.chat.group;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.z.api.database.OtherUser;
import com.z.api.dialog.MessageDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;

import org.json.JSONObject;

public class PowerTransferActivity extends MemberActivity {

    /**
     * host is the user id of the chosen member, taken from the record's "userid".
     */
    private void transferGroupHost(String host) {

        JsonWrapper params = new JsonWrapper();
        params.put("groupid", getIntent().getStringExtra("id"));
        params.put("ghost", host);

        HttpTask request = new HttpTask(ApiClient.getUrl("transferGroupHost"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) {
                // On failure nothing is shown or broadcast.
                if (success) {
                    showMessage("权限转让成功");
                    Intent intent = new Intent(BroadcastActions.getAction("transferGroupHostSuccess"));
                    sendBroadcast(intent);
                }
            }
        });
        request.execute2();
    }

    @Override
    protected boolean isHeaderHidden() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The label is disabled after the parent's view setup so that setting takes effect.
        adapter.setShowHost(false);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, final int position) {

        JSONObject jsonObject = (JSONObject) adapter.getItem(position);

        try {
            final OtherUser user = new OtherUser();
            // A record without "userid" throws here, so the dialog never appears for it.
            user.setOtherUserId(jsonObject.getString("userid"));
            user.setData(jsonObject.toString());

            final MessageDialog dialog = new MessageDialog(PowerTransferActivity.this);

            dialog.setContentText("选择" + user.getDisplayName() + "为新群主？");
            dialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transferGroupHost(user.getOtherUserId());
                    dialog.cancel();
                    // finish does not wait for the server reply.
                    finish();
                }
            });
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
