/*
 * Shows the user's orders in a swipe-refresh list, fetched from the getOrders endpoint. The server
 * returns groups, each with an aid, a title and an orders array. loadOrders flattens every order
 * into its own row holding the aid and that order, and merges it into an existing group when the
 * aid is already listed. The count from each response is kept in total and sent back on load-more.
 * Lifecycle callbacks pause, resume and stop the adapter's ticker. A 1002 result marks an order
 * paid by its id.
 */
package com.dw.yzh.t_04_mine.order;

import android.content.Intent;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity2 implements
		SwipeRefreshEvent.OnRefreshListener {
	@_ViewInject(R.id.aol_rv)
	private GRecyclerView recyclerView;
	@_ViewInject(R.id.aol_refresh_layout)
	private GSwipeRefreshLayout refreshLayout;
	private OrderAdapter orderAdapter;
	/**
	 * Overwritten from the response's "count" on every successful load, not from the number of
	 * rows. It is 0 until the first response arrives.
	 */
	private int total = 0;
	
	/**
	 * A count of 0 rebuilds the list from scratch. Any other value merges the new rows into a copy
	 * of the current items.
	 */
	private void loadOrders(final int count) {
		JsonWrapper jw = new JsonWrapper();
		jw.put("count", count);
		HttpTask task = new HttpTask(ApiClient.getUrl("getOrders"));
		task.setParams(jw);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject result, boolean success)
					throws JSONException {
				// Runs before the success check, so the refresh layout is posted on every
				// response.
				postMessage(refreshLayout);
				if (success) {
					total = result.getInt("count");
					JSONArray ary = result.getJSONArray("list"), orderArray;
					List<JSONObject> list = null;
					// A reload starts empty. Load-more edits a clone of the adapter items, not the
					// adapter's own list, until postMessageWithArg.
					if (count == 0) {
						list = new ArrayList<JSONObject>();
					} else {
						list = (List<JSONObject>) orderAdapter.getItems()
								.clone();
					}
					// An empty page turns load-more off. The list is still posted, so an empty
					// reload clears the adapter.
					if (ary.length() == 0) {
						refreshLayout.setLoadMoreEnabled(false);
					} else {
						for (int i = 0; i < ary.length(); i++) {
							JSONObject itemObj = ary.getJSONObject(i), tempObj;
							String aid = itemObj.getString("aid");
							// last position already holding this aid, -1 if none
							int insert = -1;
							// The scan runs over the whole list and keeps overwriting insert, so
							// it ends on the group's last row.
							for (int j = 0; j < list.size(); j++) {
								tempObj = list.get(j);
								if (tempObj.has("aid")
										&& aid.equals(tempObj.getString("aid"))) {
									insert = j;
								}
							}
							orderArray = itemObj.getJSONArray("orders");
							// 把orders的每一项取出来 放到list中
							for (int j = 0; j < orderArray.length(); j++) {
								JSONObject orderObj = new JSONObject();
								orderObj.put("aid", aid);
								// Only the first order of a group whose aid is new gets a title.
								// Example: the list holds A1 (with title) and A2, and a page
								// brings aid A with one order. insert is 1, and the order goes in
								// at index 2 with no title. A new aid B with two orders appends B1
								// with a title and then B2 without one.
								if (0 == j && -1 == insert) {
									orderObj.put("title",
											itemObj.getString("title"));
								}
								orderObj.put("order",
										orderArray.getJSONObject(j));
								if (-1 == insert) {
									list.add(orderObj);
								} else {
									// The pre-increment places each order right after the previous
									// one, so a group's orders keep the server's order.
									list.add(++insert, orderObj);
								}
							}
						}
					}
					// Posted only when the request succeeded. A failed load leaves the adapter as
					// it was.
					postMessageWithArg(orderAdapter, list);
				}
			}
		});
		task.execute2();
	}
	
	@Override
	public void onRefresh(RefreshState state) {
		if (GSwipeRefreshLayout.isRefresh(state)) {
			// Re-enabled before reloading because an earlier empty page may have turned it off.
			refreshLayout.setLoadMoreEnabled(true);
			loadOrders(0);
		} else {
			// Load-more sends the server's last count rather than the adapter's row count.
			loadOrders(total);
		}
	}
	
	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("我的订单");
		getActionBarController().setBackButtonEnabled(true);
		
		orderAdapter = new OrderAdapter(this);
		recyclerView.setAdapter(orderAdapter);
		refreshLayout.setOnRefreshListener(this);
		
		loadOrders(0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1002:
				showMessage("支付成功");
				// The paid order's id comes from the "id" extra.
				String id = data.getStringExtra("id");
				orderAdapter.markPaid(id);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// orderAdapter is created in initViews. Each lifecycle hook checks for null in case it
		// does not exist yet.
		if (orderAdapter != null) {
			orderAdapter.stopTicker();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (orderAdapter != null) {
			orderAdapter.pauseTicker();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (orderAdapter != null) {
			orderAdapter.resumeTicker();
		}
	}
	
}
