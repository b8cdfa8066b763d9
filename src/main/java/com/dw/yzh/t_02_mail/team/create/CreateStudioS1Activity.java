/*
 * Collects the first part of a studio's details (type, brand name, name, introduction) into
 * studioData and passes it as a JSON string "data" extra to CreateStudioS2Activity. initViews
 * fills the form from an optional "data" extra and picks the type by calling onClick on one of the
 * two choice views. It also locks fields when "can_edit" is false, or when an approved studio is
 * opened with "is_edit". Each edit of the host or name field runs checkTeamName, whose server
 * reply sets stateView. The next button proceeds only for an approved studio or when stateView
 * reads 名称可用. A canceled result from the next step replaces studioData, so going back keeps later
 * edits.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.z.api.storage.UserPreferences;
import com.z.api.database.User;
import com.app.api.BaseActivity2;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateStudioS1Activity extends BaseActivity2 implements View.OnClickListener, TextWatcher {

    @_ViewInject(R.id.acs1_state)
    private TextView stateView;
    @_ViewInject(R.id.acs1_rule)
    private TextView ruleView;
    @_ViewInject(R.id.acs1_host)
    private EditText hostEdit;
    @_ViewInject(R.id.acs1_name)
    private EditText nameEdit;
    @_ViewInject(R.id.acs1_intr)
    private EditText introEdit;

    /**
     * Holds every collected value plus "type", and flags such as "is_pass" and "is_edit". It is
     * replaced wholesale when a "data" string arrives, either from the launching intent or from
     * the next step's result.
     */
    private JsonWrapper studioData = new JsonWrapper();

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("创建工作站");
        getActionBarController().setBackButtonEnabled(true);
        // This activity handles clicks for both type choices and the next button. initViews also
        // calls onClick directly to apply a type.
        setClickListeners(this, R.id.acs1_c1, R.id.acs1_c2, R.id.next);
        // Both fields share this watcher, so a change to either one reruns the duplicate-name
        // check through afterTextChanged.
        hostEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
        // 更新本地角色列表
        loadRoles();
        // 传入的已有数据
        if (getIntent().getStringExtra("data") != null) {
            studioData = new JsonWrapper(getIntent().getStringExtra("data"));
            // 设置类型和品牌
            if ("专项主题工作站".equals(studioData.get("type"))) {
                // Selecting the theme type runs the c2 branch, which clears hostEdit, so the saved
                // theme is written after that call. The other type runs the c1 branch, which fills
                // hostEdit with the current user's nick rather than a stored theme.
                onClick(findViewById(R.id.acs1_c2));
                // 品牌名
                hostEdit.setText(studioData.get("theme").toString());
            } else {
                onClick(findViewById(R.id.acs1_c1));
            }
            // 工作站名称
            nameEdit.setText(studioData.get("name").toString());
            // 设置简介
            introEdit.setText(studioData.get("intr").toString());
        } else {
            onClick(findViewById(R.id.acs1_c1));
        }

        boolean canEdit = getIntent().getBooleanExtra("can_edit", true);
        // Name, host and both type choices lock either in view-only mode or when an approved
        // studio is opened with "is_edit". In the second case only, "is_edit" is set in
        // studioData, so CreateStudioS4Activity saves directly instead of moving on. The
        // introduction stays editable unless "can_edit" is false.
        if (!canEdit ||
                (studioData.get("is_pass") != null
                        && (boolean) studioData.get("is_pass")
                        && getIntent().getBooleanExtra("is_edit", false))) {

            if (canEdit)
                studioData.put("is_edit", true);

            nameEdit.setEnabled(false);
            hostEdit.setEnabled(false);

            nameEdit.setAlpha(0.5f);
            hostEdit.setAlpha(0.5f);

            findViewById(R.id.acs1_c1).setEnabled(false);
            findViewById(R.id.acs1_c2).setEnabled(false);
            findViewById(R.id.acs1_c1).setAlpha(0.5f);
            findViewById(R.id.acs1_c2).setAlpha(0.5f);

            if (!canEdit) {
                introEdit.setEnabled(false);
                introEdit.setAlpha(0.5f);
            }
        }

        // The delete action appears only when the caller passes "can_del". After confirmation it
        // sends the studio id with type 工作站 to dismissQuitTeam. On success it broadcasts
        // friendListUpdate and returns RESULT_OK.
        if (getIntent().getBooleanExtra("can_del", false)) {
            getActionBarController().setRightContent((Object)"删除");
            getActionBarController().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setContentText("确认删除工作站？");
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            final WaitingDialog waitingDialog = new WaitingDialog(getContext());

                            JsonWrapper params = new JsonWrapper();
                            params.put("id", studioData.get("id").toString());
                            params.put("type", "工作站");
                            HttpTask task = new HttpTask(ApiClient.getUrl("dismissQuitTeam"));
                            task.setParams(params);
                            task.setListener(new JsonResultListener() {
                                @Override
                                public void onJsonResult(JSONObject result, boolean success) {
                                    // The waiting dialog closes on every reply, but the screen
                                    // closes only on success.
                                    waitingDialog.cancel();
                                    if (success) {
                                        Intent intent = new Intent(BroadcastActions
                                                .getAction("friendListUpdate"));
                                        sendBroadcast(intent);
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                            task.execute2();
                            waitingDialog.show();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Requests the role list for type 工作站 and stores the reply's "list" string under key "studio"
     * in the "role" preferences. On failure, nothing is written.
     */
    private void loadRoles() {
        JsonWrapper params = new JsonWrapper();
        params.put("type", "工作站");
        HttpTask task = new HttpTask(ApiClient.getUrl("getRoles"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) throws JSONException {
                if (success) {

                    UserPreferences preferences = new UserPreferences("role");
                    preferences.edit().putString("studio", result.getString("list")).apply();
                }
            }
        });
        task.execute2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_studio_s1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code used to start CreateStudioS2Activity. RESULT_OK means a later
        // step finished, so this screen closes too. Otherwise the returned "data" replaces
        // studioData, and an empty or missing string leaves it as it was.
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                String strData = data.getStringExtra("data");
                if (strData != null && !"".equals(strData)) {
                    studioData = new JsonWrapper(strData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acs1_c1:
                ((ImageView)v).setImageResource(R.drawable.ic_photo_choose_on);
                ((ImageView)findViewById(R.id.acs1_c2)).setImageResource(R.drawable.ic_photo_choose_off);
                hostEdit.setHint("请输入个人品牌名");
                // Choosing the personal type prefills hostEdit with the current user's nick. Like
                // any text change, this triggers a name check.
                hostEdit.setText(User.getCurrentUser().getNick());
                nameEdit.setHint("请输入学术专业");
                ruleView.setText("命名规则：个人品牌名+学术专业");
                studioData.put("type", "个人品牌工作站");
                break;
            case R.id.acs1_c2:
                ((ImageView)v).setImageResource(R.drawable.ic_photo_choose_on);
                ((ImageView)findViewById(R.id.acs1_c1)).setImageResource(R.drawable.ic_photo_choose_off);
                hostEdit.setHint("请输入专项品牌名");
                hostEdit.setText("");
                nameEdit.setHint("请输入专项学术名");
                ruleView.setText("命名规则：专项品牌名+专项学术名");
                studioData.put("type", "专项主题工作站");
                break;
            case R.id.next:
                // Fields are checked in the order host, name, introduction. Each value is stored
                // before the next check, so a failed later check still leaves the earlier values
                // in studioData.
                if (hostEdit.getText().toString().equals("")) {
                    showMessage("主题或名称不能为空");
                    return;
                }
                studioData.put("theme", hostEdit.getText().toString());
                if (nameEdit.getText().toString().equals("")) {
                    showMessage("工作站名称不能为空");
                    return;
                }
                studioData.put("name", nameEdit.getText().toString());
                if (introEdit.getText().toString().equals("")) {
                    showMessage("工作站简介不能为空");
                    return;
                }
                studioData.put("intr", introEdit.getText().toString());
                // Passes for an approved studio, or when the last finished name check reported
                // 名称可用. An empty stateView or a duplicate name falls through to the message below.
                if ((studioData.get("is_pass") != null
                        && (boolean) studioData.get("is_pass"))
                        || "名称可用".equals(stateView.getText().toString())) {
                    Intent intent = new Intent(this, CreateStudioS2Activity.class);
                    intent.putExtra("data", studioData.toString());
                    intent.putExtra("can_edit", getIntent().getBooleanExtra("can_edit", true));
                    startActivityForResult(intent, 3001);
                    // In view-only mode this screen finishes right after launching the next step,
                    // so it never receives that step's 3001 result.
                    if (!getIntent().getBooleanExtra("can_edit", true))
                        finish();
                    return;
                }
                showMessage("名称不可用");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        checkTeamName();
    }

    private void checkTeamName() {
        // Example: host "A" and name "B" give "A B 工作站" and the preview "预览  A B 工作站". The server
        // receives "AB工作站", because every space is removed, including any typed inside the fields.
        final String name = hostEdit.getText().toString() + " " + nameEdit.getText().toString() + " 工作站";
        final TextView preview = (TextView) findViewById(R.id.acs1_ex);
        preview.setText("预览  " + name);
        // For approved studios, or when either field is empty, no request is sent and stateView is
        // cleared. Clearing it means the next button accepts only approved studios.
        if ((studioData.get("is_pass") != null && (boolean)studioData.get("is_pass"))
                || "".equals(hostEdit.getText().toString()) || "".equals(nameEdit.getText().toString())) {
            stateView.setText("");
            return;
        }
        JsonWrapper params = new JsonWrapper();
        params.put("type", "工作站");
        params.put("group_name", name.replace(" ", ""));
        HttpTask task = new HttpTask(ApiClient.getUrl("isTeamNameRepeat"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) throws JSONException {
                // Ignores a reply whose name no longer matches the preview, so an older reply
                // arriving after further typing cannot overwrite the state. stateView keeps its
                // previous text until a matching reply arrives.
                if (("预览  " + name).equals(preview.getText().toString())) {
                    final boolean canUse = result.getBoolean("can_use");
                    // The text and colour change are posted through getHandler() rather than set
                    // directly inside the network callback.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (canUse) {
                                stateView.setText("名称可用");
                                stateView.setTextColor(Color.parseColor("#82c5b4"));
                            } else {
                                stateView.setText("名称重复");
                                stateView.setTextColor(Color.parseColor("#f6394b"));
                            }
                        }
                    });
                }
            }
        });
        task.execute2();
    }
}
