/*
 * Lists the user's tags from getTips and drives creating, editing and deleting them. Tags reload
 * in onResume, on pull-to-refresh and when the edit screen returns RESULT_OK. In edit mode, the
 * default, an empty JSON object at position 0 is the create row: tapping it picks contacts (1001)
 * and then opens the naming screen, while tapping any other row opens TipEditActivity (1003).
 * Long-pressing a tag shows a floating delete bar at the touch point. A subclass can turn edit
 * mode off, which drops the create row and sets each tag's state from the "tips" extra.
 */
package com.dw.yzh.t_02_mail.tip;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.BaseFriendsChosenActivity;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent.OnRefreshListener;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipListActivity extends BaseActivity2 implements View.OnClickListener,
		OnRefreshListener, OnItemClickListener, OnItemLongClickListener {
	@_ViewInject(R.id.atl_rv)
	protected GRecyclerView tipRecycler;
	@_ViewInject(R.id.atl_refresh_layout)
	private GSwipeRefreshLayout refreshLayout;
	@_ViewInject(R.id.bar_more_l)
	private View moreBar;
	@_ViewInject(R.id.bar_more_item_l)
	private View moreItemBar;
	@_ViewInject(R.id.bar_more_del_l)
	private View moreDeleteBar;

	protected TipAdapter adapter;

	@Override
	protected void initViews() {
		getActionBarController().setTitleContent("标签");
		getActionBarController().setBackButtonEnabled(true);

		setClickListeners(this, new int[]{R.id.bar_more_l});

		adapter = new TipAdapter(this);
		tipRecycler.setAdapter(adapter);
		tipRecycler.setOnItemClickListener(this);
		tipRecycler.setOnItemLongClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tip_list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (1001 == requestCode) {
				Intent intent = new Intent(this, TipNameActivity.class);

				intent.putExtra("title", "设置标签名字");
				intent.putExtra("lines", 1);
				intent.putExtra("length", 15);
				intent.putExtra("singleLine", true);
				intent.putExtra("allowNull", false);
				// The user ids picked in the contact chooser are passed on for the new tag.
				intent.putExtra("users", data.getStringArrayExtra("data"));
				// Started without expecting a result; the reload in onResume picks up the new tag
				// on return.
				startActivity(intent);
			} else if (1003 == requestCode) {
				loadTips();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_more_l:
				// bar_more_l is moreBar itself, so a tap on it hides the floating delete bar.
				moreBar.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen becomes visible, including after returning from the naming
		// screen.
		loadTips();
	}

	private void loadTips() {
		HttpTask request = new HttpTask(ApiClient.getUrl("getTips"));
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) throws JSONException {
				// Runs on every reply, failed or not, before the result is checked.
				postMessage(refreshLayout);
				if (success) {
					JSONArray tips = result.getJSONArray("list");
					List list = new ArrayList();
					if (isEditMode()) {
						// An empty object keeps position 0 for the create row, so tag rows start
						// at 1.
						list.add(new JSONObject());//增加
					}
					for (int i = 0; i < tips.length(); i++) {

						JSONObject tip = tips.getJSONObject(i);
						if (!isEditMode()) {
							//设置已选择的标签
							int isSelected = 0;
							// Each entry is a tag's JSON text and is matched by id; for example,
							// an entry with id 5 marks the tag with id 5 as state 1 and all others
							// as 0.
							ArrayList<String> selected = getIntent().getStringArrayListExtra("tips");
							for (int j = 0; selected != null && j < selected.size(); j++) {
								if (new JSONObject(selected.get(j)).getInt("id") == tip.getInt("id")) {
									isSelected = 1;
									break;
								}
							}
							tip.put("state", isSelected);
							list.add(tip);
						} else {
							list.add(tip);
						}
					}

					postMessageWithArg(adapter, list);
				}
			}
		});
		request.execute2();
	}

	protected boolean isEditMode() {
		return true;
	}

	/**
	 * The row is removed by the position captured at long-press time, and only after the server
	 * reports success.
	 */
	private void deleteTip(int id, final int position) {
		JsonWrapper params = new JsonWrapper();
		params.put("id", id);
		HttpTask request = new HttpTask(ApiClient.getUrl("delTip"));
		request.setParams(params);
		request.setListener(new JsonResultListener() {

			@Override
			public void onJsonResult(JSONObject result, boolean success) {
				if (success) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							adapter.removeItem(position);
							adapter.refresh();
						}
					});
				}
			}
		});
		request.execute2();
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {

		if (isEditMode() && position == 0) {
			//增加
			Intent intent = new Intent(this, BaseFriendsChosenActivity.class);
			intent.putExtra("title", "选择联系人");
			startActivityForResult(intent, 1001);
		} else {
			JSONObject tip = (JSONObject) adapter.getItem(position);
			try {
				Intent i = new Intent(this, TipEditActivity.class);
				i.putExtra("id", tip.getInt("id"));
				i.putExtra("name", tip.getString("label_name"));
				// users is passed as JSON array text, which TipEditActivity parses back into its
				// member grid.
				i.putExtra("users", tip.getString("users"));
				startActivityForResult(i, 1003);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(RefreshState state) {
		if (GSwipeRefreshLayout.isRefresh(state)) {
			loadTips();
		}
	}

	@Override
	public void onItemLongClick(RecyclerView.ViewHolder holder, View view, final int position) {
		// Position 0 is excluded only in edit mode, where it is the create row.
		if (position > 0 || !isEditMode()) {
			moreBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			int x = (int) tipRecycler.getTouchDownPoint().x;
			int y = (int) tipRecycler.getTouchDownPoint().y;

			int parentWidth = (int) findViewById(R.id.atl_root).getWidth();
			int parentHeight = (int) findViewById(R.id.atl_root).getHeight();

			// The bar is anchored to the nearer edge: with a width of 1080, x 300 aligns it left
			// with leftMargin 300, while x 900 aligns it right with rightMargin 180.
			if (x < parentWidth / 2) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.leftMargin = x;
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = parentWidth - x;
			}
			if (y < parentHeight / 2) {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin = y;
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.bottomMargin = parentHeight - y;
			}
			moreItemBar.setLayoutParams(params);

			// The listener is replaced on each long press, so it always deletes the row pressed
			// last.
			moreDeleteBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vDel) {
					try {
						int id = ((JSONObject) adapter.getItem(position)).getInt("id");
						deleteTip(id, position);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The bar hides at once, before the delete reply arrives.
					moreBar.setVisibility(View.GONE);
				}
			});
		}

	}

}
