/*
 * Collects an application reason and an optional role, then hands both back to the calling
 * activity as result extras. initViews first shows a role list holding only "无", then loadRoles
 * queries "getRoleAll" with the id and type extras and, on success, replaces that list with the
 * server's roles plus a trailing "无". The list sits in the amai_roles_rl overlay, opened by
 * tapping amai_zw_l and closed by tapping the overlay or picking a role. Send returns the reason
 * as "data" and the role as "role", turning the "无" and "请选择" texts into an empty string.
 */
package com.dw.yzh.t_02_mail.team.display;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.JsonArrayUtils;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamApplyActivity extends BaseActivity2 implements View.OnClickListener {


    /**
     * Reason text; send is refused while it is empty, otherwise its text is returned as "data".
     */
    @_ViewInject(R.id.af_reason)
    protected EditText reasonEdit;
    /**
     * Its displayed text is the only record of the picked role, so onClick reads the selection
     * back from this label.
     */
    @_ViewInject(R.id.amai_zw)
    private TextView roleText;


    /**
     * Rebuilds the overlay's list from scratch on each call, so the server list replaces the
     * initial "无" list instead of being added after it.
     */
    private void showRoles(final String[] roles) {
        LinearLayout rolesL = (LinearLayout) findViewById(R.id.amai_roles_l);
        rolesL.removeAllViews();
        for (int i = 0; i < roles.length; i++) {
            try {
                final String role = roles[i];
                TextView roleView = new TextView(TeamApplyActivity.this);
                roleView.setText(role);
                roleView.setTextColor(Color.parseColor("#333333"));
                roleView.setTextSize(16f);
                // Each role row is 50dp tall and fills the width; MainApp.dpUnit converts dp to
                // pixels.
                roleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * MainApp.dpUnit)));
                roleView.setGravity(Gravity.CENTER);
                rolesL.addView(roleView);
                // role is a final local per iteration, so each row's listener writes its own text
                // into roleText.
                roleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        roleText.setText(role);
                        roleText.setTextColor(Color.parseColor("#666666"));
                        findViewById(R.id.amai_roles_rl).setVisibility(View.GONE);
                    }
                });
                // Dividers go only between rows: three roles give five children, row, divider,
                // row, divider, row.
                if (i < roles.length - 1) {
                    View roleSpace = new View(TeamApplyActivity.this);
                    roleSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    roleSpace.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
                    roleSpace.setPadding((int) (15 * MainApp.dpUnit), 0, (int) (15 * MainApp.dpUnit), 0);
                    rolesL.addView(roleSpace);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Results reach showRoles through a task posted on getHandler(), not by a direct call inside
     * the listener; when ok is false nothing is posted and the initial "无" list stays.
     */
    private void loadRoles() {
        JsonWrapper params = new JsonWrapper();
        params.put("id", getIntent().getStringExtra("id"));
        params.put("type", getIntent().getStringExtra("type"));
        HttpTask task = new HttpTask(ApiClient.getUrl("getRoleAll"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject result, boolean ok) throws JSONException {
                if (ok) {
                    JSONArray l = result.getJSONArray("list");
                    // Appending "无" to the server array keeps a no-role choice as the last entry.
                    l.put("无");
                    final String[] roles = JsonArrayUtils.toStringArray(l);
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
        getActionBarController().setTitleContent("申请信息");
        setClickListeners(this, R.id.af_send,R.id.amai_zw_l,R.id.amai_roles_rl);
        // Gives the overlay one choice before the request returns, or if it fails.
        showRoles(new String[]{"无"});
        loadRoles();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team_apply;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amai_zw_l:
                findViewById(R.id.amai_roles_rl).setVisibility(View.VISIBLE);
                break;
            case R.id.amai_roles_rl:
                findViewById(R.id.amai_roles_rl).setVisibility(View.GONE);
                break;
            case R.id.af_send:
                // Only an empty string is refused; a reason of spaces counts as filled in.
                if (reasonEdit.getText().toString().length() == 0) {
                    showMessage("请填写验证信息");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", reasonEdit.getText().toString());
                    String role = roleText.getText().toString();
                    // Both the "无" choice and the "请选择" text are sent as an empty role, so the
                    // caller sees the same value for either.
                    if ("无".equals(role) || "请选择".equals(role)) {
                        intent.putExtra("role", "");
                    } else {
                        intent.putExtra("role", role);
                    }
                    // The result goes only to a caller that started this activity for a result; it
                    // carries "data" and "role".
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
