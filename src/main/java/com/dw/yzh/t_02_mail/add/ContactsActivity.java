/*
 * Lets the user pick phone contacts and invite them by SMS. initViews loads the contacts with a
 * forced reload, sorts them with SortComparator and hands them to ContactViewV7. Each selection
 * change refreshes the selected-count label. The ok button collects the selected numbers, strips
 * spaces and hyphens, posts them to inviteBySMS behind a waiting dialog, and closes the screen on
 * success.
 */
package com.dw.yzh.t_02_mail.add;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.search.ContactSearchActivity;
import com.dw.yzh.t_02_mail.ContactViewV7;
import com.dw.yzh.t_02_mail.sort.OnItemStateListener;
import com.dw.yzh.t_02_mail.sort.SortComparator;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ContactsActivity extends BaseActivity2 implements View.OnClickListener, OnItemStateListener {

    @_ViewInject(R.id.ac_refresh_l)
    private GSwipeRefreshLayout refreshLayout;

    @_ViewInject(R.id.ac_cv)
    protected ContactViewV7 contactView;

    @_ViewInject(R.id.ac_selected)
    private TextView selectedCountText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("手机邀请");
        getActionBarController().setBackButtonEnabled(true);

        // Routes the ac_ok button to onClick below.
        setClickListeners(this, new int[]{R.id.ac_ok});

        // forceUpdate re-reads the contacts each time this screen opens. Collections.sort then
        // sorts the returned list in place, and that list is the one ContactLoader caches.
        List data = ContactLoader.loadContacts(this, true);
        Collections.sort(data, new SortComparator());
        contactView.setData(data);
        contactView.setOnStateChangeListener(this);

        // Pull-to-refresh is turned off; the layout is only used as a container here.
        refreshLayout.setEnabled(false);

        contactView.setSearchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsActivity.this, ContactSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_ok:
                // Stops with a message when nothing is selected, so no request goes out with an
                // empty mobiles array.
                if (contactView.getStateSelectedItemCount() == 0) {
                    showMessage("至少选择1人");
                    return;
                }

                List<SortItem> selected = contactView.getStateSelectedItems();
                String mobiles[] = new String[selected.size()];
                // Removes spaces and hyphens from each selected number, so "123 4567-89" is sent
                // as "123456789".
                for (int i = 0; i < selected.size(); i++)
                    mobiles[i] = selected.get(i).getContent().replace(" ", "").replace("-", "");

                JsonWrapper jsonWrapper = new JsonWrapper();
                jsonWrapper.put("mobiles", mobiles);

                final WaitingDialog dialog = new WaitingDialog(this);

                HttpTask task = new HttpTask(ApiClient.getUrl("inviteBySMS"));
                task.setParams(jsonWrapper);
                task.setListener(new JsonResultListener() {
                    @Override
                    public void onJsonResult(JSONObject result, boolean success) {
                        // The dialog closes on success and on failure alike; only success finishes
                        // the screen, so after a failure the selection stays for another try.
                        dialog.cancel();

                        if (success)
                            finish();
                    }
                });
                task.execute2();
                // The dialog is shown after the task starts.
                dialog.show();
                break;
        }
    }

    @Override
    public void onItemStateChanged(int position, int state) {
        // The label is recomputed from the view's selected count rather than from position or
        // state.
        selectedCountText.setText("已选择" + contactView.getStateSelectedItemCount() + "人");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the view and recomputes the label, so the count matches the view whenever the
        // screen comes back to the front.
        contactView.refresh();
        selectedCountText.setText("已选择" + contactView.getStateSelectedItemCount() + "人");
    }
}
