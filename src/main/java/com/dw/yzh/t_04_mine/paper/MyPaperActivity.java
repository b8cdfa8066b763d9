/*
 * Lists the user's submitted papers from getMyPapers, with pull-to-refresh and load-more, and
 * opens a detail screen on tap. The count parameter is the number of rows the adapter already
 * holds. A count of 0 replaces the list, while other counts append the new items to a copy of the
 * adapter's items. An empty-state view is toggled after each successful response. clickedPosition
 * remembers the tapped row, so a "del" result for request 1001 removes that row.
 */
package com.dw.yzh.t_04_mine.paper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPaperActivity extends BaseActivity2 implements
		SwipeRefreshEvent.OnRefreshListener, OnItemClickListener {
	@_ViewInject(R.id.amp_refresh_layout)
	private GSwipeRefreshLayout refreshLayout;
	@_ViewInject(R.id.amp_rc)
	private GRecyclerView recyclerView;
	private PaperAdapter paperAdapter;
	/**
	 * Stays -1 until a tap has started the detail screen.
	 */
	private int clickedPosition = -1;

	private void loadPapers(final int count) {
		JsonWrapper jw = new JsonWrapper();
		jw.put("count", count);
		HttpTask task = new HttpTask(ApiClient.getUrl("getMyPapers"));
		task.setParams(jw);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject result, boolean success)
					throws JSONException {
				postMessage(refreshLayout);
				if (success) {
					int i;
					JSONArray list = result.getJSONArray("list");
					if (count == 0) {
						// A reload posts the raw JSONArray, while load-more posts a List. Both go
						// through postMessageWithArg.
						postMessageWithArg(paperAdapter, list);
					} else if (list.length() > 0) {
						List<JSONObject> oldList = (List<JSONObject>) paperAdapter
								.getItems().clone();
						for (i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							oldList.add(obj);
						}
						postMessageWithArg(paperAdapter, oldList);
					} else {
						// Reached only on load-more with an empty page. An empty reload does not
						// turn load-more off.
						refreshLayout.setLoadMoreEnabled(false);
					}
					
					// The empty-state view appears only when this page is empty and the adapter
					// has no rows. Its visibility is changed through posts to the handler.
					if (list.length() == 0 && paperAdapter.getItemCount() == 0) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.amp_no_paper).setVisibility(
										View.VISIBLE);
							}
						});
					} else {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.amp_no_paper).setVisibility(
										View.GONE);
							}
						});
					}
				}
			}

		});
		task.execute2();
	}
	
	@Override
	public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
		JSONObject itemObj = (JSONObject) paperAdapter.getItem(position);
		try {
			// If the row has no "id", this throws and the catch skips the rest. No screen opens
			// and clickedPosition keeps its old value.
			String id = itemObj.getString("id");
			String obj = itemObj.toString();
			
			Intent intent = new Intent(this, PaperInfoActivity.class);
			intent.putExtra("id", id);
			// The whole row is passed to the detail screen as JSON text under "paper".
			intent.putExtra("paper", obj);
			startActivityForResult(intent, 1001);
			clickedPosition = position;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onRefresh(RefreshState state) {
		if (GSwipeRefreshLayout.isRefresh(state)) {
			loadPapers(0);
			// Load-more is re-enabled after the reload request is started, since a previous empty
			// page may have turned it off.
			refreshLayout.setLoadMoreEnabled(true);
		} else {
			// The offset is the number of rows currently in the adapter.
			loadPapers(paperAdapter.getItemCount());
		}
	}
	
	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("我的投稿");
		getActionBarController().setBackButtonEnabled(true);
		
		paperAdapter = new PaperAdapter(this);
		recyclerView.setAdapter(paperAdapter);
		recyclerView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		
		loadPapers(0);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_paper_me;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			if (requestCode == 1001) {
				if (data != null) {
					String type = data.getStringExtra("type");
					if ("del".equals(type)) {
						// Removes the last tapped position. This assumes the list has not been
						// reloaded since that tap.
						paperAdapter.removeItem(clickedPosition);
						postMessage(paperAdapter);
					}
				}
			}
		}
	}
	
}
