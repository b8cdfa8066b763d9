/*
 * Starts app payments for a server-side order through two channels. wxPay asks the "wxCreate"
 * endpoint for signed prepay fields, copies them into a WeChat PayReq and sends it through the
 * WeChat SDK; no outcome is reported back from here. aliPay asks "alipayCreate" for an order
 * string and hands the response text to the alipay class. It parses what comes back with PayResult
 * and, through the activity's handler, notifies the optional callback and shows a toast. Both
 * methods send with execute2 and do all further work inside the listener.
 */
package com.dw.yzh.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.app.api.AppBase;
import com.app.api.BaseActivity;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.ResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付help
 */
public class PayHelper {


    /**
     * A failed request is ignored. Any missing field makes getString throw the JSONException that
     * the listener declares, so sendReq is not reached.
     */
    public static void wxPay(final Context context, String orderId) {
        JsonWrapper jo = new JsonWrapper();
        jo.put("order_id", orderId);
        HttpTask hc = new HttpTask(ApiClient.getUrl("wxCreate"));
        hc.setParams(jo);
        hc.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSuc) throws JSONException {
                if (isSuc) {
                    // Each PayReq field is copied from the same-named key of the server's "result"
                    // object.
                    JSONObject jo = json.getJSONObject("result");
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = jo.getString("mch_id");                     /** 商家ID */
                    request.prepayId = jo.getString("prepayid");                    /** 服务器返回的支付交易会话ID  */
                    request.packageValue = jo.getString("package");
                    request.nonceStr = jo.getString("noncestr");                    /**  随机字符串(防重发)  */
                    request.timeStamp = jo.getString("timestamp");                  /**  时间戳(防重发) */
                    request.sign = jo.getString("sign");                            /**  签名  */

                    /** 支付前先将应用注册到微信 */
                    IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    // The request is handed to WeChat here; this method gives its caller no
                    // result.
                    api.sendReq(request);
                }
            }
        });
        hc.execute2();
    }

    /**
     * callback may be null. The waiting dialog is shown after the request is queued and is
     * cancelled as the first step of the response.
     */
    public static void aliPay(final BaseActivity activity, String orderId, final PayCallback callback) {
        final WaitingDialog dialog = new WaitingDialog(activity);
        JsonWrapper jo = new JsonWrapper();
        jo.put("order_id", orderId);
        HttpTask hc = new HttpTask(ApiClient.getUrl("alipayCreate"));
        hc.setParams(jo);
        hc.setListener(new ResultListener() {
            @Override
            public void onResult(String data, Intent e, String source, boolean success) {
                dialog.cancel();
                com.alipay.f.a.b_2 alipay = new com.alipay.f.a.b_2(activity);
                final String result = alipay.a(source, true);
                // The callback and toasts run through the activity's handler, not inside the
                // listener.
                activity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PayResult payResult = new PayResult(result);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            if (callback != null) callback.onResult(true, payResult.getResult());
                            AppBase.showShortToast("支付成功");
                        } else {
                            // A pending "8000" status still reports failure to the callback with a
                            // null result; only the toast differs.
                            if (callback != null) callback.onResult(false, null);
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            // "8000"代表支付结果确认中
                            if (TextUtils.equals(resultStatus, "8000")) {
                                AppBase.showShortToast("支付结果确认中");
                            } else {
                                AppBase.showShortToast("支付失败");
                            }
                        }
                    }
                });
            }
        });
        hc.execute2();
        dialog.show();
    }




}
