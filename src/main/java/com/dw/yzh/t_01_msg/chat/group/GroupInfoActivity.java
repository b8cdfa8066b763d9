/*
 * Shows one group's details and settings, with the group picked by the "id" intent extra.
 * initViews wires the switches to local chat preferences and calls loadGroupInfo. bindGroupInfo
 * then binds the server reply, fills the fields that onClick later reads, and decides which rows
 * and adapter tiles appear. That choice depends on whether the group is user-created, whether the
 * current user is the host, and whether it belongs to a work unit. Rename and the adapter's add
 * and remove tiles return through onActivityResult, which sends the change to the server;
 * membership changes then reload the group, and so does a host-transfer broadcast.
 */
package com.dw.yzh.t_01_msg.chat.group;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_03_activity.GroupPhotoUpdater;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.dw.yzh.t_04_mine.ReviseActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.app.api.AppBase;
import com.app.api.BaseActivity2;
import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v7recyclerview.GRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群信息
 */
public class GroupInfoActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Last group object bound from the server, or null until the first successful load; protected
     * so subclasses can read it.
     */
    protected JSONObject groupInfo;
    @_ViewInject(R.id.agi_rv)
    private GRecyclerView memberList;
    @_ViewInject(R.id.agi_group_name)
    private TextView groupNameView;
    @_ViewInject(R.id.agi_group_num)
    private TextView groupNumView;
    @_ViewInject(R.id.agi_member_count)
    private TextView memberCountView;
    @_ViewInject(R.id.agi_notice)
    private Switch noticeSwitch;
    @_ViewInject(R.id.agi_top)
    private Switch topSwitch;
    @_ViewInject(R.id.agi_save)
    private Switch saveSwitch;
    private GroupInfoAdapter adapter;
    /**
     * Server "groupid" value, used only to build the QR payload; like accountId and photoUrl it
     * stays null until bindGroupInfo reaches it.
     */
    private String groupId;
    /**
     * Server "aid" value; while it is null the activity-info row ignores taps.
     */
    private String accountId;
    private String photoUrl;
    /**
     * 学术委员会、医生集团的id
     */
    private String workId;
    /**
     * Work unit label from the server's "type", or "" when absent. Its suffix picks the display
     * screen in onClick, and it is shown followed by 主页.
     */
    private String workType;

    /**
     * The action is registered through getIntentActions. When the host transfer succeeds, the
     * group is reloaded so the host-only rows and tiles are decided again.
     */
    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        if (BroadcastActions.getAction("transferGroupHostSuccess").equals(intent.getAction())) {
            loadGroupInfo();
        }
    }

    /**
     * Returns false when the "by_user" key is absent, otherwise the server's boolean; protected so
     * subclasses can decide differently.
     */
    protected boolean isByUser(JSONObject group) throws JSONException {
        return group.has("by_user") && group.getBoolean("by_user");
    }

    /**
     * Hook for subclasses to supply another adapter; it is called once in initViews, before the
     * first load.
     */
    protected GroupInfoAdapter createAdapter() {
        return new GroupInfoAdapter(this);
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("详细资料");
        getActionBarController().setBackButtonEnabled(true);

        setClickListeners(this, R.id.agi_ac_info_l, R.id.agi_member_info_l, R.id.agi_name_l, R.id.agi_m_power_l,
                R.id.agi_qr_code_l, R.id.agi_quit, R.id.agi_work_manager_l, R.id.agi_work_info_l);

        findViewById(R.id.agi_name_l).setClickable(false);
        findViewById(R.id.agi_name_l).setClickable(false);

        adapter = createAdapter();
        memberList.setAdapter(adapter);

        // This intent id keys every local preference below and every server request in this class.
        final String id = getIntent().getStringExtra("id");
        noticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ChatUtils.setNoticeEnabled(1, id, isChecked);
            }
        });

        // The listener is already attached here, so when the stored value is true this call fires
        // it and writes the same value back through setNoticeEnabled.
        noticeSwitch.setChecked(ChatUtils.isNoticeEnabled(1, id));

        // Here the state is restored before the listener is attached, so restoring it never calls
        // saveChatTop or removeChatTop.
        topSwitch.setChecked(ChatUtils.isChatTop(id));
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ChatUtils.saveChatTop(id, "group");
                } else {
                    ChatUtils.removeChatTop(id, "group");
                }
            }
        });

        // No initial state is set here. bindGroupInfo sets it from the server's "is_save", and
        // because this listener is already attached, that call saves or removes the group chat
        // locally whenever the value differs from the switch.
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ChatUtils.saveGroupChat(id);
                } else {
                    ChatUtils.removeGroupChat(id);
                }
            }
        });

        loadGroupInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected String[] getIntentActions() {
        return new String[]{BroadcastActions.getAction("transferGroupHostSuccess")};
    }

    /**
     * Fetches the group and its members. A failed request is ignored and leaves the screen as it
     * was. Binding is handed to getHandler(), so the views change there rather than inside the
     * listener callback.
     */
    protected void loadGroupInfo() {
        JsonWrapper params = new JsonWrapper();
        params.put("group", getIntent().getStringExtra("id"));

        HttpTask task = new HttpTask(ApiClient.getUrl("getGroupInfo"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(final JSONObject json, boolean success) throws JSONException {
                if (success) {
                    final JSONObject group = json.getJSONObject("group");
                    final JSONArray members = json.getJSONArray("members");
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            bindGroupInfo(group, members);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    /**
     * Any missing key throws, and the catch below only logs it, so the steps after that point keep
     * their previous state. For example, a group without "aid" never sets accountId, photoUrl, the
     * save switch or the work rows.
     */
    private void bindGroupInfo(JSONObject group, JSONArray members) {
        try {
            groupInfo = group;
            // Members replace the adapter's items. The "add" and "remove" marker strings appended
            // below come after them, so they render as the last tiles.
            adapter.setItemsFromJson(members);
            workId = group.has("wid") ? group.getString("wid") : "";
            workType = group.has("type") ? group.getString("type") : "";

            // User-created group: the quit and QR rows are shown and the activity-info row is
            // hidden. Every member sees the add tile. Only the host, whose "ghost" id matches the
            // current user, also gets rename, host transfer and the remove tile.
            if (isByUser(group)) {
                findViewById(R.id.agi_quit).setVisibility(View.VISIBLE);

                findViewById(R.id.agi_qr_code_line).setVisibility(View.VISIBLE);
                findViewById(R.id.agi_qr_code_l).setVisibility(View.VISIBLE);
                findViewById(R.id.agi_ac_info_l).setVisibility(View.GONE);

                String ghostId = group.getString("ghost");
                adapter.addItem("add");
                if (ghostId.equals(User.getCurrentUserId())) {
                    findViewById(R.id.agi_name_go).setVisibility(View.VISIBLE);
                    findViewById(R.id.agi_m_power_l).setVisibility(View.VISIBLE);
                    findViewById(R.id.agi_name_l).setClickable(true);
                    adapter.addItem("remove");
                } else {
                    findViewById(R.id.agi_name_go).setVisibility(View.GONE);
                    findViewById(R.id.agi_m_power_l).setVisibility(View.GONE);
                    findViewById(R.id.agi_name_l).setClickable(false);
                }
            } else {
                // Other groups show the activity-info row only when they have no work type.
                if ("".equals(workType)) {
                    findViewById(R.id.agi_ac_info_l).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.agi_ac_info_l).setVisibility(View.GONE);
                }
            }

            // Refreshes only after every item, including the marker strings, is in place.
            adapter.refresh();

            groupNameView.setText(group.getString("name"));
            groupNumView.setText(group.getString("id"));
            // A member_num of "12", for example, is shown as (12).
            memberCountView.setText("(" + group.getString("member_num") + ")");

            groupId = group.getString("groupid");
            accountId = group.getString("aid");
            photoUrl = group.getString("photo");
            saveSwitch.setChecked(group.getBoolean("is_save"));

            // A group tied to a work unit shows a row for that unit's home page, labelled for
            // example 医生集团主页; only the host also sees the management row. Without a work id, both
            // rows are hidden.
            if (!"".equals(workId)) {
                findViewById(R.id.agi_work_info_l).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.agi_work_info)).setText(workType + "主页");

                if (group.getString("ghost").equals(User.getCurrentUserId())) {
                    findViewById(R.id.agi_work_manager_l).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.agi_work_manager_l).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.agi_work_info_l).setVisibility(View.GONE);
                findViewById(R.id.agi_work_manager_l).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The results come from the rename screen (1001) and from the adapter's add (1002) and
        // remove (1003) pickers. Any result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                String name = data.getStringExtra("data");
                // The label changes at once, before the server's reply arrives.
                groupNameView.setText(name);

                updateGroupName(name);

            } else if (requestCode == 1002) {
                final String[] members = data.getStringArrayExtra("data");
                inviteMembers(members);

            } else if (requestCode == 1003) {
                final String[] members = data.getStringArrayExtra("data");
                removeMembers(members);
            }
        }
    }

    /**
     * On success, shows a message and broadcasts updateGroupNameSuccess carrying the group id and
     * the new name; on failure nothing happens.
     */
    private void updateGroupName(final String name) {
        JsonWrapper params = new JsonWrapper();
        params.put("groupid", getIntent().getStringExtra("id"));
        params.put("name", name);

        HttpTask task = new HttpTask(ApiClient.getUrl("updateGroupName"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) {
                if (success) {
                    showMessage("修改成功");

                    Intent intent = new Intent(BroadcastActions.getAction("updateGroupNameSuccess"));
                    intent.putExtra("groupid", getIntent().getStringExtra("id"));
                    intent.putExtra("name", name);
                    sendBroadcast(intent);
                }
            }
        });
        task.execute2();
    }

    /**
     * Sends the picked user ids and reloads the group on success. When the reply flags "update",
     * storage permission is requested and the group photo is rebuilt from the "photos" array on a
     * new thread. A "sureid" value is written as the Hyphenate group announcement for the intent's
     * group id; a HyphenateException there is only logged.
     */
    private void inviteMembers(String[] members) {
        JsonWrapper params = new JsonWrapper();
        String id = getIntent().getStringExtra("id");
        params.put("groupid", id);
        params.put("userids", members);

        HttpTask task = new HttpTask(ApiClient.getUrl("inviteGroupMember"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if (success) {
                    loadGroupInfo();
                    if (json.has("update") && json.getBoolean("update")) {

                        // This shadows the outer id, so the photo update uses the server's
                        // "groupid" rather than the intent extra.
                        final String id = json.getString("groupid");
                        final JSONArray members = json.getJSONArray("photos");
                        requestStorage(new PermissionActivity.PermissionRequest() {
                            @Override
                            public void proceed() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GroupPhotoUpdater.updateGroupPhoto(AppBase.getAppContext(), id, members);
                                    }
                                }).start();
                            }
                        });
                    }

                    if (json.has("sureid")) {

                        try {
                            // 群公告
                            EMClient.getInstance().groupManager().updateGroupAnnouncement(
                                    getIntent().getStringExtra("id"), json.getString("sureid"));
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        task.execute2();
    }

    /**
     * Same flow as inviteMembers, except that the ids go under "users", a success message is
     * shown, and there is no announcement step.
     */
    private void removeMembers(String[] members) {
        JsonWrapper params = new JsonWrapper();
        String id = getIntent().getStringExtra("id");
        params.put("groupid", id);
        params.put("users", members);

        HttpTask task = new HttpTask(ApiClient.getUrl("removeGroupMember"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if (success) {
                    showMessage("删除成功");
                    loadGroupInfo();
                    if (json.has("update") && json.getBoolean("update")) {
                        final String id = json.getString("groupid");
                        final JSONArray members = json.getJSONArray("photos");
                        requestStorage(new PermissionActivity.PermissionRequest() {
                            @Override
                            public void proceed() {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GroupPhotoUpdater.updateGroupPhoto(AppBase.getAppContext(), id, members);
                                    }
                                }).start();
                            }
                        });
                    }
                }
            }
        });
        task.execute2();
    }

    /* 点击事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agi_ac_info_l: {    //活动详细资料
                // accountId is null until bindGroupInfo sets it, so taps made before the load
                // finishes do nothing.
                if (accountId != null) {
                    Intent intent = new Intent(this, InfoActivity.class);
                    intent.putExtra("id", accountId);
                    startActivity(intent);
                }
                break;
            }
            case R.id.agi_work_info_l: {  //群类别的具体信息
                Intent intent = null;
                // The screen is chosen by the suffix of the type. A type ending in 学术委员会, for
                // example, opens HomeCom4DisplayActivity; a type that matches none of the three
                // opens nothing.
                if (workType.endsWith("工作站")) {
                    intent = new Intent(this, HomeStudio4DisplayActivity.class);
                } else if (workType.endsWith("学术委员会")) {
                    intent = new Intent(this, HomeCom4DisplayActivity.class);
                } else if (workType.endsWith("医生集团")) {
                    intent = new Intent(this, HomeBloc4DisplayActivity.class);
                }
                if (intent != null) {
                    intent.putExtra("id", workId);
                    startActivity(intent);
                }
                break;
            }
            case R.id.agi_member_info_l: {  //群成员
                Intent intent = new Intent(this, MemberActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
            }
            case R.id.agi_work_manager_l: { //群类别管理
                // Fully qualified because this MemberActivity differs from the one in this
                // package; it is opened in manager mode for the work unit.
                Intent intent = new Intent(this, com.dw.yzh.t_02_mail.team.manager.MemberActivity.class);
                intent.putExtra("type", workType);
                intent.putExtra("id", workId);
                intent.putExtra("is_manager", true);
                startActivity(intent);
                break;
            }
            case R.id.agi_m_power_l: {
                // The row that leads here is made visible only to the host.
                Intent intent = new Intent(this, PowerTransferActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                startActivity(intent);
                break;
            }
            case R.id.agi_name_l: {
                // The editor allows one line of up to 30 characters and does not allow empty text;
                // its result arrives as request 1001.
                Intent intent = new Intent(this, ReviseActivity.class);
                intent.putExtra("title", "修改群名称");
                intent.putExtra("lines", 1);
                intent.putExtra("length", 30);
                intent.putExtra("singleLine", true);
                intent.putExtra("allowNull", false);
                intent.putExtra("text", groupNameView.getText().toString());
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.agi_qr_code_l: {    //群二维码
                Intent intent = new Intent(this, QrGroupCodeActivity.class);
                // The QR payload is the server group id with the group_id: prefix; for example,
                // groupid g1 gives group_id:g1.
                intent.putExtra("data", "group_id:" + groupId);
                intent.putExtra("name", groupNameView.getText().toString());
                intent.putExtra("photo", photoUrl);
                startActivity(intent);
                break;
            }
            case R.id.agi_quit: {   //退出并删除群聊
                // Only the dialog's OK button goes on to the request.
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setContentText("确认退出并删除群聊？");
                dialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();

                        final WaitingDialog waitingDialog = new WaitingDialog(GroupInfoActivity.this);

                        JsonWrapper params = new JsonWrapper();
                        params.put("groupid", getIntent().getStringExtra("id"));

                        HttpTask task = new HttpTask(ApiClient.getUrl("quiteGroup"));
                        task.setParams(params);
                        task.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject json, boolean success) {
                                // The waiting dialog closes whatever the outcome. Only success
                                // broadcasts quiteGroup with the group id and closes this screen.
                                waitingDialog.cancel();
                                if (success) {
                                    Intent intent = new Intent(BroadcastActions.getAction("quiteGroup"));
                                    intent.putExtra("id", getIntent().getStringExtra("id"));
                                    sendBroadcast(intent);
                                    finish();
                                }
                            }
                        });
                        task.execute2();
                        // Shown after the request is queued; the listener cancels it when the
                        // reply arrives.
                        waitingDialog.show();
                    }
                });
                dialog.show();
                break;
            }
            default:
                break;
        }
    }
}
