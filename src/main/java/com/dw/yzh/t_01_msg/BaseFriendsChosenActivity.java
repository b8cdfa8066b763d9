/*
 * Lists the sorted friends as a picker, pre-marks any ids passed in the "chosen" extra, and
 * returns the ids of the selected items. initViews titles the screen from the "title" extra, turns
 * off pull-to-refresh and search, and loads the list. onItemStateChanged keeps the selected-count
 * label current. Tapping ai_ok always ends the screen with RESULT_OK, and adds a "data" string
 * array only when at least one item is selected.
 */
package com.dw.yzh.t_01_msg;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.ContactViewV7;
import com.dw.yzh.t_02_mail.sort.MailItem;
import com.dw.yzh.t_02_mail.sort.OnItemStateListener;
import com.dw.yzh.t_02_mail.sort.SortItem;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.database.Friends;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;

import java.util.List;

public class BaseFriendsChosenActivity extends BaseActivity2 implements View.OnClickListener,
        OnItemStateListener {

    @_ViewInject(R.id.ai_refresh_l)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.ai_cv)
    protected ContactViewV7 contactView;
    @_ViewInject(R.id.ai_selected)
    protected TextView selectedCountView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    /**
     * Sets state 2 on each friend whose id appears in chosenIds before handing the list to the
     * view; a null list marks nothing. The nested loop compares every chosen id with every friend,
     * so a duplicate id just marks the same item again.
     */
    private void markChosen(List<String> chosenIds) {
        List<MailItem> data = loadFriends();
        if (chosenIds != null) {
            for (String uid : chosenIds) {
                for (MailItem item : data) {
                    if (uid.equals(item.getId()))
                        item.setState(2);
                }
            }
        }
        contactView.setData(data);
    }

    /**
     * Acts as the overridable data source for markChosen. The base version asks Friends for its
     * sorted items with argument 0.
     */
    protected List<MailItem> loadFriends() {
        return Friends.getSortedItems(0);
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent(getIntent().getStringExtra("title"));
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.ai_ok);
        contactView.setOnStateChangeListener(this);
        refreshLayout.setEnabled(false);
        contactView.setSearchVisibility(View.GONE);
        markChosen(getIntent().getStringArrayListExtra("chosen"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ai_ok:
                // Ids are copied in the order getStateSelectedItems returns them, and the array
                // length equals the list size.
                if (contactView.getStateSelectedItemCount() > 0) {
                    List<SortItem> list = contactView.getStateSelectedItems();
                    String[] selected = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        selected[i] = list.get(i).getId();
                    }
                    Intent result = new Intent();
                    result.putExtra("data", selected);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemStateChanged(int state, int index) {
        selectedCountView.setText("已选择" + contactView.getStateSelectedItemCount() + "人");
    }

}
