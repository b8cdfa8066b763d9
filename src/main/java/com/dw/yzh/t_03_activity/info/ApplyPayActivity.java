/*
 * Final step of an activity sign-up: it shows the price and applicant count from the launching
 * intent, lets the user ask for an invoice and choose how to receive it, then posts the order. The
 * invoice Switch shows or hides the invoice section. The two delivery buttons set deliveryMode and
 * toggle the courier fields. The pay button runs submitOrder, which gathers the invoice through
 * buildBillInfo. A free order finishes at once; a paid one opens OrderPayActivity with request
 * 1002, and a RESULT_OK from it finishes this screen with RESULT_OK too.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dw.yzh.R;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.FormatUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交报名
 */
public class ApplyPayActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Text of the last tapped delivery button. buildBillInfo requires the courier fields only
     * while this equals 快递领取.
     */
    private String deliveryMode = "现场领取";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_pay;
    }

    /**
     * 创建发票信息
     */
    private Object buildBillInfo() {
        // Returns one of three kinds of value: null when the invoice switch is off or an exception
        // occurs, a String holding the first error message, or the finished JSONObject. Title and
        // tax id are always required.
        try {
            JSONObject jsonObject = new JSONObject();
            if (!((Switch) findViewById(R.id.aap_state)).isChecked()) return null;
            else {
                EditText et = (EditText) findViewById(R.id.aap_edit_tt);
                if ("".equals(et.getText().toString())) return "发票抬头不能为空";
                else jsonObject.put("title", et.getText().toString());

                et = (EditText) findViewById(R.id.aap_edit_code);
                if ("".equals(et.getText().toString())) return "税号不能为空";
                else jsonObject.put("tax_id", et.getText().toString());

                jsonObject.put("remark", ((EditText) findViewById(R.id.aap_edit_code)).getText().toString());

                // With 现场领取 chosen, an empty receiver, mobile or address passes and is sent as
                // typed. With 快递领取 chosen, an empty address returns 地址不能为空.
                boolean needEx = "快递领取".equals(deliveryMode);
                et = (EditText) findViewById(R.id.aap_edit_rcv);
                if (needEx && "".equals(et.getText().toString())) return "收件人不能为空";
                else jsonObject.put("name", et.getText().toString());

                et = (EditText) findViewById(R.id.aap_edit_mobile);
                if (needEx && "".equals(et.getText().toString())) return "手机号不能为空";
                else if (needEx && !FormatUtils.isMobile(et.getText().toString())) return "手机号格式错误";
                else jsonObject.put("mobile", et.getText().toString());

                et = (EditText) findViewById(R.id.aap_edit_address);
                if (needEx && "".equals(et.getText().toString())) return "地址不能为空";
                else jsonObject.put("address", et.getText().toString());
                jsonObject.put("express", deliveryMode);
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // A missing or malformed apply_infos extra throws while building the request. The catch
        // then ends the tap without sending anything.
        try {
            JsonWrapper wrapper = new JsonWrapper();
            wrapper.put("aid", getIntent().getStringExtra("id"));
            wrapper.put("apply_infos", new JSONArray(getIntent().getStringExtra("apply_infos")));

            boolean needBill = ((Switch) findViewById(R.id.aap_state)).isChecked();
            wrapper.put("bill", Boolean.valueOf(needBill));
            if (needBill) {
                Object bill = buildBillInfo();
                // A String is shown as the error, and a JSONObject is sent as bill_info. With the
                // switch on, null can only come from an exception inside buildBillInfo, and it is
                // reported as 发票信息不全.
                if (bill != null) {
                    if (bill instanceof String) {
                        showMessage("" + bill);
                        return;
                    } else wrapper.put("bill_info", bill);
                } else {
                    showMessage("发票信息不全");
                    return;
                }
            }

            HttpTask task = new HttpTask(ApiClient.getUrl("postApplyOrder"));
            task.setParams(wrapper);
            task.setListener(new JsonResultListener() {
                @Override
                public void onJsonResult(JSONObject jr, boolean isSuccess) throws JSONException {
                    if (isSuccess) {
                        JSONObject orderInfo = jr.getJSONObject("order");
                        // A total_fee of 0 means there is nothing to pay, so the sign-up ends
                        // here. Any other amount goes to payment with the order id and fee.
                        if (0 == orderInfo.getDouble("total_fee")) {
                            showMessage("报名成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Intent intent = new Intent(getContext(), OrderPayActivity.class);
                            intent.putExtra("id", orderInfo.getString("id"));
                            intent.putExtra("total_fee", orderInfo.getDouble("total_fee"));
                            startActivityForResult(intent, 1002);
                        }
                    }
                }
            });
            task.execute2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("提交报名");
        getActionBarController().setBackButtonEnabled(true);


        setClickListeners(this, R.id.aap_pay, R.id.aap_state, R.id.aap_type_01, R.id.aap_type_02);

        ((TextView) findViewById(R.id.aap_price)).setText(getIntent().getStringExtra("price"));
        try {
            ((TextView) findViewById(R.id.aap_num)).setText(new JSONArray(getIntent().getStringExtra("apply_infos")).length() + "人");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    showMessage("报名成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aap_state:
                // The Switch has already toggled by the time the click arrives, so its new state
                // decides whether the invoice section is shown.
                if (((Switch) v).isChecked()) {
                    findViewById(R.id.aap_state_l).setVisibility(View.VISIBLE);
                } else findViewById(R.id.aap_state_l).setVisibility(View.GONE);
                break;
            case R.id.aap_type_01: {
                TextView tv = (TextView) findViewById(R.id.aap_type_01);
                tv.setTextColor(Color.parseColor("#00A7E5"));
                tv.setBackgroundResource(R.drawable.item_apply_select);
                tv = (TextView) findViewById(R.id.aap_type_02);
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setBackgroundResource(R.drawable.r_00_c3_s1_ce);
                findViewById(R.id.aap_kd_l).setVisibility(View.GONE);
                // Each delivery button swaps the highlight colours and backgrounds and stores its
                // own label in deliveryMode. Only the second button shows the courier section
                // aap_kd_l.
                deliveryMode = ((TextView) v).getText().toString();
                break;
            }
            case R.id.aap_type_02: {
                TextView tv = (TextView) findViewById(R.id.aap_type_01);
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setBackgroundResource(R.drawable.r_00_c3_s1_ce);
                tv = (TextView) findViewById(R.id.aap_type_02);
                tv.setTextColor(Color.parseColor("#00A7E5"));
                tv.setBackgroundResource(R.drawable.item_apply_select);
                findViewById(R.id.aap_kd_l).setVisibility(View.VISIBLE);
                deliveryMode = ((TextView) v).getText().toString();
                break;
            }
            case R.id.aap_pay:
                submitOrder();
                break;
        }
    }
}
