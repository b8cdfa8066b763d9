/*
 * Searches events by the keyword typed into the action bar's search field and lists the results in
 * pages. The search button and the keyboard's search action both start a fresh search at offset 0.
 * A load-more pull asks for the next page, using the current item count as the offset. Each
 * response is merged into a copy of the adapter's list and handed back through postMessageWithArg,
 * while the empty-result layout is switched through the handler. Tapping a row opens the event
 * detail screen, and a "del" result from that screen removes the row again.
 */
package com.dw.yzh.t_03_activity;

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
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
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

public class AcSearchActivity extends BaseActivity2 implements TextWatcher, View.OnClickListener,
		TextView.OnEditorActionListener, SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {

	@_ViewInject(R.id.as_rc)
	private GRecyclerView recyclerView;
	@_ViewInject(R.id.as_refresh_layout)
	private GSwipeRefreshLayout refreshLayout;
	@_ViewInject(R.id.as_search_null)
	//搜索为空
	private View nullLayout;
	@_ViewInject(R.id.as_search_toast)
	//搜索提示
	private View toastLayout;

	private BaseActivityAdapter adapter;
	/**
	 * Row last opened in the detail screen, kept so the result of request 1001 can remove it; -1
	 * until a row is tapped.
	 */
	private int selectedPosition = -1;

	/**
	 * index is the number of results already shown and is sent to the server as count: 0 starts a
	 * new list, while a load-more passes adapter.getItemCount(), e.g. 20 after two pages of 10.
	 */
	protected void search(final int index) {
		JsonWrapper jw = new JsonWrapper();
		jw.put("key", getActionBarController().getSearchText());
		jw.put("count", index);//第一次点击搜索按钮count设置为0
		HttpTask task = new HttpTask(ApiClient.getUrl("searchActivity"));
		task.setParams(jw);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject obj, boolean success) throws JSONException {
				postMessage(refreshLayout);
				if (success) {
					final List datas;
					// A first page replaces the list and turns load-more back on, since an earlier
					// empty page may have turned it off.
					if (index == 0) {
						datas = new ArrayList();
						refreshLayout.setLoadMoreEnabled(true);

					} else {
						// Later pages append to a clone of the current items, so the adapter's own
						// list is not changed before the new list is posted.
						datas = (List) adapter.getItems().clone();
					}
					JSONArray array = obj.getJSONArray("activitys");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							datas.add(array.getJSONObject(i));
						}
					} else {
						// An empty page means there are no more results, so load-more stays off
						// until the next search from offset 0.
						refreshLayout.setLoadMoreEnabled(false);

					}
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							// The hint layout is hidden in both cases once any search has returned
							// successfully.
							if (datas.size() == 0) { //判断显示toast还是nullLayout
								nullLayout.setVisibility(View.VISIBLE);
								toastLayout.setVisibility(View.GONE);
							} else {
								nullLayout.setVisibility(View.GONE);
								toastLayout.setVisibility(View.GONE);
							}
						}
					});
					postMessageWithArg(adapter, datas);
				}
			}
		});
		task.execute2();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search_ac;
	}

	@Override
	protected void initViews() {
		getActionBarController().getRootParent().setVisibility(View.VISIBLE);
		getActionBarController().setRootBackgroundColor(Color.parseColor(""));
		getActionBarController().setSearchMode(true);
		getActionBarController().setSearchClickListener(this);
		getActionBarController().addSearchTextWatcher((TextWatcher) this);
		getActionBarController().setSearchEditorActionListener((TextView.OnEditorActionListener) this);
		getActionBarController().setSearchButtonEnabled(false);
		getActionBarController().setBackButtonEnabled(true);
		getActionBarController().setTitleContent("");
		getActionBarController().setSearchHint("请搜索活动关键字");
		getActionBarController().setSearchBackImage(R.drawable.action_bar_back_gray);
		// With a null fragment, the adapter starts any edit screen through this activity as its
		// Context.
		adapter = new BaseActivityAdapter(this, null);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	//OnItemClickListener需要实现的方法
	@Override
	public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
		Intent intent = new Intent(this, InfoActivity.class);
		intent.putExtra("data", adapter.getItem(position).toString());
		// Request code 1001 is what onActivityResult checks before removing a deleted event.
		startActivityForResult(intent, 1001);

		selectedPosition = position;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1001) {
			if (data != null) {
				if ("del".equals(data.getStringExtra("type"))) {
					// selectedPosition must still point at the tapped row, and
					// postMessage(adapter) then updates the list.
					adapter.removeItem(selectedPosition);
					postMessage(adapter);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionBarSearchBtn: {
				search(0);
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Like the disabled search button, the keyboard action does nothing while the field is
			// empty.
			if (getActionBarController().getSearchText().length() > 0) {
				search(0);
			}
		}
		// Returning false leaves the editor action unconsumed, so the platform's default handling
		// still runs.
		return false;
	}

	@Override
	public void onRefresh(RefreshState state) {
		// A pull-to-refresh is ignored here and only load-more fetches; the offset is the plain
		// row count because search results never contain a banner row.
		if (GSwipeRefreshLayout.isLoadMore(state)) {
			search(adapter.getItemCount());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The search button is enabled only while the field holds text.
		if (s.length() == 0) {
			getActionBarController().setSearchButtonEnabled(false);
		} else {
			getActionBarController().setSearchButtonEnabled(true);
		}
	}


}
