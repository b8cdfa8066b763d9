/*
 * Abstract fragment that loads one type of team from the server into a swipe-refresh RecyclerView.
 * Subclasses choose the type, the JSON key that holds the array and, through getApiName, the
 * endpoint. Data is loaded when the views are bound, on pull-to-refresh, and when a detail screen
 * opened from a row returns RESULT_OK. An empty result shows the empty-state layout.
 */
package com.dw.yzh.t_02_mail.team.other;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.space.SpaceActivity;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v7recyclerview.GRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OtherTeamList extends BaseFragment implements
		View.OnClickListener, SwipeRefreshEvent.OnRefreshListener {
	@_ViewInject(R.id.fa_refresh_l)
	protected GSwipeRefreshLayout refreshLayout;
	@_ViewInject(R.id.fa_rv)
	protected GRecyclerView recyclerView;

	protected OtherAdapter adapter;

	/**
	 * Sends the subclass type as "type". On success it passes the refresh layout to postData and
	 * the array to postPair, then posts the empty-state visibility through the handler. On
	 * failure, only postData runs, and the list and empty view are left unchanged.
	 */
	private void loadData() {
		JsonWrapper params = new JsonWrapper();
		params.put("type", getType());
		HttpTask task = new HttpTask(getApiName());
		task.setParams(params);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject json, boolean success)
					throws JSONException {
				postData(refreshLayout);
				if (success) {
					// Throws JSONException if the response has no array under the key, before the
					// list or the empty view change.
					JSONArray array=json.getJSONArray(getListKey());
					postPair(adapter, array);
					if (array.length()==0) {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								findViewById2(R.id.asa_null_l).setVisibility(View.VISIBLE);
							}
						});	
					}else{
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								findViewById2(R.id.asa_null_l).setVisibility(View.GONE);
							}
						});	
					}
				}
			}
		});
		task.execute2();
	}
	/**
	 * FollowTeamList overrides this to use getFollowTeam.
	 */
	protected String getApiName() {
		return ApiClient.getUrl("getOtherTeam");
	}
	/**
	 * Sent as the "type" request value and compared by OtherAdapter to choose a fallback image.
	 */
	protected abstract String getType();
	/**
	 * Names the response array that holds the teams.
	 */
	protected abstract String getListKey();

	@Override
	protected int getLayoutId() {
		return R.layout.frame_other;
	}

	/**
	 * The adapter is created before loadData so the response has a target; load-more is disabled,
	 * so only a full pull-to-refresh reloads.
	 */
	@Override
	protected void bindViews(View v) {
		refreshLayout.setLoadMoreEnabled(false);
		refreshLayout.setOnRefreshListener(this);
		// binding recycler view
		adapter = new OtherAdapter(getContext(),this);
		recyclerView.setAdapter(adapter);

		setClickListeners(this, R.id.fa_null_btn);
		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1001 comes from OtherAdapter row clicks.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			// refresh
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fa_null_btn:
				// The empty-state button opens SpaceActivity.
				startActivity(new Intent(getContext(), SpaceActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(RefreshState action) {
		// Only refresh actions reload the list; other actions are ignored.
		if (GSwipeRefreshLayout.isRefresh(action)) {
			loadData();
		}
	}

}
