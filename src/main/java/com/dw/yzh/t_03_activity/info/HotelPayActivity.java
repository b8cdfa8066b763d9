/*
 * Collects a hotel booking (check-in and check-out day, room count and optional invoice details),
 * shows a live price and posts the order. The two date rows open an inline DatePicker bounded by
 * the intent's time_begin and time_end. Its OK button stores the chosen day in beginTime or
 * endTime, depending on pickTarget, and then recomputes the price. The room row starts
 * HotelRoomNumActivity under request 1001, whose returned count becomes roomNum. Submitting builds
 * hotel_info and, when the invoice switch is on, bill_info, posts them to postHotelOrder and on
 * success opens OrderPayActivity under request 1002; a paid result then finishes this screen with
 * RESULT_OK.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.DateUtils2;
import com.z.api.util.FormatUtils;
import com.z.api.util.JsonWrapper;

import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelPayActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Its min and max dates are reset every time a date row is tapped, so both rows share the same
     * bounds.
     */
    @_ViewInject(R.id.datePicker)
    DatePicker datePicker;

    /**
     * Holds the label text of the invoice delivery option tapped last, starting with the on-site
     * value. buildInvoiceInfo compares it with "快递领取" to decide whether recipient, mobile and
     * address are required, and sends it as "express".
     */
    private String payMethod = "现场领取";
    /**
     * beginTime and endTime are epoch milliseconds of the local midnight of the chosen days. -1
     * means not chosen yet, which both updatePrice and buildHotelInfo check for.
     */
    private long beginTime = -1;
    private long endTime = -1;
    /**
     * View id of the date row that opened the picker, so that OK knows which end of the stay to
     * set; -1 until a row is tapped.
     */
    private int pickTarget = -1;

    /**
     * Starts at 1 and is replaced only by a RESULT_OK reply to request 1001.
     */
    private int roomNum = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hotel_pay;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("酒店订单");
        getActionBarController().setBackButtonEnabled(true);
        // Every listed view is routed through the single switch in onClick.
        setClickListeners(this, R.id.picker_date, R.id.ok,
                R.id.aa_apply,
                R.id.ahp_begin_l,
                R.id.ahp_end_l,
                R.id.ahp_num_l,
                R.id.aap_state,
                R.id.aap_type_01,
                R.id.aap_type_02);
    }

    /**
     * Shows placeholders until both dates are set, the end is after the start and there is at
     * least one room; otherwise it shows nights and total. Example: price extra 300, 2 rooms, stay
     * from the 1st to the 4th gives 3 days and 300 × 2 × 3 = 1800, displayed as ¥1800.00.
     */
    private void updatePrice() {
        if (beginTime == -1 || endTime == -1 || endTime <= beginTime || roomNum <= 0) {
            ((TextView) findViewById(R.id.ahp_total_num)).setText("共--天");
            ((TextView) findViewById(R.id.aa_price)).setText("--");
        } else {
            // Integer division by 86,400,000 ms keeps whole days only.
            int day_total = (int) ((endTime - beginTime) / (1000 * 60 * 60 * 24));
            ((TextView) findViewById(R.id.ahp_total_num)).setText("共" + day_total + "天");
            // Without a "price" extra the rate is 0.0, so the total shows ¥0.00.
            double total = getIntent().getDoubleExtra("price", 0.0) * roomNum * day_total;
            DecimalFormat df = new DecimalFormat("0.00");
            ((TextView) findViewById(R.id.aa_price)).setText("¥" + df.format(total));
        }
    }

    /**
     * Returns one of three kinds of value: a JSONObject of invoice fields when the switch is on
     * and every check passes; a String holding the first failed check's message; or null when the
     * switch is off or a JSON error is caught. submitOrder tells them apart with instanceof.
     */
    private Object buildInvoiceInfo() {
        Object invoiceInfo = null;
        try {
            JSONObject json = new JSONObject();
            Switch sw_bill = ((Switch) findViewById(R.id.aap_state));
            boolean bill = sw_bill.isChecked();
            if (bill) {
                EditText text = (EditText) findViewById(R.id.aap_edit_tt);
                // Title and tax id are required whatever the delivery method.
                if ("".equals(text.getText().toString())) {
                    return "发票抬头不能为空";
                }
                json.put("title", text.getText().toString());
                text = (EditText) findViewById(R.id.aap_edit_code);
                if ("".equals(text.getText().toString())) {
                    return "税号不能为空";
                }
                json.put("tax_id", text.getText().toString());
                text = (EditText) findViewById(R.id.aap_edit_code);
                json.put("remark", text.getText().toString());
                // Recipient, mobile and address are required, and the mobile format checked, only
                // for express delivery; for on-site pickup their possibly empty text is still put.
                boolean kd = "快递领取".equals(payMethod);
                text = (EditText) findViewById(R.id.aap_edit_rcv);
                if (kd && "".equals(text.getText().toString())) {
                    return "收件人不能为空";
                }

                json.put("name", text.getText().toString());
                text = (EditText) findViewById(R.id.aap_edit_mobile);
                if (kd && "".equals(text.getText().toString())) {
                    return "手机号不能为空";
                }
                if (kd && !FormatUtils.isMobile(text.getText().toString())) {
                    return "手机号格式错误";
                }
                json.put("mobile", text.getText().toString());

                text = (EditText) findViewById(R.id.aap_edit_address);
                if (kd && "".equals(text.getText().toString())) {
                    return "地址不能为空";
                }
                json.put("address", text.getText().toString());
                json.put("express", payMethod);

                invoiceInfo = json;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return invoiceInfo;
    }

    /**
     * Returns null when a date is missing or begin is not before end, even though the ids were
     * already put; a missing hotel_id or room_id extra becomes 0. roomNum is not checked here.
     */
    private JSONObject buildHotelInfo() {
        JSONObject hotelInfo = null;
        try {
            JSONObject json = new JSONObject();
            json.put("hotel_id", getIntent().getIntExtra("hotel_id", 0));
            json.put("room_id", getIntent().getIntExtra("room_id", 0));
            json.put("num", roomNum);
            if (beginTime == -1 || endTime == -1 || beginTime >= endTime) {
                return null;
            }
            json.put("time_begin", beginTime);
            json.put("time_end", endTime);
            hotelInfo = json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return hotelInfo;
    }

    /**
     * Checks run in order: hotel info first, then invoice. The first failure shows a message and
     * returns before any request is sent.
     */
    private void submitOrder() {
        try {
            JsonWrapper params = new JsonWrapper();
            params.put("aid", getIntent().getStringExtra("id"));
            if (buildHotelInfo() == null) {
                showMessage("酒店信息不全");
                return;
            }
            // buildHotelInfo is called again to get the object; it reads the same fields, so it
            // passes the same check as the call above.
            params.put("hotel_info", buildHotelInfo());
            Switch sw_bill = ((Switch) findViewById(R.id.aap_state));
            boolean bill = sw_bill.isChecked();
            params.put("bill", bill);
            Object invoice;
            // The invoice is built only when the switch is on. A null result from the builder
            // falls into the else branch and shows the generic incomplete-invoice message.
            if (bill && (invoice = buildInvoiceInfo()) != null) {
                if (invoice instanceof String) {
                    showMessage("" + invoice);
                    return;
                }
                params.put("bill_info", invoice);
            } else if (bill) {
                showMessage("发票信息不全");
                return;
            }
            HttpTask task = new HttpTask(ApiClient.getUrl("postHotelOrder"));
            task.setParams(params);
            // Only the success case acts: order.id and order.total_fee are handed to the payment
            // screen. A failed reply changes nothing here.
            task.setListener(new JsonResultListener() {
                @Override
                public void onJsonResult(JSONObject jo, boolean success) throws JSONException {
                    if (success) {
                        JSONObject order = jo.getJSONObject("order");
                        Intent intent = new Intent(getContext(), OrderPayActivity.class);
                        intent.putExtra("id", order.getString("id"));
                        intent.putExtra("total_fee", order.getDouble("total_fee"));
                        // Request code 1002 is how the payment outcome comes back to
                        // onActivityResult.
                        startActivityForResult(intent, 1002);
                    }
                }
            });
            task.execute2();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Falls back to 1 if the reply carries no count.
                    roomNum = data.getIntExtra("num", 1);
                    ((TextView) findViewById(R.id.ahp_num)).setText(roomNum + "间");
                    updatePrice();
                    break;
                case 1002:
                    showMessage("预定成功");
                    // Passes success on to whoever started this screen.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ahp_num_l:
                Intent intent = new Intent(this, HotelRoomNumActivity.class);
                // The room list offers 1 to N, where N is this activity's own "num" extra (default
                // 1), not the current roomNum.
                intent.putExtra("num", getIntent().getIntExtra("num", 1));
                startActivityForResult(intent, 1001);
                break;
            // Invoice form visibility follows the switch's checked state at the moment of the
            // click.
            case R.id.aap_state:
                Switch etSwitch = (Switch) v;
                boolean sw_check = etSwitch.isChecked();
                if (sw_check) {
                    findViewById(R.id.aap_state_l).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.aap_state_l).setVisibility(View.GONE);
                }
                break;
            // The two delivery options act as a pair: the tapped one gets the selected colour and
            // background, the other is reset. payMethod takes the tapped label's text, which is
            // the value later compared and sent.
            case R.id.aap_type_01:// 现场领取
                TextView siteTypeOn = (TextView) findViewById(R.id.aap_type_01);
                siteTypeOn.setTextColor(Color.parseColor("#00A7E5"));
                siteTypeOn.setBackgroundResource(R.drawable.item_apply_select);
                TextView expressTypeOff = (TextView) findViewById(R.id.aap_type_02);
                expressTypeOff.setTextColor(Color.parseColor("#666666"));
                expressTypeOff.setBackgroundResource(R.drawable.r_00_c3_s1_ce);
                // Hides the express-only fields (recipient, mobile, address).
                findViewById(R.id.aap_kd_l).setVisibility(View.GONE);
                payMethod = ((TextView) v).getText().toString();
                break;
            case R.id.aap_type_02:// 快递领取
                TextView siteTypeOff = (TextView) findViewById(R.id.aap_type_01);
                siteTypeOff.setTextColor(Color.parseColor("#666666"));
                siteTypeOff.setBackgroundResource(R.drawable.r_00_c3_s1_ce);
                TextView expressTypeOn = (TextView) findViewById(R.id.aap_type_02);
                expressTypeOn.setTextColor(Color.parseColor("#00A7E5"));
                expressTypeOn.setBackgroundResource(R.drawable.item_apply_select);
                findViewById(R.id.aap_kd_l).setVisibility(View.VISIBLE);
                payMethod = ((TextView) v).getText().toString();
                break;
            case R.id.ahp_begin_l:
            case R.id.ahp_end_l:
                // Both rows use the same bounds from the intent; missing extras default to 0.
                long time_begin = getIntent().getLongExtra("time_begin", 0);
                long time_end = getIntent().getLongExtra("time_end", 0);
                findViewById(R.id.picker_date).setVisibility(View.VISIBLE);
                datePicker.setMinDate(time_begin);
                datePicker.setMaxDate(time_end);
                pickTarget = v.getId();
                break;
            case R.id.ok:
                // Date(year - 1900, month, day) gives local midnight. DatePicker months are
                // 0-based like Date's, so no adjustment is needed.
                Date date = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth());
                if (R.id.ahp_begin_l == pickTarget) {
                    beginTime = date.getTime();
                    ((TextView) findViewById(R.id.ahp_begin_date)).setText(DateUtils2.formatMonthDay(date.getTime()));
                    ((TextView) findViewById(R.id.ahp_begin_week)).setText(DateUtils2.getWeekdayName(date.getDay()));
                } else if (R.id.ahp_end_l == pickTarget) {
                    endTime = date.getTime();
                    ((TextView) findViewById(R.id.ahp_end_date)).setText(DateUtils2.formatMonthDay(date.getTime()));
                    ((TextView) findViewById(R.id.ahp_end_week)).setText(DateUtils2.getWeekdayName(date.getDay()));
                }
                // updatePrice runs even when pickTarget matches neither row, then control falls
                // into the hide case below.
                updatePrice();
                // falls through to hide the picker
            case R.id.picker_date:
                // Tapping the picker overlay itself just hides it and leaves the dates unchanged.
                findViewById(R.id.picker_date).setVisibility(View.GONE);
                break;
            case R.id.aa_apply:
                submitOrder();
                break;
        }
    }
}
