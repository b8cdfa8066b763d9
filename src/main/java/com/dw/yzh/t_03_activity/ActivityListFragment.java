/*
 * Base for fragments that list events from a paged server API, with an optional banner row on top
 * and an empty-state layout. A subclass names the API and may change the request parameters, the
 * empty text and whether the empty-state button is shown. bindViews wires the adapter and the
 * refresh listener, then calls initData before the first loadData(0). Pull-to-refresh reloads from
 * offset 0, and load-more passes the number of event rows already shown. A row tap opens the
 * detail screen with request 1001, whose "del" result removes that row, and a 3001 result from the
 * edit screen reloads the list.
 */
package com.dw.yzh.t_03_activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.create2.CreateStep01Activity;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.dw.yzh.t_04_mine.zz.ZZStep01Activity;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.database.User;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动一些列表的基类 无数据为空的 ！！！
 */
public abstract class ActivityListFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {

    @_ViewInject(R.id.fa_rv)
    protected GRecyclerView recyclerView;
    @_ViewInject(R.id.fa_refresh_l)
    protected GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.fa_null_l)
    protected LinearLayout nullLayout;
    @_ViewInject(R.id.fa_null_btn_l)
    protected View nullButtonLayout;
    @_ViewInject(R.id.fa_null_text)
    protected TextView nullText;

    protected BaseActivityAdapter adapter;
    private int selectedPosition = -1;

    /**
     * The returned value is passed straight to HttpTask as the request address.
     */
    protected abstract String getApiName();

    /**
     * Called once in bindViews, after the views are wired and before the first load.
     */
    protected abstract void initData();

    /**
     * The default parameters carry only the offset as count; subclasses can override this to send
     * more fields.
     */
    protected JsonWrapper buildParams(int index) {
        JsonWrapper jw = new JsonWrapper();
        jw.put("count", index);
        return jw;
    }

    protected void loadData(final int page_index) {
        WaitingDialog loadingDialog = null;
        // The waiting dialog appears only on a first load into an empty list, not on a refresh of
        // a filled list or on load-more.
        if (page_index == 0&&adapter.getItemCount()==0) {
            loadingDialog = new WaitingDialog(getContext());
            loadingDialog.show();

        }
        final WaitingDialog dl = loadingDialog;
        HttpTask task = new HttpTask(getApiName());
        task.setParams(buildParams(page_index));
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject obj, boolean success) throws JSONException {

                if (dl != null) dl.cancel();

                postData(refreshLayout);
                if (success) {
                    final List datas;
                    if (page_index == 0) {
                        datas = new ArrayList();
                        // On the first page, the whole response object, tagged type=banner,
                        // becomes row 0 when it carries a non-empty banners array;
                        // BaseActivityAdapter draws such a row as the carousel.
                        if (obj.has("banners") && obj.getJSONArray("banners").length() > 0) {
                            obj.put("type", "banner");
                            datas.add(obj);
                        }
                    } else {
                        // Later pages append to a clone of the current items, which may start with
                        // the banner row.
                        datas = (List) adapter.getItems().clone();
                    }
                    JSONArray array = obj.getJSONArray("activitys");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            datas.add(array.getJSONObject(i));
                        }
                    } else {
                        // An empty page turns load-more off; only a pull-to-refresh turns it back
                        // on.
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    postPair(adapter, datas);
                    // The empty layout is toggled only when its visibility has to change, and the
                    // change is posted to the handler; the optional button follows it only when
                    // showNullButton returns true.
                    if (datas.size() == 0 && nullLayout.getVisibility() != View.VISIBLE) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                nullLayout.setVisibility(View.VISIBLE);
                                if (showNullButton()) {
                                    nullButtonLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else if (datas.size() > 0 && nullLayout.getVisibility() != View.GONE) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                nullLayout.setVisibility(View.GONE);
                                if (showNullButton()) {
                                    nullButtonLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                }
            }
        });
        task.execute2();
    }

    /**
     * Subclasses return true to show nullButtonLayout together with the empty layout.
     */
    protected boolean showNullButton() {
        return false;
    }

    /**
     * Set into nullText once, in bindViews.
     */
    protected String getNullText() {
        return "";
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        Intent intent = new Intent(getContext(), InfoActivity.class);
        intent.putExtra("data", adapter.getItem(position).toString());
        // 1001 is matched in onActivityResult to drop a deleted event.
        startActivityForResult(intent, 1001);
        selectedPosition = position;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_activity;
    }

    @Override
    protected void bindViews(View view) {
        // Passing this fragment makes the adapter start edit screens with this fragment's
        // startActivityForResult, so the 3001 result arrives in onActivityResult here.
        adapter = new BaseActivityAdapter(getContext(), this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        setClickListeners(this, new int[]{});
        // Skipped when nullText was not injected.
        if (nullText != null) {
            nullText.setText(getNullText());
        }
        initData();
        loadData(0);
    }

    @Override
    public void onRefresh(RefreshState state) {
        if (GSwipeRefreshLayout.isRefresh(state)) {
            // A pull-to-refresh turns load-more back on before reloading from offset 0.
            refreshLayout.setLoadMoreEnabled(true);
            loadData(0);
        } else {
            // The banner row is no event, so it does not count in the offset.
            int count = adapter.getItemCount();
            // Example: a banner row plus 10 events gives 11 items, so the next page is requested
            // with count 10.
            loadData(count > 0 && adapter.getItemType(0) == R.layout.item_activity_banner ? count - 1 : count);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fa_create: {
                // Creating an event needs a current user with isAuth true; otherwise a dialog
                // offers to open ZZStep01Activity and closes itself after starting it.
                if (User.getCurrentUser() == null || !User.getCurrentUser().isAuth()) {
                    final MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setContentText("您的资质还未完成认证，认证通过后即可发布活动，请尽快完成认证，是否现在就去认证？");
                    messageDialog.setOkText("");
                    messageDialog.setOkTextColor(Color.parseColor(""));
                    messageDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), ZZStep01Activity.class);
                            startActivity(intent);
                            messageDialog.cancel();
                        }
                    });
                    messageDialog.show();
                } else {
                    startActivity(new Intent(getContext(), CreateStep01Activity.class));
                }
                break;
            }
            case R.id.fa_null_btn: {
                // The empty-state button broadcasts a changeTab action asking for tab3, then
                // closes the host activity.
                Intent intent = new Intent(BroadcastActions.getAction("changeTab"));
                intent.putExtra("tab", "tab3");
                getActivity().sendBroadcast(intent);
                getActivity().finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                if (data != null) {
                    if ("del".equals(data.getStringExtra("type"))) {
                        // selectedPosition must still point at the tapped row; postData(adapter)
                        // then updates the list.
                        adapter.removeItem(selectedPosition);
                        postData(adapter);
                    }
                }
            } else if (requestCode == 3001) {
                // 3001 comes back from the edit screen opened by BaseActivityAdapter, so the list
                // is reloaded from the start.
                loadData(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets the adapter's stop flag so its auto-scroll thread leaves its loop.
        adapter.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner auto-scroll while the fragment is paused; onResume resumes it.
        adapter.registerHolderTypes();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.resumeAutoScroll();
    }

}
