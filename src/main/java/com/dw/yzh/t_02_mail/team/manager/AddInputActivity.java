/*
 * Lets a manager add one member to a team by mobile number, name and an optional role, with the
 * team given by the "type" and "id" extras of the launching intent. initViews fills the role
 * overlay with a single "无" row, then loadRoles fetches the team's roles from getRoleAll and
 * rebuilds the overlay through showRoles on the handler. Tapping a role row copies its name into
 * roleText and hides the overlay, and submit later reads the role back from that text. submit
 * posts to addOne4Team and finishes on success. If the reply has "register" set to false, a dialog
 * offers to send the same parameters to inviteOne4Team instead.
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonArrayUtils;
import com.z.api.util.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddInputActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * The chosen role is held only as this view's text, so submit has to tell real roles from the
     * placeholder strings by comparing that text.
     */
    @_ViewInject(R.id.amai_zw)
    private TextView roleText;

    private void showRoles(String[] roles) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.amai_roles_l);
        // Clearing first lets the server list replace the initial "无" placeholder instead of being
        // appended after it.
        layout.removeAllViews();
        for (int i = 0; i < roles.length; i++) {
            try {
                final String role = roles[i];
                TextView textView = new TextView(this);
                textView.setText(role);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(16);
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (MainApp.dpUnit * 50)));
                textView.setGravity(Gravity.CENTER);
                layout.addView(textView);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a role switches the text from the placeholder colour to the
                        // value colour and closes the overlay in one tap.
                        roleText.setText(role);
                        roleText.setTextColor(Color.parseColor("#666666"));
                        findViewById(R.id.amai_roles_rl).setVisibility(View.GONE);
                    }
                });


                // Separators go only between rows, so n roles give n-1 lines; for example ["A",
                // "无"] builds two rows and one line.
                if (i < roles.length - 1) {
                    View lineView = new View(this);
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    lineView.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
                    lineView.setPadding((int) (MainApp.dpUnit * 15), 0,
                            (int) (MainApp.dpUnit * 15), 0);
                    layout.addView(lineView);
                }
            } catch (Exception e) {
                // A row that fails to build is logged and skipped, and the loop goes on with the
                // next role.
                e.printStackTrace();
            }
        }
    }

    private void submit() {
        // One WaitingDialog instance is shared by the add request and the optional invite request,
        // so either callback can dismiss it.
        final WaitingDialog waitingDialog = new WaitingDialog(this);
        final JsonWrapper params = new JsonWrapper();
        EditText edit1 = (EditText) findViewById(R.id.amai_mobile);
        // Only an empty mobile blocks the request; the name is sent even when it is empty.
        if ("".equals(edit1.getText().toString())) {
            showMessage("手机号不能为空");
            return;
        }
        params.put("mobile", edit1.getText().toString());
        final EditText edit2 = (EditText) findViewById(R.id.amai_name);
        params.put("name", edit2.getText().toString());

        String role = roleText.getText().toString();
        // "无" and "请选择" both mean no role, so the "role" key is left out entirely rather than sent
        // with one of those values.
        if (!("无".equals(role) || "请选择".equals(role))) {
            params.put("role", role);
        }
        // Both extras are read from the launching intent and are sent as given, including when
        // they are null.
        params.put("type", getIntent().getStringExtra("type"));
        params.put("id", getIntent().getStringExtra("id"));
        HttpTask task = new HttpTask(ApiClient.getUrl("addOne4Team"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) throws JSONException {
                // The spinner is dismissed on every outcome; on a failure other than "not
                // registered" the screen simply stays open.
                waitingDialog.cancel();
                if (success) {
                    showMessage("添加成功");
                    finish();
                } else if (result != null && result.has("register") && !result.getBoolean("register")) {
                    // The user is not registered yet: offer to send an invitation instead
                    getHandler().post(new Runnable() {
                        // The invitation dialog is built inside a Runnable posted to getHandler()
                        // rather than directly in the listener, as loadRoles also does.
                        @Override
                        public void run() {
                            final MessageDialog dialog = new MessageDialog(getContext());
                            dialog.setContentText("该用户还未注册，立即邀请该用户加入？");
                            dialog.setOkText("邀请");
                            dialog.setOkTextColor(Color.parseColor("#FF00A7E5"));
                            dialog.setOkClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                    HttpTask task = new HttpTask(ApiClient.getUrl("inviteOne4Team"));
                                    // The invite reuses the same params object, so it carries
                                    // exactly the mobile, name, role, type and id that were sent
                                    // to addOne4Team.
                                    task.setParams(params);
                                    task.setListener(new JsonResultListener() {
                                        @Override
                                        public void onJsonResult(JSONObject result, boolean success) {
                                            // On a failed invite the spinner closes and the screen
                                            // stays open with no message.
                                            waitingDialog.cancel();
                                            if (success) {
                                                showMessage("邀请成功");
                                                finish();
                                            }
                                        }
                                    });
                                    // The request is started before the shared spinner is shown
                                    // again, in the same order as the add request at the end of
                                    // submit.
                                    task.execute2();
                                    waitingDialog.show();
                                }
                            });
                            dialog.show();
                        }
                    });
                }
            }
        });
        task.execute2();
        waitingDialog.show();
    }

    /**
     * Fetches the team's role names. "无" is always appended as the last entry, so the user can
     * clear a role. If the request fails, the placeholder list from initViews stays.
     */
    private void loadRoles() {
        JsonWrapper params = new JsonWrapper();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));
        HttpTask task = new HttpTask(ApiClient.getUrl("getRoleAll"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean success) throws JSONException {
                if (success) {
                    JSONArray array = result.getJSONArray("list");
                    // "无" is added after the server's roles, so it is always the last row and no
                    // separator follows it.
                    array.put("无");
                    final String[] roles = JsonArrayUtils.toStringArray(array);
                    // The array is converted before posting, so the Runnable only touches views.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showRoles(roles);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("添加成员");
        getActionBarController().setBackButtonEnabled(true);

        // next submits, amai_zw_l opens the role overlay, and a tap on amai_roles_rl outside a
        // role row closes it again.
        setClickListeners(this, new int[]{R.id.next, R.id.amai_zw_l, R.id.amai_roles_rl});

        // The placeholder stays in place if getRoleAll fails, so the overlay always has at least
        // one choice.
        showRoles(new String[]{"无"});
        loadRoles();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_add_input;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                submit();
                break;
            case R.id.amai_zw_l:
                findViewById(R.id.amai_roles_rl).setVisibility(View.VISIBLE);
                break;
            case R.id.amai_roles_rl:
                findViewById(R.id.amai_roles_rl).setVisibility(View.GONE);
                break;
        }
    }
}
