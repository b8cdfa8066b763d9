/*
 * initViews first looks for a saved user with a token and skips straight to the main screen.
 * Otherwise it sets the title, wires both buttons to onClick and hands the send button to
 * VerifyCodeHelper. onClick checks the mobile number before either action, then either sends the
 * SMS with a 60-second countdown or checks the code and calls login. A successful login saves a
 * new User, logs into chat and opens the main screen.
 */
package com.dw.yzh;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.z.api.database.User;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.FormatUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.util.VerifyCodeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: log in with a mobile number and the SMS code sent to it. A saved user goes straight
 * to the main screen.
 */
public class LoginActivity extends BaseActivity2 implements View.OnClickListener {
    @_ViewInject(R.id.al_mobile)
    private EditText mobileView;
    @_ViewInject(R.id.al_code)
    private EditText codeView;
    @_ViewInject(R.id.al_send_code)
    private TextView sendCodeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        User user = User.getCurrentUser();
        // A saved user whose token is null or empty counts as logged out and sees the login form.
        if (user != null && user.getToken() != null && !"".equals(user.getToken())) {
            openMain();
            // Returning here keeps the views from being wired on an activity that openMain has
            // already finished.
            return;
        }
        getActionBarController().setTitleContent("登录");
        setClickListeners(this, R.id.al_send_code, R.id.al_login);
        VerifyCodeHelper.resumeCountdown(this, sendCodeView);
    }

    @Override
    public void onClick(View v) {
        String mobile = mobileView.getText().toString().trim();
        // The number is checked for both buttons, so an invalid number stops a login even when a
        // code has been typed.
        String error = checkMobile(mobile);
        if (error != null) {
            showMessage(error);
        } else if (v.getId() == R.id.al_send_code) {
            VerifyCodeHelper.sendSms(mobile);
            VerifyCodeHelper.startCountdown(this, sendCodeView, 60);
        } else if ("".equals(codeView.getText().toString().trim())) {
            showMessage("验证码不能为空");
        } else {
            login(mobile, codeView.getText().toString().trim());
        }
    }

    /**
     * Returns the message to show, or null when the number is valid. The empty check comes first,
     * so "" gets the empty message rather than the format one.
     */
    private String checkMobile(String mobile) {
        if ("".equals(mobile)) {
            return "手机号不能为空";
        } else if (!FormatUtils.isMobile(mobile)) {
            return "手机号格式错误";
        }
        return null;
    }

    private void login(String mobile, String code) {
        HttpTask task = new HttpTask(ApiClient.getUrl("login"));
        JsonWrapper params = new JsonWrapper();
        params.put("mobile", mobile);
        params.put("code", code);
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject oc, boolean ok) throws JSONException {
                if (ok) {
                    // The token is read from the top level and userid from the nested userinfo
                    // object. A missing key throws JSONException before save(), so no partial user
                    // is stored.
                    JSONObject info = oc.getJSONObject("userinfo");
                    User user = new User();
                    user.setUserId(info.getString("userid"));
                    user.setToken(oc.getString("token"));
                    user.setData(info.toString());
                    user.setDate(System.currentTimeMillis());
                    user.save();
                    ChatUtils.loginChatClient();
                    // openMain runs later through getHandler() rather than inside the network
                    // callback itself.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            openMain();
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps the login screen out of the back stack, so back from the main screen
        // does not return here.
        finish();
    }
}
