/*
 * Shows one kind of team space as a refreshable list; subclasses give only a title, which is sent
 * as the request type, used in headings and used as the cache key. On binding, items cached under
 * that key are shown first and then the server list is fetched; a pull-to-refresh fetches again.
 * Each reply is flattened into one list: the title string, an optional horizontal row of
 * recommended entries, an optional horizontal row of recruiting entries, then every list entry
 * tagged as normal. Both posting paths also write the list back to the "team" preferences, so the
 * next start has something to show.
 */
package com.dw.yzh.t_02_mail.team.space;

import android.view.View;

import com.dw.yzh.R;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.app.api._ViewInject;
import com.app.api.BaseFragment;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent.OnRefreshListener;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队空间列表
 */
public abstract class BaseTeamSpaceFragment extends BaseFragment implements
		OnRefreshListener {
	@_ViewInject(R.id.fa_rv)
	protected GRecyclerView recyclerView;
	@_ViewInject(R.id.fa_refresh_l)
	protected GSwipeRefreshLayout refreshLayout;
	protected BaseTeamAdapter adapter;

	protected abstract String getSpaceTitle();

	@Override
	protected int getLayoutId() {
		return R.layout.frame_team;
	}

	@Override
	protected void bindViews(View view) {
		// The request sends no page, so only pull-to-refresh is used.
		refreshLayout.setLoadMoreEnabled(false);
		refreshLayout.setOnRefreshListener(this);
		adapter = new BaseTeamAdapter(getContext(), getSpaceTitle());
		recyclerView.setAdapter(adapter);
		// The cache is loaded before the fetch so that getItemCount in fetchTeamSpace already sees
		// cached items.
		loadCachedTeams();
		fetchTeamSpace();
	}

	@Override
	public void onRefresh(RefreshState state) {
		// Only the refresh state triggers a fetch; other states are ignored.
		if (GSwipeRefreshLayout.isRefresh(state)) {
			fetchTeamSpace();
		}
	}

	private void fetchTeamSpace() {

		int itemCount = adapter.getItemCount();
		final WaitingDialog dialog;

		// only show the waiting dialog when nothing (not even cached data) is displayed
		if (itemCount == 0) {
			dialog = new WaitingDialog(getContext());
			dialog.show();
		} else {
			dialog = null;
		}

		JsonWrapper params = new JsonWrapper();
		params.put("type", getSpaceTitle());
		HttpTask request = new HttpTask(ApiClient.getUrl("getTeamSpace"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) throws JSONException {
				// This runs on every reply, failed or not, and the overridden postData also
				// rewrites the cache from the adapter's current items.
				postData(refreshLayout);
				if (dialog != null) {
					dialog.cancel();
				}
				if (success) {
					List<Object> teams = new ArrayList<>();
					// The plain title string goes first; cacheTeamList drops it because it is not
					// JSON text, and loadCachedTeams adds it back.
					teams.add(getSpaceTitle());
					// "best" and "list" must be present, since getJSONArray throws JSONException
					// when a key is missing; "jobs" is optional.
					JSONArray best = result.getJSONArray("best");
					if (best.length() > 0) {
						JSONObject recommend = new JSONObject();
						recommend.put("layout_type", "horizontal");
						recommend.put("data", best);
						recommend.put("title", "精品推荐" + getSpaceTitle());
						teams.add(recommend);
					}

					JSONArray jobs = result.has("jobs") ? result.getJSONArray("jobs") : new JSONArray();
					if (jobs.length() > 0) {
						JSONObject job = new JSONObject();
						job.put("layout_type", "horizontal");
						job.put("data", jobs);
						job.put("title", "招募信息");
						teams.add(job);
					}

					JSONArray list = result.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject data = list.getJSONObject(i);
						data.put("layout_type", "normal");
						data.put("title", getSpaceTitle() + "列表");
						teams.add(data);
					}
					// The overridden postPair also caches this list, replacing what
					// loadCachedTeams showed.
					postPair(adapter, teams);
				}
			}
		});
		request.execute2();
	}

	@Override
	public void postData(Object data) {
		super.postData(data);
		cacheTeamList(adapter.getItems());
	}

	@Override
	public void postPair(Object key, Object data) {
		super.postPair(key, data);
		// Callers pass a List as data, as fetchTeamSpace does.
		cacheTeamList((List<Object>) data);
	}

	/**
	 * Keeps only items whose text parses as a JSON object, so [title, a, b] is stored as [a, b]; a
	 * null list stores an empty array and clears the cache.
	 */
	private void cacheTeamList(List<Object> teams) {
		JSONArray array = new JSONArray();

		if (teams != null) {
			for (Object j : teams) {
				try {
					array.put(new JSONObject(j.toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The title is the key, so the three spaces keep separate caches in one preferences file.
		new UserPreferences("team")
				.edit()
				.putString(getSpaceTitle(), array.toString())
				.apply();
	}

	/**
	 * Rebuilds the display list from the cache without the network, adding the title back in
	 * front.
	 */
	private void loadCachedTeams() {
		try {

			// When nothing is stored, parsing the default fails, the exception is caught below and
			// the adapter is left as it was.
			String value = new UserPreferences("team").getPrefs().getString(getSpaceTitle(), "");

			JSONArray cus = new JSONArray(value);

			List list = new ArrayList();
			// An empty cached array gives an empty list with no title row.
			if (cus.length() > 0) {
				list.add(getSpaceTitle());
				for (int idx = 0; idx < cus.length(); idx++) {
					try {
						list.add(cus.getJSONObject(idx));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			adapter.setItems(list);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
