/*
 * Searches for users from the action-bar search box through two different requests. Every
 * non-empty text change fires searchMailUsers, whose results fill the list in mobile-number mode.
 * The search button or the keyboard's search action fires searchUsers on the same text; it opens
 * UserInfoActivity directly for a single match, or fills the list in hospital-and-department mode
 * for several. Both requests share one adapter and the two views emptyView and toastView:
 * emptyView marks no result from searchUsers, toastView an empty box or no result from
 * searchMailUsers. Tapping a row opens UserInfoActivity for that row's userid.
 */
package com.dw.yzh.t_02_mail.search;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchActivity extends BaseActivity2 implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener, SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_user;
    }

    @_ViewInject(R.id.as_rc)
    private GRecyclerView recyclerView;
    @_ViewInject(R.id.as_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    /**
     * Shared by both searches; its infoType is set by whichever request fills it last.
     */
    private UserSearchAdapter adapter;
    @_ViewInject(R.id.as_search_toast)
    private View toastView;
    @_ViewInject(R.id.as_search_null)
    private View emptyView;

    private int clickedPosition = -1;

    @Override
    protected void initViews() {
        setFontHelperEnabled(true);
        getActionBarController().setRootBackgroundColor(Color.parseColor("#f2f2f2"));
        getActionBarController().setSearchMode(true);
        getActionBarController().setSearchClickListener(this);
        getActionBarController().addSearchTextWatcher((TextWatcher) this);
        getActionBarController().setSearchEditorActionListener((TextView.OnEditorActionListener) this);
        // Starts disabled to match onTextChanged, which enables the button only while the box
        // holds text.
        getActionBarController().setSearchButtonEnabled(false);
        getActionBarController().setSearchButtonText("搜索");
        getActionBarController().setSearchHint("手机号/姓名");
        getActionBarController().setSearchBackImage(R.drawable.action_bar_back_gray);
        refreshLayout.setOnRefreshListener(this);
        // Swipe refresh is disabled, but searchUsers still calls postMessage on every response.
        refreshLayout.setEnabled(false);
        adapter = new UserSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
    }

    /**
     * Sends the whole current search text, whatever was typed, under the "mobile" key.
     */
    protected void searchUsers() {
        JsonWrapper wrapper = new JsonWrapper();
        wrapper.put("mobile", getActionBarController().getSearchText());
        HttpTask task = new HttpTask(ApiClient.getUrl("searchUsers"));
        task.setParams(wrapper);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSuccess) throws JSONException {
                postMessage(refreshLayout);
                if (isSuccess) {
                    // A missing users array throws JSONException out of onJsonResult, after
                    // postMessage has run but before any view is changed.
                    JSONArray users = json.getJSONArray("users");
                    // Exactly one match skips the list: UserInfoActivity opens for that userid and
                    // the list, emptyView and toastView stay as they were.
                    if (users.length() == 1) {
                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                        intent.putExtra("userid", users.getJSONObject(0).getString("userid"));
                        startActivity(intent);
                    } else if (users.length() > 1) {
                        // infoType 0 makes each row show hospital and department. It is set before
                        // postMessageWithArg hands over the users.
                        adapter.setInfoType(0);
                        postMessageWithArg(adapter, users);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setVisibility(View.GONE);
                                toastView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Zero matches and a failed request (below) end the same way, with a
                        // cleared list and emptyView shown. searchMailUsers shows toastView for
                        // the same cases instead.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                                toastView.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                            toastView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    /**
     * Called with the full text on every non-empty keystroke, with no cancelling of earlier
     * requests. Each response replaces the list regardless of which keystroke produced it.
     */
    private void searchMailUsers(String key) {
        JsonWrapper wrapper = new JsonWrapper();
        wrapper.put("key", key);
        HttpTask task = new HttpTask(ApiClient.getUrl("searchMailUsers"));
        task.setParams(wrapper);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean isSuccess) throws JSONException {
                if (isSuccess) {
                    JSONArray users = json.getJSONArray("users");
                    if (users.length() > 0) {
                        // infoType 1 makes each row show the mobile number instead of hospital and
                        // department.
                        adapter.setInfoType(1);
                        postMessageWithArg(adapter, users);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setVisibility(View.GONE);
                                toastView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clearItems();
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.GONE);
                                toastView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            toastView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        task.execute2();
    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled. It is enabled only while the box has text, so this
        // path never searches on an empty box.
        switch (v.getId()) {
            case R.id.actionBarSearchBtn:
                searchUsers();
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {
        clickedPosition = position;
        try {
            // An item without userid throws inside the try, and nothing opens.
            JSONObject json = (JSONObject) adapter.getItem(position);
            Intent intent = new Intent(getContext(), UserInfoActivity.class);
            intent.putExtra("userid", json.getString("userid"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An IME search action on an empty box does nothing. Returning false leaves the action to
        // default handling even after a search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && getActionBarController().getSearchText().length() > 0) {
            searchUsers();
        }
        return false;
    }

    @Override
    public void onRefresh(RefreshState state) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box resets the screen: button off, list empty, toastView shown. Typing "13"
        // instead runs searchMailUsers first for "1" and then for "13".
        if (s.length() == 0) {
            getActionBarController().setSearchButtonEnabled(false);
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            toastView.setVisibility(View.VISIBLE);
        } else {
            getActionBarController().setSearchButtonEnabled(true);
            searchMailUsers(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
