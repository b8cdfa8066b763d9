/*
 * Collects one applicant's details for an activity sign-up and returns them to the caller as a
 * JSON string in the "data" result extra. initViews fetches the activity's tickets and, when a
 * "data" extra is given, prefills the form from it. showTickets then builds one selectable row per
 * ticket and keeps the chosen one in selectedTicket and selectedTicketIcon. The picker screens
 * report back through onActivityResult, which writes the picked text into the matching field. Save
 * checks the fields in order and finishes with RESULT_OK only when all of them pass.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_04_mine.info.DepartmentActivity;
import com.dw.yzh.t_04_mine.info.JobActivity;
import com.dw.yzh.t_04_mine.info.SexActivity;
import com.dw.yzh.t_04_mine.info.YesNoActivity;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.FormatUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyOneActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Request codes go out through startActivityForResult and are matched in onActivityResult's
     * switch, so they must stay distinct. Being final ints with constant values lets them serve as
     * case labels.
     */
    private final int   departmentRequest   = 2006;
    private final int   jobRequest          = 2007;

    private final int   sexRequest          = 2004;

    private final int   contactsRequest     = 2005;

    private final int   yesNoRequest        = 2008;

    private String identity = "医务工作者";
    /**
     * Ticket whose row shows the "on" icon; save reads its id, name and price. It is null until
     * showTickets reaches a ticket, which happens only after the ticket request answers.
     */
    private JSONObject selectedTicket;
    /**
     * Icon of the selected row, kept so that the next selection can switch it back to the "off"
     * image.
     */
    private ImageView selectedTicketIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_one;
    }

    /**
     * Empty text is ignored, so the field keeps its current text and colour. Any other text
     * replaces it and turns it dark grey (#333333).
     */
    private void setFieldText(TextView tv, String text) {
        if (!"".equals(text)) {
            tv.setText(text);
            tv.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Reads name, mobile, company, email, job, department, sex and is_put. getString and
     * getBoolean throw on a missing key, so one absent key stops the fill there: earlier fields
     * keep their new values and the rest are left untouched.
     */
    private void fillFormFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            ((EditText) findViewById(R.id.aao_edit_name)).setText(jsonObject.getString("name"));
            ((EditText) findViewById(R.id.aao_edit_mobile)).setText(jsonObject.getString("mobile"));
            ((EditText) findViewById(R.id.aao_edit_company)).setText(jsonObject.getString("company"));
            ((EditText) findViewById(R.id.aao_edit_mail)).setText(jsonObject.getString("email"));
            setFieldText((TextView) findViewById(R.id.aao_job), jsonObject.getString("job"));
            setFieldText((TextView) findViewById(R.id.aao_ks), jsonObject.getString("department"));
            setFieldText((TextView) findViewById(R.id.aao_sex), jsonObject.getString("sex"));
            // is_put is a boolean mapped to 是 or 否, the same two texts that save turns back into a
            // boolean.
            setFieldText((TextView) findViewById(R.id.aao_tg), jsonObject.getBoolean("is_put") ? "是" : "否");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all ticket rows and preselects the saved ticket, or else the first one. Each row is
     * built in its own try, so a bad entry is skipped and logged without stopping the rest.
     */
    private void showTickets(JSONArray tickets) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.aao_tickets_l);
        // Clearing first lets the list be rebuilt without duplicating rows.
        ll.removeAllViews();
        String savedId = savedTicketId();
        for (int i = 0; i < tickets.length(); i++) {
            try {
                JSONObject ticket = tickets.getJSONObject(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_apply_type, null);
                final ImageView stateIcon = (ImageView) view.findViewById(R.id.iat_state);
                // Ids are compared as strings, so a numeric ticket_id of 12 in the saved data
                // matches a ticket whose id is 12.
                boolean saved = savedId != null && savedId.equals(ticket.optString("id"));
                // The first row is selected by default and the saved row overrides it. With
                // tickets A, B and B's id saved: at i = 0, A is selected and lit; at i = 1, A's
                // icon is turned off and B takes over.
                if (i == 0 || saved) {
                    if (saved && selectedTicketIcon != null) {
                        selectedTicketIcon.setImageResource(R.drawable.ic_photo_choose_off);
                    }
                    selectedTicket = ticket;
                    selectedTicketIcon = stateIcon;
                    stateIcon.setImageResource(R.drawable.ic_photo_choose_on);
                } else {
                    stateIcon.setImageResource(R.drawable.ic_photo_choose_off);
                }
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tickets are compared by their JSON text, so tapping the row that is
                        // already selected does nothing. Otherwise the icons swap and both
                        // selection fields move to this row.
                        if (!ticket.toString().equals(selectedTicket.toString())) {
                            stateIcon.setImageResource(R.drawable.ic_photo_choose_on);
                            selectedTicketIcon.setImageResource(R.drawable.ic_photo_choose_off);
                            selectedTicket = ticket;
                            selectedTicketIcon = stateIcon;
                        }
                    }
                });

                ((TextView) view.findViewById(R.id.iat_name)).setText(ticket.getString("name"));
                ((TextView) view.findViewById(R.id.iat_price)).setText("¥" +
                        new DecimalFormat("0.00").format(ticket.getDouble("price")));
                ll.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No extra, an empty extra, unparsable JSON or a missing ticket_id all give null. In that case
     * showTickets falls back to the first ticket.
     */
    private String savedTicketId() {
        String data = getIntent().getStringExtra("data");
        if (data == null || "".equals(data)) return null;
        try {
            JSONObject saved = new JSONObject(data);
            return saved.has("ticket_id") ? saved.optString("ticket_id") : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Asks getTickets for the tickets of the activity named by the "id" extra. On failure no rows
     * are shown and no ticket is selected.
     */
    private void loadTickets() {
        JsonWrapper jw = new JsonWrapper();
        jw.put("aid", getIntent().getStringExtra("id"));
        HttpTask task = new HttpTask(ApiClient.getUrl("getTickets"));
        task.setParams(jw);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject jr, boolean isSuccess) throws JSONException {
                if (isSuccess) {
                    final JSONArray tickets = jr.getJSONArray("list");
                    // The rows are built in a Runnable posted to the activity's handler, so
                    // showTickets runs on that handler's thread instead of the thread that
                    // delivers the response.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showTickets(tickets);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("添加其他人员");
        getActionBarController().setBackButtonEnabled(true);

        setClickListeners(this, R.id.aao_job_l, R.id.aao_ks_l, R.id.aao_sex_l, R.id.aao_tg_l,
                R.id.aao_chose_contacts, R.id.aao_save);

        // The ticket request is asynchronous, so the form is prefilled below before the tickets
        // and their preselection appear.
        loadTickets();

        if (getIntent().getStringExtra("data") != null && !"".equals(getIntent().getStringExtra("data"))) {
            fillFormFromJson(getIntent().getStringExtra("data"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Each picker returns its choice as a string in the "data" extra. The contact picker's
            // string goes to fillFormFromJson, so it must carry the keys that method reads.
            String re = data.getStringExtra("data");
            switch (requestCode) {
                case jobRequest:
                    setFieldText((TextView) findViewById(R.id.aao_job), re);
                    break;
                case departmentRequest:
                    setFieldText((TextView) findViewById(R.id.aao_ks), re);
                    break;
                case sexRequest:
                    setFieldText((TextView) findViewById(R.id.aao_sex), re);
                    break;
                case contactsRequest:
                    fillFormFromJson(re);
                    break;
                case yesNoRequest:
                    setFieldText((TextView) findViewById(R.id.aao_tg), re);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 职位
            case R.id.aao_job_l:
                startActivityForResult(new Intent(this, JobActivity.class), jobRequest);
                break;
            // 科室
            case R.id.aao_ks_l:
                startActivityForResult(new Intent(this, DepartmentActivity.class), departmentRequest);
                break;
            // 性别
            case R.id.aao_sex_l:
                startActivityForResult(new Intent(this, SexActivity.class), sexRequest);
                break;
            // 投稿
            case R.id.aao_tg_l:
                // The yes/no picker is shared, so the question it shows comes from the title
                // extra.
                Intent yni = new Intent(this, YesNoActivity.class);
                yni.putExtra("title", "是否投稿");
                startActivityForResult(yni, yesNoRequest);
                break;
            // 选择联系人
            case R.id.aao_chose_contacts:
                startActivityForResult(new Intent(this, ApplyContactActivity.class), contactsRequest);
                break;
            // 保存
            case R.id.aao_save:
                try {
                    // The result uses the keys that fillFormFromJson and savedTicketId read.
                    // Passing this string back in as the "data" extra therefore restores both the
                    // fields and the ticket.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ticket_id", selectedTicket.getInt("id"));
                    jsonObject.put("ticket_name", selectedTicket.getString("name"));
                    jsonObject.put("price", selectedTicket.getDouble("price"));

                    EditText name = (EditText) findViewById(R.id.aao_edit_name);
                    // Fields are checked top to bottom, and the first failure shows its message
                    // and returns. One tap reports at most one problem.
                    if ("".equals(name.getText().toString())) {
                        showMessage("姓名不能为空");
                        return;
                    } else jsonObject.put("name", name.getText().toString());

                    EditText mobile = (EditText) findViewById(R.id.aao_edit_mobile);
                    if ("".equals(mobile.getText().toString())) {
                        showMessage("手机不能为空");
                        return;
                    } else if (!FormatUtils.isMobile(mobile.getText().toString())) {
                        showMessage("手机格式错误");
                        return;
                    } else jsonObject.put("mobile", mobile.getText().toString());

                    EditText company = (EditText) findViewById(R.id.aao_edit_company);
                    if ("".equals(company.getText().toString())) {
                        showMessage("单位/公司不能为空");
                        return;
                    } else jsonObject.put("company", company.getText().toString());

                    EditText email = (EditText) findViewById(R.id.aao_edit_mail);
                    if ("".equals(email.getText().toString())) {
                        showMessage("邮箱不能为空");
                        return;
                    } else jsonObject.put("email", email.getText().toString());

                    // Picker fields count as unset while they still show 请选择. setFieldText never
                    // writes an empty string, so only a real choice moves a field out of that
                    // state.
                    TextView job = (TextView) findViewById(R.id.aao_job);
                    if ("请选择".equals(job.getText().toString())) {
                        showMessage("请选择职位/职称");
                        return;
                    } else jsonObject.put("job", job.getText().toString());

                    TextView ks = (TextView) findViewById(R.id.aao_ks);
                    if ("请选择".equals(ks.getText().toString())) {
                        showMessage("请选择科室");
                        return;
                    } else jsonObject.put("department", ks.getText().toString());

                    TextView sex = (TextView) findViewById(R.id.aao_sex);
                    if ("请选择".equals(sex.getText().toString())) {
                        showMessage("请选择性别");
                        return;
                    } else jsonObject.put("sex", sex.getText().toString());

                    TextView tg = (TextView) findViewById(R.id.aao_tg);
                    if ("请选择".equals(tg.getText().toString())) {
                        showMessage("请选择是否投稿");
                        return;
                    } else jsonObject.put("is_put", "是".equals(tg.getText().toString()));

                    Intent intent = new Intent();
                    intent.putExtra("data", jsonObject.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
