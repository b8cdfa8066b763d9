/*
 * Searches templates by the text typed in the action bar and returns the tapped result as "data"
 * to the caller, which TempListFragment forwards. The search button is enabled only while the text
 * is non-empty. The button and the keyboard search action both run searchTemps(0), and load-more
 * runs searchTemps with the current item count. searchTemps replaces or extends the item list,
 * toggles the empty view on the final size and passes the list with the adapter to
 * postMessageWithArg. Pull-to-refresh without load-more does nothing.
 */
package com.dw.yzh.t_03_activity.temp;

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
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;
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

public class TempSearchActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {

    @_ViewInject(R.id.as_rc)
    private GRecyclerView resultList;
    @_ViewInject(R.id.as_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;
    @_ViewInject(R.id.as_search_null)
    private View emptyView;

    private TempAdapter adapter;

    /**
     * The key is read from the search box on every call, so a load-more uses whatever text is
     * there now, not necessarily the text of the first search.
     */
    protected void searchTemps(final int count) {
        JsonWrapper params = new JsonWrapper();
        params.put("key", getActionBarController().getSearchText());
        params.put("count", count);
        HttpTask request = new HttpTask(ApiClient.getUrl("searchTemp"));
        request.setParams(params);
        request.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject response, boolean success) throws JSONException {
                // Runs before the success check, so it happens for failed responses too.
                postMessage(refreshLayout);
                if (success) {
                    List<Object> items = null;
                    if (count == 0) {
                        items = new ArrayList<Object>();
                        // A new search turns load-more back on, since an empty page from an
                        // earlier search may have switched it off.
                        refreshLayout.setLoadMoreEnabled(true);
                    } else
                        items = (List<Object>) adapter.getItems().clone();
                    JSONArray list = response.getJSONArray("list");
                    // items is assigned twice, so the anonymous Runnable needs this final alias to
                    // read it.
                    final List<Object> finalItems = items;
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            finalItems.add(list.getJSONObject(i));
                        }
                    } else {
                        refreshLayout.setLoadMoreEnabled(false);
                    }
                    // The empty view shows only when the combined list is empty: a fresh search
                    // with no hits shows it, while a load-more returning nothing keeps the earlier
                    // rows and hides it.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalItems.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);
                            else
                                emptyView.setVisibility(View.GONE);
                        }
                    });
                    postMessageWithArg(adapter, finalItems);
                }
            }
        });
        request.execute2();
    }


    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position) {
        // The JSONObject's text is returned under "data", and TempListFragment passes it on.
        String temp = adapter.getItem(position).toString();
        final Intent intent = new Intent();
        intent.putExtra("data", temp);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRefresh(RefreshState state) {
        // Only load-more is handled; a pull-to-refresh state leaves the list as it is.
        if (GSwipeRefreshLayout.isLoadMore(state)) {
            searchTemps(adapter.getItemCount());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void initViews() {
        setFontHelperEnabled(true);
        getActionBarController().setRootBackgroundColor(Color.parseColor(""));
        getActionBarController().setSearchMode(true);
        getActionBarController().setSearchClickListener(this);
        getActionBarController().addSearchTextWatcher((TextWatcher) this);
        getActionBarController().setSearchEditorActionListener((TextView.OnEditorActionListener) this);
        // Starts disabled; onTextChanged enables it once text is typed.
        getActionBarController().setSearchButtonEnabled(false);
        getActionBarController().setSearchHint("");
        getActionBarController().setSearchBackImage(R.drawable.action_bar_back_gray);
        adapter = new TempAdapter(this);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_temp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarSearchBtn:
                searchTemps(0);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard action needs non-empty text, matching the disabled button; returning false
        // leaves the event unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && getActionBarController().getSearchText().length() > 0) {
            searchTemps(0);
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is enabled exactly when the box holds text, so clearing the last character
        // disables it.
        if (s.length() == 0) {
            getActionBarController().setSearchButtonEnabled(false);
        } else {
            getActionBarController().setSearchButtonEnabled(true);
        }
    }
}
