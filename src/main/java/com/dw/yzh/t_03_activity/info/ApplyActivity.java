/*
 * Builds the list of people registering for one activity and submits it. initViews adds a
 * placeholder header row, and loadAnimations then puts one participant at the top, built from the
 * first ticket and the current user's profile. After each change to the list, createIntentFilter
 * recomputes the total price and stores it in this Activity's own Intent as "price". The changes
 * are the ticket load, a form result under request 1001, and a deletion reported through
 * onComplete. The apply button reads that string to choose between an immediate free order and the
 * payment screen (request 1002).
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.PermissionActivity;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.z.api.database.User;
import com.z.api.net.JsonResultListener;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends PermissionActivity implements View.OnClickListener, CompletionCallback {

    @_ViewInject(R.id.aa_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.aa_rv)
    private GRecyclerView recyclerView;
    private ApplyAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply;
    }

    @Override
    protected void initViews() {

        getActionBarController().setBackButtonEnabled(true);
        getActionBarController().setTitleContent("活动报名");

        setClickListeners(this, new int[]{R.id.aa_apply});

        refreshLayout.setEnabled(false);
        adapter = new ApplyAdapter(this);
        recyclerView.setAdapter(adapter);
        // A bare Object is the header item. ApplyAdapter shows it as the add row and leaves it out
        // of totals and submitted infos.
        adapter.addItem(new Object());
        adapter.setItemClickListener(this);

        // This runs before any ticket arrives, so the total starts at "¥0.00" and the price extra
        // is set before the first click.
        createIntentFilter();
        loadAnimations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The participant form returned JSON, which is inserted at the top, and then the
                // total is recomputed. A missing or malformed string is caught and logged, and the
                // list stays as it was.
                case 1001:
                    String json = data.getStringExtra("data");
                    try {
                        adapter.addItemAt(new JSONObject(json), 0);
                        adapter.refresh();
                        createIntentFilter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The payment screen reported success, so this screen closes too.
                case 1002:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aa_apply:
                // getApplyInfos counts only participant objects. A list holding just the header
                // row gives length 0, and the prompt is shown instead.
                if (adapter.getApplyInfos().length() > 0) {
                    // This is the formatted total that createIntentFilter wrote into the Intent,
                    // for example "¥0.00" when all participant prices sum to zero.
                    String price = getIntent().getStringExtra("price");
                    JSONArray apply_infos = adapter.getApplyInfos();
                    // Free registrations are ordered directly, paid ones go through the payment screen
                    if ("¥0.00".equals(price)) {
                        submitApply(apply_infos);
                    } else {
                        Intent intent = new Intent(this, ApplyPayActivity.class);
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        intent.putExtra("price", price);
                        // The infos are sent as a JSON string, a snapshot of the list at the
                        // moment of the click.
                        intent.putExtra("apply_infos", apply_infos.toString());
                        startActivityForResult(intent, 1002);
                    }
                } else {
                    showMessage("请添加其他人员");
                }
                break;
        }
    }

    /**
     * Requests the tickets for activity id. If the list is not empty, it puts one participant at
     * the top, using the first ticket and the current user's profile, with is_put false. A failure
     * or an empty list leaves only the header row.
     */
    private void loadAnimations() {

        JsonWrapper wrapper = new JsonWrapper();
        wrapper.put("aid", getIntent().getStringExtra("id"));

        HttpTask task = new HttpTask(ApiClient.getUrl("getTickets"));
        task.setParams(wrapper);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) throws JSONException {
                if (success) {
                    JSONArray apply_tickets = json.getJSONArray("list");
                    if (apply_tickets.length() > 0) {
                        JSONObject apply_ticket = apply_tickets.getJSONObject(0);
                        JSONObject item = new JSONObject();
                        item.put("ticket_id", apply_ticket.getInt("id"));
                        item.put("ticket_name", apply_ticket.getString("name"));
                        item.put("price", apply_ticket.getDouble("price"));
                        item.put("name", User.getCurrentUser().getNick());
                        item.put("mobile", User.getCurrentUser().getMobile());
                        item.put("company", User.getCurrentUser().getHospitalName());
                        item.put("email", User.getCurrentUser().getEmail());
                        item.put("job", User.getCurrentUser().getJob());
                        item.put("department", User.getCurrentUser().getDepartment());
                        item.put("sex", User.getCurrentUser().getSex());
                        item.put("is_put", false);
                        adapter.addItemAt(item, 0);
                        postMessage(adapter);
                        // The total is recomputed inside a Runnable posted to the Activity's
                        // handler, so the TextView is updated on that handler's thread.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                createIntentFilter();
                            }
                        });
                    }
                }
            }
        });
        task.execute2();
    }

    /**
     * ApplyAdapter calls this after deleting a participant, which keeps the shown and stored total
     * in step with the list.
     */
    @Override
    public void onComplete() {
        createIntentFilter();
    }

    /**
     * Sums every participant price through registerHolderTypes and formats it with two decimals,
     * so 50.0 and 30.5 give "¥80.50". The result is shown in aa_price and also written to this
     * Activity's own Intent, where onClick reads it back.
     */
    private void createIntentFilter() {
        String price = "¥" + new DecimalFormat("0.00").format(adapter.registerHolderTypes());
        ((TextView) findViewById(R.id.aa_price)).setText(price);
        getIntent().putExtra("price", price);
    }

    /**
     * Sends the participants as an order with bill false. The waiting dialog is cancelled in the
     * listener whatever the outcome, but only a success shows the message and finishes.
     */
    private void submitApply(JSONArray apply_infos) {
        try {
            WaitingDialog dialog = new WaitingDialog(this);
            JsonWrapper wrapper = new JsonWrapper();
            wrapper.put("aid", getIntent().getStringExtra("id"));
            wrapper.put("apply_infos", apply_infos);
            wrapper.put("bill", false);
            HttpTask api = new HttpTask(ApiClient.getUrl("postApplyOrder"));
            api.setParams(wrapper);
            api.setListener(new JsonResultListener() {
                @Override
                public void onJsonResult(JSONObject json, boolean success) {
                    dialog.cancel();
                    if (success) {
                        showMessage("报名成功");
                        finish();
                    }
                }
            });
            api.execute2();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
