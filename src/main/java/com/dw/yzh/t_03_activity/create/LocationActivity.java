/*
 * Walks the user through three levels of region lists (provinces, then cities, then areas), all
 * shown in one RegionChooseAdapter. Each tap on a province or city pushes its id and name onto two
 * parallel stacks, clears the list and requests the next level. Tapping an area builds the result
 * string and finishes. allowBackPressed pops the stacks to step back one level before letting the
 * screen close.
 */
package com.dw.yzh.t_03_activity.create;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity2 implements OnItemClickListener {

	@_ViewInject(R.id.ad_rc)
    private GRecyclerView recyclerView;

	@_ViewInject(R.id.ad_refresh_layout)
	private GSwipeRefreshLayout refreshLayout;

	private RegionChooseAdapter cityAdapter;
	/**
	 * The two stacks always have equal size: 0 on the province list, 1 on the city list, 2 on the
	 * area list.
	 */
	private Stack<String> idStack = new Stack<>();
	private Stack<String> nameStack = new Stack<>();

	private void loadCities(String id) {
		JsonWrapper jsonWrapper = new JsonWrapper();
		jsonWrapper.put("province_id", id);

		HttpTask task = new HttpTask(ApiClient.getUrl("getCity"));
		task.setParams(jsonWrapper);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject json, boolean success) throws JSONException {
				if (success) {
					// Each loader hands the returned array to the adapter through
					// postMessageWithArg; an unsuccessful response leaves the cleared list empty.
					postMessageWithArg(cityAdapter, json.getJSONArray("citys"));
				}
			}
		});
		task.execute2();
	}

	private void loadAreas(String id) {
		JsonWrapper jsonWrapper = new JsonWrapper();
		jsonWrapper.put("city_id", id);

		HttpTask task = new HttpTask(ApiClient.getUrl("getArea"));
		task.setParams(jsonWrapper);
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject json, boolean success) throws JSONException {
				if (success) {
					postMessageWithArg(cityAdapter, json.getJSONArray("areas"));
				}
			}
		});
		task.execute2();
	}

	private void loadProvinces() {
		HttpTask task = new HttpTask(ApiClient.getUrl("getProvince"));
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject json, boolean success) throws JSONException {
				if (success) {
					postMessageWithArg(cityAdapter, json.getJSONArray("provinces"));
				}
			}
		});
		task.execute2();
	}

	/**
	 * ------------------------------------------------基类重写方法------------------------------------------------------**/
	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("选择省份");
		getActionBarController().setBackButtonEnabled(true);
		refreshLayout.setLoadMoreEnabled(false);
		cityAdapter = new RegionChooseAdapter(this);
		recyclerView.setAdapter(cityAdapter);
		cityAdapter.setItemClickListener(this);
		loadProvinces();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_location;
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {
		try {
			JSONObject data = (JSONObject) cityAdapter.getItem(position);
			// The level is inferred from the keys: an item with "province_id" is a province, one
			// with "city_id" is a city, and anything else is an area.
			if (data.has("province_id")) {
				idStack.push(data.getString("province_id"));
				nameStack.push(data.getString("name"));
				getActionBarController().setTitleContent("选择城市");
				// Clearing before the request keeps the previous level's rows from showing while
				// the next one loads.
				cityAdapter.clearItems();
				cityAdapter.refresh();
				loadCities(data.getString("province_id"));
			} else if (data.has("city_id")) {
				idStack.push(data.getString("city_id"));
				nameStack.push(data.getString("name"));
				getActionBarController().setTitleContent("选择县区");
				cityAdapter.clearItems();
				cityAdapter.refresh();
				loadAreas(data.getString("city_id"));
			} else {
				// Names pop in reverse order of selection. Example: province A, city B and area C
				// give "A B C" in the "data" extra.
				String city = nameStack.pop();
				String province = nameStack.pop();
				String location = province + " " + city + " " + data.getString("name");

				Intent intent = new Intent();
				intent.putExtra("data", location);
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean allowBackPressed() {
		boolean needBackAction = true;
		if (!idStack.empty()) {
			// Size 1 means the city list is showing, so back returns to provinces. Size 2 means
			// areas are showing, so back pops the city and reloads cities for the province left on
			// top. With empty stacks, the default back closes the screen.
			if (idStack.size() == 1) {
				idStack.pop();
				nameStack.pop();
				getActionBarController().setTitleContent("选择省份");
				needBackAction = false;
				cityAdapter.clearItems();
				cityAdapter.refresh();
				loadProvinces();
			} else {
				idStack.pop();
				nameStack.pop();
				getActionBarController().setTitleContent("选择城市");
				needBackAction = false;
				cityAdapter.clearItems();
				cityAdapter.refresh();
				loadCities(idStack.peek());
			}
		}
		return needBackAction;
	}
}
