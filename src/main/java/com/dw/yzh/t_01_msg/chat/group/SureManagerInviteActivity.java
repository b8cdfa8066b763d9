/*
 * Shows a group join request for a manager to confirm, identified by the "id" extra and shaped by
 * the "type" and "num" extras. getLayoutId picks the layout from those extras, initViews loads the
 * request from getGroupApplyMsg, and the reply fills either the inviter alone (type "qrcode") or
 * the inviter plus invitees, as up to four photo slots or a list. Confirming posts to
 * dealGroupApply; on success the button is marked confirmed, a sureGroupApply broadcast carries
 * the id, and the screen closes, with a group photo refresh started on a background thread when
 * the reply asks for one.
 */
package com.dw.yzh.t_01_msg.chat.group;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.dw.yzh.t_03_activity.GroupPhotoUpdater;
import com.app.api.AppBase;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SureManagerInviteActivity extends BaseActivity2 implements View.OnClickListener{

    private void showInvitePhotos(JSONArray array) {

        int[] ids = new int[]{
                R.id.asjg_pic_01_l,
                R.id.asjg_pic_02_l,
                R.id.asjg_pic_03_l,
                R.id.asjg_pic_04_l
        };

        // Slots are filled in order and the rest hidden: with 2 invitees, slots 1 and 2 show and 3
        // and 4 become GONE; entries past the fourth are not shown.
        for (int i = 0; i < 4; i++) {
            if (i < array.length()) {
                try {
                    ViewGroup group = (ViewGroup) findViewById(ids[i]);
                    group.setVisibility(View.VISIBLE);

                    final JSONObject item = array.getJSONObject(i);
                    ((BaseDraweeView) group.getChildAt(0)).setImageURI(item.getString("photo"));
                    ((TextView) group.getChildAt(1)).setText(item.getString("nick"));

                    group.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUserInfo(item);
                        }
                    });
                } catch (Exception e) {
                    // A bad entry is only logged; its slot has already been made visible and the
                    // loop moves on to the next slot.
                    e.printStackTrace();
                }

            } else {
                findViewById(ids[i]).setVisibility(View.GONE);
            }
        }
    }

    private void showInviter(final JSONObject user) {

        try {
            ((BaseDraweeView) findViewById(R.id.asjg_photo)).setImageURI(user.getString("photo"));
            ((TextView) findViewById(R.id.asjg_name)).setText(user.getString("nick"));
            // If "photo" or "nick" is missing the exception comes first, so the photo gets no
            // click listener.
            findViewById(R.id.asjg_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserInfo(user);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupMemberList(JSONArray array) {
        GRecyclerView gRecyclerView = (GRecyclerView) findViewById(R.id.asjg_rv);
        // A fresh adapter is built from the invitee array on each call.
        final GroupInfoAdapter adapter = new GroupInfoAdapter(this);
        adapter.setItemsFromJson(array);

        gRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {

                openUserInfo((JSONObject) adapter.getItem(position));
            }
        });
    }

    private void openUserInfo(JSONObject jsonObject) {
        try {
            // A record without "userid" is logged and no profile opens.
            String userId = jsonObject.getString("userid");
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("userid", userId);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadApplyMsg() {

        JsonWrapper params = new JsonWrapper();
        params.put("id", getIntent().getStringExtra("id"));

        HttpTask request = new HttpTask(ApiClient.getUrl("getGroupApplyMsg"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if (success) {

                    JSONObject info = json.getJSONObject("info");
                    // A request already handled on the server marks the button confirmed at once,
                    // which also sends the sureGroupApply broadcast.
                    if (info.getBoolean("done")) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                markJoinConfirmed();
                            }
                        });
                    }

                    if ("qrcode".equals(getIntent().getStringExtra("type"))) {
                        final JSONObject user = json.getJSONObject("user");
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showInviter(user);
                            }
                        });

                    }else {
                        // Any type other than "qrcode" expects "byuser" and "list" in the reply; a
                        // missing key throws JSONException out of the callback.
                        final JSONObject byUser = json.getJSONObject("byuser");
                        final JSONArray list = json.getJSONArray("list");

                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.asjg_num)).setText("邀请" + list.length() + "位朋友加入群聊");
                                showInviter(byUser);

                                // more than four invitees are shown in a list instead of single photos
                                if (getIntent().getIntExtra("num", 1) > 4) {
                                    setupMemberList(list);
                                } else {
                                    showInvitePhotos(list);
                                }
                            }
                        });
                    }
                }
            }
        });
        request.execute2();
    }

    private void markJoinConfirmed() {
        TextView join = (TextView) findViewById(R.id.asjg_join);
        join.setText("已确认");
        join.setTextColor(Color.parseColor("#999999"));
        // The plain setTextSize overload takes scaled pixels.
        join.setTextSize(18);
        join.setBackgroundResource(R.drawable.r_33e7_c5_s1_97);
        // Disabling the button keeps a handled request from being sent again.
        join.setClickable(false);

        // The broadcast carries the request id so other screens can update their copy of it.
        Intent broadcast = new Intent(BroadcastActions.getAction("sureGroupApply"));
        broadcast.putExtra("id", getIntent().getStringExtra("id"));
        sendBroadcast(broadcast);
    }

    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, new int[]{R.id.asjg_join});

        loadApplyMsg();
    }

    @Override
    protected int getLayoutId() {
        int layout = R.layout.activity_sure_m_invite;
        // Types other than "invite" and "qrcode" keep the default layout.
        if ("invite".equals(getIntent().getStringExtra("type"))) {
            if (getIntent().getIntExtra("num", 1) > 4) {
                layout = R.layout.activity_sure_m_invite_muti;
            }
        }else if ("qrcode".equals(getIntent().getStringExtra("type"))) {
            layout = R.layout.activity_sure_m_qrcode;
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asjg_join:

                final WaitingDialog dialog = new WaitingDialog(this);

                JsonWrapper params = new JsonWrapper();
                params.put("id", getIntent().getStringExtra("id"));
                // "sure" true confirms the request through the same endpoint.
                params.put("sure", true);

                HttpTask request = new HttpTask(ApiClient.getUrl("dealGroupApply"));
                request.setParams(params);

                request.setListener(new JsonResultListener() {
                    @Override
                    public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                        dialog.cancel();
                        if (success) {
                            // The photo refresh runs only when the reply has "update" set to true,
                            // and only after requestStorage calls proceed.
                            if (json.has("update") && json.getBoolean("update")) {
                                final String groupId = json.getString("groupid");
                                final JSONArray photos = json.getJSONArray("photos");
                                requestStorage(new PermissionActivity.PermissionRequest() {
                                    @Override
                                    public void proceed() {

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The update runs on a new thread and uses the
                                                // application context, so it does not depend on this
                                                // activity.
                                                GroupPhotoUpdater.updateGroupPhoto(AppBase.getAppContext(), groupId, photos);
                                            }
                                        }).start();
                                    }
                                });
                            }

                            // Marking and closing are posted right away, without waiting for the
                            // photo update thread.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    markJoinConfirmed();
                                    finish();
                                }
                            });
                        }
                    }
                });
                request.execute2();
                // The dialog is shown after the request starts and is cancelled in its callback.
                dialog.show();

                break;
        }
    }
}
