/*
 * Lists saved group-send records and drives the send flow. A "new" button opens the contact
 * chooser under request 1001, whose result opens the group chat screen under request 1002, and a
 * successful send reloads the list. A long press opens a delete menu placed at the touch point;
 * tapping the surrounding overlay hides it. When no record is stored, a placeholder layout is
 * shown instead of the list.
 */
package com.dw.yzh.t_01_msg.chat.muti;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dw.yzh.R;
import com.app.api._ViewInject;
import com.z.api.database.MutiSend;
import com.app.api.BaseActivity2;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.util.List;

public class MutiSendListActivity extends BaseActivity2 implements
        View.OnClickListener,
        SwipeRefreshEvent.OnRefreshListener,
        OnItemLongClickListener {
    /**
     * Overlay around the item menu; long press shows it, and deleting or tapping the overlay hides
     * it.
     */
    @_ViewInject(R.id.bar_more_l)
    private View moreLayout;
    @_ViewInject(R.id.bar_more_item_l)
    private View itemMenuLayout;
    @_ViewInject(R.id.bar_more_del_l)
    private View deleteLayout;
    private MutiSendAdapter adapter;

    @_ViewInject(R.id.ams_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.ams_rv)
    private GRecyclerView recyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_muti_send;
    }

    private void loadData() {
        List<MutiSend> data = MutiSend.listAll();
        // ams_rl_01 is the empty state and ams_rl_02 the list; null and an empty list both count
        // as empty.
        if (data == null || data.size() <= 0) {
            findViewById(R.id.ams_rl_02).setVisibility(View.GONE);
            findViewById(R.id.ams_rl_01).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ams_rl_01).setVisibility(View.GONE);
            findViewById(R.id.ams_rl_02).setVisibility(View.VISIBLE);
            postMessageWithArg(adapter, data);
        }
    }

    @Override
    public void onRefresh(RefreshState state) {
        // Other states of the swipe layout do not reload.
        if (GSwipeRefreshLayout.isRefresh(state)) {
            loadData();
            postMessage(refreshLayout);
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, View itemView, final int position) {
        moreLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int touchX = (int) recyclerView.getTouchDownPoint().x;
        int touchY = (int) recyclerView.getTouchDownPoint().y;
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();

        // The menu anchors to the nearer edge, so it opens into the larger part of the screen: on
        // a 1080 px wide screen, a touch at x=900 aligns right with rightMargin 180, putting the
        // menu's right edge at the touch, while x=200 aligns left with leftMargin 200.
        if (touchX < screenWidth / 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = touchX;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = screenWidth - touchX;
        }
        // The same rule applies vertically: on a 1920 px tall screen, y=1500 aligns to the bottom
        // with bottomMargin 420.
        if (touchY < screenHeight / 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = touchY;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = screenHeight - touchY;
        }
        itemMenuLayout.setLayoutParams(params);
        // Rebound on every long press, so the listener captures this press's position.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MutiSend send = (MutiSend) adapter.getItem(position);
                // The stored record is deleted before its adapter row is removed, so the next
                // loadData agrees with the list.
                send.delete();
                adapter.removeItem(position);
                adapter.notifyDataSetChanged();
                moreLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("群发助手");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.ams_new, R.id.ams_new_2,
                R.id.bar_more_l);
        adapter = new MutiSendAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setOnItemLongClickListener(this);
        // Runs after the adapter is set, since loadData hands the records to it.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1001) {
                // Passes the chooser's result straight on, renaming the id array from "data" to
                // "ids".
                Intent toMutiChat = new Intent(this, MutiSendChatActivity.class);
                toMutiChat.putExtra("ids", data.getStringArrayExtra("data"));
                toMutiChat.putExtra("names", data.getStringExtra("names"));
                startActivityForResult(toMutiChat, 1002);
            } else if (requestCode == 1002) {
                // 1002 comes from both a new send and the adapter's "again" button; either way the
                // list reloads to show the new record.
                loadData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ams_new:
            case R.id.ams_new_2:
                Intent toFC = new Intent(this, MutiSendFriendsChosenActivity.class);
                toFC.putExtra("title", "选择联系人");
                startActivityForResult(toFC, 1001);
                break;
            case R.id.bar_more_l:
                // Tapping the overlay outside the menu closes it.
                moreLayout.setVisibility(View.GONE);
                break;
        }
    }

}
