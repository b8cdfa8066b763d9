/*
 * Collects the first step of creating or editing an academic committee: brand name, academic
 * direction and project. Each edit of the three fields rebuilds a preview. Unless the record is
 * already marked is_pass, it also asks the server whether the combined name is taken and writes
 * the answer into stateText. The next button validates the fields, stores them into formData and
 * opens CreateComS2Activity with request code 3001. formData travels as a JSON string and comes
 * back on cancel, and intent extras select create, edit, view-only and deletable modes.
 */
package com.dw.yzh.t_02_mail.team.create;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建学术委员会
 * 下一步填写学委更多信息
 */
public class CreateComS1Activity extends BaseActivity2 implements TextWatcher, View.OnClickListener {
    @_ViewInject(R.id.acc1_host)
    private EditText nameEdit;//品牌名
    @_ViewInject(R.id.acc1_name)
    private EditText mainSubjectEdit;//学术方向
    @_ViewInject(R.id.acc1_p)
    private EditText projectEdit;//项目
    @_ViewInject(R.id.acc1_state)
    private TextView stateText;

    /**
     * Form state passed through every step as a JSON string; initViews and onActivityResult may
     * replace the whole object, so a reference kept to the old one goes stale.
     */
    private JsonWrapper formData = new JsonWrapper();

    /**
     * 判断名称是否可用
     */
    private void checkNameAvailable() {
        // Example: name A, direction B, project C gives "A B C 学术委员会". The spaces serve the
        // preview only and are stripped from the server query, which also removes any spaces typed
        // into the fields.
        final String groupText = nameEdit.getText().toString() + " " + mainSubjectEdit.getText().toString() + " " + projectEdit.getText().toString() + " 学术委员会";
        //预览
        final TextView previewView = (TextView) findViewById(R.id.acc1_ex);
        previewView.setText("预览  " + groupText);
        // The server check runs only when the record is not already approved (is_pass true) and
        // all three fields are non-empty. Otherwise the state text is cleared, which also blocks
        // the next button unless is_pass is set.
        if (!(formData.get("is_pass") != null && (boolean) formData.get("is_pass")) && !"".equals(nameEdit.getText().toString()) && !"".equals(mainSubjectEdit.getText().toString()) && !"".equals(projectEdit.getText().toString())) {
            //判断组织名是否可用
            JsonWrapper params = new JsonWrapper();
            params.put("type", "学术委员会");
            params.put("group_name", groupText.replace(" ", ""));
            HttpTask request = new HttpTask(ApiClient.getUrl("isTeamNameRepeat"));
            request.setParams(params);
            request.setListener(new JsonResultListener() {
                @Override
                public void onJsonResult(JSONObject obj, boolean success) throws JSONException {
                    //预览已变化时不显示本次结果
                    if (("预览  " + groupText).equals(previewView.getText().toString())) {
                        // A reply is used only if the preview still shows the text this request
                        // was built from, so replies for names the user has since changed are
                        // dropped and cannot overwrite a newer result.
                        final boolean canUse = obj.getBoolean("can_use");//是否可用
                        // The label update is posted through getHandler() rather than made
                        // directly inside the network callback.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (canUse) {
                                    // onClick compares stateText with this exact string, so the
                                    // label doubles as the availability flag; changing the wording
                                    // here breaks the next button.
                                    stateText.setText("名称可用");
                                    stateText.setTextColor(Color.parseColor("#82c5b4"));
                                }
                                else {
                                    stateText.setText("名称重复");
                                    stateText.setTextColor(Color.parseColor("#f6394b"));
                                }
                            }
                        });
                    }
                }
            });
            request.execute2();
        }
        else {
            stateText.setText("");
        }
    }

    /**
     * 读取身份标签
     */
    private void loadRoles() {
        // Fetches the role labels for the committee type and caches the raw list string in the
        // role preferences under com, the same key CreateComS3Activity returns from getStorageKey.
        // A failed request leaves any earlier cached value in place.
        JsonWrapper params = new JsonWrapper();
        params.put("type", "学术委员会");
        HttpTask request = new HttpTask(ApiClient.getUrl("getRoles"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject object, boolean success) throws JSONException {
                if (success) {
                    UserPreferences preferences = new UserPreferences("role");
                    preferences.edit().putString("com", object.getString("list")).apply();
                }

            }
        });
        request.execute2();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for each edit of any of the three fields, including the setText calls in initViews,
        // so every keystroke starts a new name check.
        checkNameAvailable();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("创建学术委员会");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.next);
        // Listeners are added before the intent data fills the fields, so the filled values also
        // trigger a check. formData is replaced before those setText calls, so an is_pass record
        // skips the server query.
        nameEdit.addTextChangedListener(this);
        mainSubjectEdit.addTextChangedListener(this);
        projectEdit.addTextChangedListener(this);
        loadRoles();
        //编辑
        if (getIntent().getStringExtra("data") != null) {
            // Edit mode: the data extra is expected to hold name, main_subject and project keys,
            // which are copied into the fields.
            formData = new JsonWrapper(getIntent().getStringExtra("data"));
            nameEdit.setText(formData.get("name").toString());
            mainSubjectEdit.setText(formData.get("main_subject").toString());
            projectEdit.setText(formData.get("project").toString());
        }
        //查看
        boolean can_edit = getIntent().getBooleanExtra("can_edit", true);
        // Fields are locked when can_edit is false (view only) or when an approved record is
        // opened with is_edit. In the latter case is_edit is stored into formData, which makes
        // CreateComS2Activity submit directly instead of opening the third step.
        if ((!can_edit) || (formData.get("is_pass") != null && (boolean) formData.get("is_pass") && getIntent().getBooleanExtra("is_edit",false))) {
            if (can_edit) {
                formData.put("is_edit", true);
            }
            nameEdit.setEnabled(false);
            mainSubjectEdit.setEnabled(false);
            projectEdit.setEnabled(false);
            nameEdit.setAlpha((float) 0.5);
            mainSubjectEdit.setAlpha((float) 0.5);
            projectEdit.setAlpha((float) 0.5);
        }

        boolean can_del = getIntent().getBooleanExtra("can_del",false);
        if(can_del){
            // The delete action appears only when the caller passes can_del true, and it asks for
            // confirmation before calling dismissQuitTeam.
            getActionBarController().setRightContent((Object)"删除");
            getActionBarController().setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MessageDialog confirmDialog = new MessageDialog(getContext());
                    confirmDialog.setContentText("确认删除学术委员会？");
                    confirmDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDialog.cancel();
                            final WaitingDialog waitingDialog = new WaitingDialog(getContext());
                            JsonWrapper params = new JsonWrapper();
                            // The id comes from the loaded data, so deletion relies on edit mode
                            // having filled formData.
                            params.put("id",formData.get("id").toString());
                            params.put("type","学术委员会");
                            final HttpTask request = new HttpTask(ApiClient.getUrl("dismissQuitTeam"));
                            request.setParams(params);
                            request.setListener(new JsonResultListener() {
                                @Override
                                public void onJsonResult(JSONObject obj, boolean success) {
                                    waitingDialog.cancel();
                                    if(success){
                                        //更新列表
                                        Intent intent = new Intent(BroadcastActions.getAction("friendListUpdate"));
                                        sendBroadcast(intent);
                                        // RESULT_OK tells the caller the committee is gone; a
                                        // failed request only closes the waiting dialog and keeps
                                        // the screen open.
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                            request.execute2();
                            waitingDialog.show();
                        }
                    });
                    confirmDialog.show();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_com_s1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code for CreateComS2Activity. RESULT_OK means the flow finished, so
        // this step closes too. Any other result carries the form JSON saved by
        // CreateComS2Activity.onBackPressed, which replaces formData so second-step entries
        // survive going back.
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
            else {
                String response = data.getStringExtra("data");
                if (response != null && !"".equals(response)) {
                    formData = new JsonWrapper(response);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // Each field is checked in order and written into formData as soon as it passes,
                // so a later failure still leaves the earlier values stored.
                if (nameEdit.getText().toString().equals("")) {
                    showMessage("品牌名不能为空");
                } else {
                    formData.put("name",nameEdit.getText().toString());
                    if(mainSubjectEdit.getText().toString().equals("")){
                        showMessage("学术方向不能为空");
                    }else{
                        formData.put("main_subject",mainSubjectEdit.getText().toString());
                        if(projectEdit.getText().toString().equals("")){
                            showMessage("课题组成或项目不能为空");
                        }
                        else{
                            formData.put("project",projectEdit.getText().toString());
                            // Continues when the record is approved or the latest applied check
                            // reported the name as available.
                            if ((formData.get("is_pass") != null && (boolean) formData.get("is_pass")) || "名称可用".equals(stateText.getText().toString())) {
                                Intent intent = new Intent(this, CreateComS2Activity.class);
                                intent.putExtra("data", formData.toString());
                                intent.putExtra("can_edit",getIntent().getBooleanExtra("can_edit",true));
                                startActivityForResult(intent, 3001);
                                // In view-only mode this step closes once the second step is
                                // opened, so the 3001 result is never handled here.
                                if(!getIntent().getBooleanExtra("can_edit",true)){
                                    finish();
                                }
                            }
                            else {
                                showMessage("名称不可用");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
