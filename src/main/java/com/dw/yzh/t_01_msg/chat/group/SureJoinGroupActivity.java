/*
 * Confirms joining a group identified by the "id" extra. On start it loads the group's photo, name
 * and member count from getGroupInfo and fills the page. Tapping the join button calls
 * applyGroupQrCode, and if the reply carries "sureid" the activity also applies to join through
 * the Hyphenate client with that value as the second argument, then closes. Both requests share
 * only the id extra and the page views.
 */
package com.dw.yzh.t_01_msg.chat.group;

import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.app.api.BaseActivity2;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class SureJoinGroupActivity extends BaseActivity2 implements View.OnClickListener{

    private void loadGroupInfo() {

        JsonWrapper params = new JsonWrapper();
        // This endpoint takes the id under "group", unlike the "groupid" key sent by
        // applyGroupQrCode.
        params.put("group", getIntent().getStringExtra("id"));

        HttpTask request = new HttpTask(ApiClient.getUrl("getGroupInfo"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // On failure the page keeps its layout defaults and the join button is not set
                // clickable here.
                if (success) {
                    JSONObject info = json.getJSONObject("group");
                    final String name = info.getString("name");
                    // For a member_num of "12" the label reads "(共12人)".
                    final String numText = "(共" + info.getString("member_num") + "人)";
                    final String photo = info.getString("photo");
                    // Values are read in the callback and only the view updates are posted to the
                    // activity's handler.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseDraweeView) findViewById(R.id.asjg_photo)).setImageURI(photo);
                            ((TextView) findViewById(R.id.asjg_name)).setText(name);
                            ((TextView) findViewById(R.id.asjg_num)).setText(numText);
                            findViewById(R.id.asjg_join).setClickable(true);
                        }
                    });
                }
            }
        });
        request.execute2();
    }

    private void applyJoinGroup() {

        final WaitingDialog dialog = new WaitingDialog(this);

        JsonWrapper params = new JsonWrapper();
        params.put("groupid", getIntent().getStringExtra("id"));

        HttpTask request = new HttpTask(ApiClient.getUrl("applyGroupQrCode"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                // The waiting dialog is closed on every reply, success or not, before anything
                // else runs.
                dialog.cancel();
                if (success) {
                    if (json.has("sureid")) {
                        try {
                            EMClient.getInstance().groupManager().applyJoinToGroup(getIntent().getStringExtra("id"), json.getString("sureid"));
                        } catch (HyphenateException e) {
                            // A failed chat-side application is only logged; the activity still
                            // finishes below.
                            e.printStackTrace();
                        }
                    }
                    SureJoinGroupActivity.this.finish();
                }
            }
        });
        request.execute2();
        // The dialog is shown after the request is started and is cancelled by its callback.
        dialog.show();
    }

    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, new int[]{R.id.asjg_join});
        loadGroupInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sure_join_group;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asjg_join:
                applyJoinGroup();
                break;
        }
    }
}
