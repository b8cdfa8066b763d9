/*
 * Payment screen for an order whose id and total_fee come in as extras. It shows the amount with
 * two decimals and offers Alipay and WeChat payment through PayHelper. Alipay reports back through
 * a callback, and WeChat through the wxPaySuccess broadcast. Either success sets RESULT_OK with
 * the order id and finishes, which HotelPayActivity receives under request 1002.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.pay.PayCallback;
import com.dw.yzh.pay.PayHelper;
import com.app.api.BaseActivity2;
import com.z.api.util.BroadcastActions;

import java.text.DecimalFormat;

public class OrderPayActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("支付");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.aop_alipay_l, R.id.aop_wechat_l);
        ((TextView) findViewById(R.id.aop_price)).setText("¥" + new DecimalFormat("0.00").format(getIntent().getDoubleExtra("total_fee", 0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aop_alipay_l:
                // On failure only a non-null message is shown; a failure with a null message
                // leaves the screen silent and open.
                PayHelper.aliPay(this, getIntent().getStringExtra("id"), new PayCallback() {
                    @Override
                    public void onResult(boolean success, String msg) {
                        if (success) {
                            Intent intent = new Intent();
                            intent.putExtra("id", getIntent().getStringExtra("id"));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (msg != null) {
                            showMessage(msg);
                        }
                    }
                });
                break;
            case R.id.aop_wechat_l:
                // No callback here. Success arrives as the wxPaySuccess broadcast handled in
                // onBroadcastReceived.
                PayHelper.wxPay(this, getIntent().getStringExtra("id"));
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // The base class handles the broadcast first; only the wxPaySuccess action ends this
        // screen.
        if (BroadcastActions.getAction("wxPaySuccess").equals(intent.getAction())) {
            Intent i1 = new Intent();
            i1.putExtra("id", getIntent().getStringExtra("id"));
            setResult(RESULT_OK, i1);
            finish();
        }
    }

    /**
     * Registering this action is what lets onBroadcastReceived see WeChat success.
     */
    @Override
    protected String[] getIntentActions() {
        return new String[]{
                BroadcastActions.getAction("wxPaySuccess"),
        };
    }
}
