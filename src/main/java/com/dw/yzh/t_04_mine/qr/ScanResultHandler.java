/*
 * Turns the result of a scan screen into navigation: the Intent's extras decide between a failure
 * toast and a screen chosen by the decoded text's prefix. It reads the keys QrScanActivity writes,
 * which are result_type, result_string and type.
 */
package com.dw.yzh.t_04_mine.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dw.yzh.WebLoginConfirmActivity;
import com.dw.yzh.t_01_msg.chat.group.SureJoinGroupActivity;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.app.api.AppBase;

public class ScanResultHandler {

    /**
     * Does nothing unless resultCode is RESULT_OK and extras are present. Bundle.getInt returns 0
     * for a missing key, so a bundle without result_type matches neither branch.
     */
    public static void handleScanResult(int resultCode, Intent data, Context context) {
        if (resultCode == Activity.RESULT_OK && data != null) {

            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // result_type 1: decoded text, 2: decoding failed
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                // Strip the WeChat authorization wrapper to get the raw payload
                if (result != null && result.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https%3a%2f%2fgate.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo&state=doctor")) {
                    result = result.replace("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=https%3a%2f%2fgate.example%2fwechat%2fapp%2fauthorization&response_type=code&scope=snsapi_userinfo&state=doctor", "")
                            .replace("#wechat_redirect", "");
                }
                // Prefixes are tested in order and the first match wins. The login prefix is kept
                // inside qid, while the id prefixes below are removed; for example, "group_id:15"
                // opens SureJoinGroupActivity with id "15".
                if (result != null && result.startsWith("qrcode_login:")) {
                    Intent intent = new Intent(context, WebLoginConfirmActivity.class);
                    intent.putExtra("qid", result);
                    context.startActivity(intent);
                } else if (result != null && result.startsWith("group_id:")) {
                    Intent intent = new Intent(context, SureJoinGroupActivity.class);
                    intent.putExtra("id", result.replace("group_id:", ""));
                    context.startActivity(intent);
                } else if (result != null && result.startsWith("studio_id:")) {
                    Intent intent = new Intent(context, HomeStudio4DisplayActivity.class);
                    intent.putExtra("id", result.replace("studio_id:", ""));
                    context.startActivity(intent);
                } else if (result != null && result.startsWith("com_id:")) {
                    Intent intent = new Intent(context, HomeCom4DisplayActivity.class);
                    intent.putExtra("id", result.replace("com_id:", ""));
                    context.startActivity(intent);
                } else if (result != null && result.startsWith("bloc_id:")) {
                    Intent intent = new Intent(context, HomeBloc4DisplayActivity.class);
                    intent.putExtra("id", result.replace("bloc_id:", ""));
                    context.startActivity(intent);
                } else if (bundle.getInt("type") == 0) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userid", result);
                    context.startActivity(intent);
                }
            } else if (bundle.getInt("result_type") == 2) {
                AppBase.showShortToast("解析二维码失败");
            }
        }
    }
}
