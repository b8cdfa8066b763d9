/*
 * Shows one activity's details and the actions around it. initViews first requires a logged-in
 * user, binds any activity JSON the caller passed in "data", then requests getActivityInfo. On
 * success showActivity rebinds the views on the handler and buildMenuButtons refills the button
 * grid; on failure the content is replaced by an empty view. showActivity writes shared fields
 * (activityJson, activityId, organizerId, collected, webEditable) that onClick, the menu button
 * listeners and the small getter helpers read later. Pull-to-refresh repeats the request,
 * load-more reveals the details web view, and a successful edit result triggers a refresh.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.app.api.AppBase;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;
import com.z.api.dialog.MessageDialog;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.dw.yzh.LoginActivity;
import com.dw.yzh.MainPagerAdapter;
import com.dw.yzh.R;
import com.dw.yzh.ReportActivity;
import com.dw.yzh.map.MapNavigation;
import com.dw.yzh.share.ShareActivity;
import com.dw.yzh.t_03_activity.create.AcMemberActivity;
import com.dw.yzh.t_03_activity.create2.CreateStep01Activity;
import com.dw.yzh.t_04_mine.travel.AcTravelListActivity;
import com.z.api.database.OtherUser;
import com.z.api.database.User;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseWebView;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动信息页面
 */
public class InfoActivity extends BaseActivity2 implements
		View.OnClickListener, SwipeRefreshEvent.OnRefreshListener {
	/**
	 * Request code for the edit screen; onActivityResult refreshes only for this code with
	 * RESULT_OK.
	 */
	private static final int REQ_EDIT = 1001;

	/**
	 * Taken from "is_collect" on each bind, then flipped locally by the collect icon before its
	 * request is sent.
	 */
	private boolean collected = false;
	/**
	 * When true, the edit menu entry only shows a message instead of opening the editor; it stays
	 * true until showActivity reads "webedit".
	 */
	private boolean webEditable = true;
	/**
	 * Set from the activity's "id" as the last step of showActivity, so it stays null until a bind
	 * gets that far; several buttons check it for null.
	 */
	private String activityId;
	/**
	 * Raw activity JSON last given to showActivity, stored before parsing; the getters and button
	 * listeners reparse it on every call, so they always see the latest bind.
	 */
	private String activityJson;
	/**
	 * The activity's "userid"; compared with the current user to show owner-only menu entries and
	 * passed to the report screen.
	 */
	private String organizerId;
	/**
	 * Backs the button grid; filled by buildMenuButtons after each successful response.
	 */
	private InfoBtnAdapter btnAdapter;

	/**
	 * Pulling down reloads the activity; load-more is enabled only while hidden details exist and
	 * reveals them.
	 */
	@_ViewInject(R.id.aia_refresh_layout)
	private GSwipeRefreshLayout refreshLayout;

	@_ViewInject(R.id.aia_title)
	private TextView titleText;
	@_ViewInject(R.id.aia_content)
	private TextView contentText;
	@_ViewInject(R.id.aia_date)
	private TextView dateText;
	@_ViewInject(R.id.aia_loc)
	private TextView locText;
	@_ViewInject(R.id.aia_limit)
	private TextView limitText;
	@_ViewInject(R.id.aia_host)
	private TextView hostText;
	@_ViewInject(R.id.aia_contact)
	private TextView contactText;
	@_ViewInject(R.id.aia_mobile)
	private TextView mobileText;
	@_ViewInject(R.id.aia_pic)
	private BaseDraweeView picView;

	@_ViewInject(R.id.aia_schedules_l)
	private ViewGroup schedulesLayout;
	@_ViewInject(R.id.aia_invite_l)
	private ViewGroup inviteLayout;

	/**
	 * Hidden details section; onRefresh makes it visible on load-more.
	 */
	@_ViewInject(R.id.aia_more_info_l)
	private ViewGroup moreInfoLayout;
	/**
	 * Hint shown while details exist but moreInfoLayout is still hidden.
	 */
	@_ViewInject(R.id.aia_more_toast)
	private View moreToast;
	@_ViewInject(R.id.aia_more_info)
	private BaseWebView moreInfoWeb;

	/**
	 * Shows "apply_num" with a fixed suffix.
	 */
	@_ViewInject(R.id.aia_join_num)
	private TextView joinNumText;
	@_ViewInject(R.id.aia_join)
	private TextView joinButton;

	/**
	 * Hosts the menu buttons built in buildMenuButtons.
	 */
	@_ViewInject(R.id.aia_rc)
	private GRecyclerView recyclerView;

	/**
	 * Sets up the action bar, click routing and refresh listener, then shows cached data and
	 * starts the network load, or sends the user to login.
	 */
	@Override
	protected void initViews() {
		getActionBarController().setMode(0);

		getActionBarController().setRootBackgroundColor(0);
		getActionBarController().setLeftContent(Integer.valueOf(R.mipmap.action_bar_back3));
		getActionBarController().setRightContent(
				Integer.valueOf(R.mipmap.action_bar_more3));

		getActionBarController().setRight2Icon(R.mipmap.action_bar_collect_off3);
		getActionBarController().setRight3Icon(R.mipmap.action_bar_style_01);

		// The onClick cases for actionBarRightRl01, 02 and 03 toggle the overflow menu, the
		// collected flag and the layout style.
		getActionBarController().setRight01ClickListener(this);
		getActionBarController().setRight02ClickListener(this);
		getActionBarController().setRight03ClickListener(this);

		// Every listed id goes to the onClick switch; ids without a case there do nothing when
		// tapped.
		setClickListeners(this,
				R.id.aia_join,
				R.id.bar_more_l,
				R.id.bar_more_share_l,
				R.id.bar_more_edit_l,
				R.id.bar_more_del_l,
				R.id.bar_more_report_l,
				R.id.bar_more_temp_l,
				R.id.aia_loc,
				R.id.map_baidu,
				R.id.map_gaode,
				R.id.map_choose_rl,
				R.id.aia_joiner_l,
				R.id.aia_btn_01,
				R.id.aia_btn_02,
				R.id.aia_btn_03,
				R.id.aia_btn_04,
				R.id.aia_btn_05,
				R.id.aia_btn_06,
				R.id.aia_btn_07,
				R.id.aia_hotel,
				R.id.ac_guide_view,
				R.id.aia_btn_08,
				R.id.aia_btn_09,
				R.id.aia_btn_10);
		refreshLayout.setOnRefreshListener(this);

		// Starts empty; items appear only after the first successful getActivityInfo response.
		btnAdapter = new InfoBtnAdapter(this);
		recyclerView.setAdapter(btnAdapter);

		// Without a current user the network load is skipped entirely: the login screen opens and
		// this screen finishes.
		if (User.getCurrentUser() != null) {
			// A non-null first path segment is written into the "id" extra, which
			// buildRequestParams prefers over the id inside "data".
			String urlId = getFirstPathSegment();
			if (urlId != null) {
				getIntent().putExtra("id", urlId);
			}
			// Shows the caller's data at once with no member list, so the joiner slots stay
			// untouched until the network result arrives.
			showActivity(getIntent().getStringExtra("data"), null);

			requestActivityInfo();

			// One-time guide overlay: the flag is stored right after showing it, so later launches
			// skip it, and tapping the overlay hides it through the ac_guide_view case.
			UserPreferences userPreferences = new UserPreferences("guide", false);
			boolean isTrue = userPreferences.getPrefs()
					.getBoolean("is_change_guide", false);
			if (!isTrue) {
				findViewById(R.id.ac_guide_view).setVisibility(View.VISIBLE);
				userPreferences.edit().putBoolean("is_change_guide", true).apply();
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_info_ac;
	}

	/**
	 * Prefers the "id" extra; otherwise reads "id" from the "data" JSON, e.g. data {"id":"a1",...}
	 * with no id extra gives {"id":"a1"}. On a JSONException the wrapper is returned with no id.
	 */
	private JsonWrapper buildRequestParams() {
		JsonWrapper jw = new JsonWrapper();
		if (getIntent().getStringExtra("id") != null) {
			jw.put("id", getIntent().getStringExtra("id"));
		} else {
			try {
				String id = new JSONObject(getIntent().getStringExtra("data")).getString("id");
				jw.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jw;
	}

	/**
	 * Fetches the activity and its members; each call rebuilds the parameters, so an id added to
	 * the intent later is picked up.
	 */
	private void requestActivityInfo() {
		HttpTask httpTask = new HttpTask(ApiClient.getUrl("getActivityInfo"));
		httpTask.setParams(buildRequestParams());
		httpTask.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject jObj, boolean success) throws JSONException {
				// Called before branching, so it runs for both a successful and a failed response.
				postMessage(refreshLayout);

				if (success) {
					// A missing "members" or "activity" key throws out of onJsonResult before any
					// view is touched.
					final JSONArray members = jObj.getJSONArray("members");
					final String activity = jObj.getString("activity");
					// View binding is posted to the handler, while buildMenuButtons runs here
					// directly and hands its adapter to postMessage when done.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							showActivity(activity, members);
						}
					});

					buildMenuButtons(jObj);
				} else {
					// Failure replaces the whole screen with the aia_null view and hides the
					// action bar's right side, the join button and the bottom bar.
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							getActionBarController().setRightVisible(false);
							joinButton.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.GONE);
							findViewById(R.id.aia_null).setVisibility(View.VISIBLE);
							findViewById(R.id.aia_bottom_l).setVisibility(View.GONE);
						}
					});
				}
			}
		});
		httpTask.execute2();
	}

	/**
	 * Binds one activity JSON string to every section; any exception is caught and printed, so
	 * views set before the failing key keep their new values and later ones keep their old values.
	 */
	private void showActivity(final String json, JSONArray memberJA) {
		try {
			// Stored before parsing, so even a string that fails to parse becomes the one the
			// getters reparse.
			activityJson = json;

			JSONObject jo = new JSONObject(json);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

			titleText.setText(jo.getString("title"));

			contentText.setText(jo.getString("intr"));
			// When "time_end" equals exactly 9000000000000L, only the begin time is formatted and
			// a fixed text replaces the end; otherwise both ends use the same pattern.
			if (jo.getLong("time_end") == 9000000000000L) {
				dateText.setText(sdf.format(new Date(jo.getLong("time_begin"))) + " - 待定");
			} else {
				dateText.setText(
						sdf.format(new Date(jo.getLong("time_begin")))
								+ " - "
								+ sdf.format(new Date(jo.getLong("time_end"))));
			}
			locText.setText(jo.getString("location") + " "
					+ jo.getString("address"));
			// A positive "limit_num" shows the number with a suffix; zero or negative shows a
			// fixed no-limit text.
			if (jo.getInt("limit_num") > 0) {
				limitText.setText(jo.getString("limit_num") + "人");
			} else {
				limitText.setText("不限制");
			}
			hostText.setText(jo.getString("organizer"));
			contactText.setText(jo.getString("contact"));
			mobileText.setText(jo.getString("mobile"));

			int screenWidth = AppBase.getScreenWidth();

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) picView.getLayoutParams();
			lp.width = screenWidth;
			// Keeps a 750:440 ratio at full screen width; e.g. width 1080 gives 1080 / 750 * 440 =
			// 633.6, truncated to 633.
			lp.height = (int) (screenWidth / 750.0f * 440);
			picView.setLayoutParams(lp);

			picView.setImageURI(jo.getString("photo"));

			// The schedule and guest sections appear only when their arrays exist and are
			// non-empty, and are hidden otherwise so an earlier bind's content does not linger.
			if (jo.has("schedules2")
					&& jo.getJSONArray("schedules2").length() > 0) {
				schedulesLayout.setVisibility(View.VISIBLE);
				showSchedules(jo.getJSONArray("schedules2"));
			} else {
				schedulesLayout.setVisibility(View.GONE);
			}

			if (jo.has("guest_members") && jo.getJSONArray("guest_members").length() > 0) {
				inviteLayout.setVisibility(View.VISIBLE);
				showInviteItems(jo.getJSONArray("guest_members"));
			} else {
				inviteLayout.setVisibility(View.GONE);
			}

			joinNumText.setText(jo.getString("apply_num") + "人已报名");

			// Null on the first bind from the intent; otherwise fills at most five fixed slots in
			// order, e.g. three members fill slots 1 to 3 and leave slots 4 and 5 as they were.
			if (memberJA != null) {
				int[] photoIs = { R.id.aia_joiner_01_photo,
						R.id.aia_joiner_02_photo,
						R.id.aia_joiner_03_photo,
						R.id.aia_joiner_04_photo,
						R.id.aia_joiner_05_photo };
				int[] nameIs = { R.id.aia_joiner_01_name,
						R.id.aia_joiner_02_name,
						R.id.aia_joiner_03_name,
						R.id.aia_joiner_04_name,
						R.id.aia_joiner_05_name };

				for (int i = 0; i < memberJA.length() && i < 5; i++) {
					JSONObject pJo = memberJA.getJSONObject(i);
					OtherUser otherUser = new OtherUser();
					otherUser.setData(pJo.toString());

					BaseDraweeView photo = (BaseDraweeView) findViewById(photoIs[i]);
					photo.setImageURI(otherUser.getSmallPhoto());

					TextView name = (TextView) findViewById(nameIs[i]);
					name.setText(otherUser.getDisplayName());
				}
			}

			// Non-empty details are loaded into the web view even while hidden; if the section is
			// not yet visible, the hint and load-more are enabled so pulling up reveals it,
			// otherwise both are turned off.
			if (jo.has("details") && jo.getString("details").length() > 0) {
				if (moreInfoLayout.getVisibility() != View.VISIBLE) {
					moreToast.setVisibility(View.VISIBLE);
					refreshLayout.setLoadMoreEnabled(true);
				} else {
					moreToast.setVisibility(View.GONE);
					refreshLayout.setLoadMoreEnabled(false);
				}

				moreInfoWeb.loadDataWithBaseURL(null,
						jo.getString("details"),
						"text/html",
						"UTF-8",
						null);
			} else {
				// Without details the whole section, the hint and load-more are all turned off.
				moreInfoLayout.setVisibility(View.GONE);
				moreToast.setVisibility(View.GONE);
				refreshLayout.setLoadMoreEnabled(false);
			}

			organizerId = jo.getString("userid");
			// Only the organizer sees delete and template, and sees edit only while the current
			// time is before "time_end".
			if (organizerId.equals(User.getCurrentUserId())) {
				findViewById(R.id.bar_more_del_l).setVisibility(View.VISIBLE);
				findViewById(R.id.bar_line_del).setVisibility(View.VISIBLE);

				findViewById(R.id.bar_more_temp_l).setVisibility(View.VISIBLE);
				findViewById(R.id.bar_line_temp).setVisibility(View.VISIBLE);

				if ((System.currentTimeMillis() < jo.getLong("time_end"))) {
					findViewById(R.id.bar_more_edit_l).setVisibility(View.VISIBLE);
					findViewById(R.id.bar_line_edit).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.bar_more_edit_l).setVisibility(View.GONE);
					findViewById(R.id.bar_line_edit).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.bar_more_del_l).setVisibility(View.GONE);
				findViewById(R.id.bar_more_edit_l).setVisibility(View.GONE);

				findViewById(R.id.bar_more_temp_l).setVisibility(View.GONE);

				findViewById(R.id.bar_line_edit).setVisibility(View.GONE);
				findViewById(R.id.bar_line_del).setVisibility(View.GONE);
				findViewById(R.id.bar_line_temp).setVisibility(View.GONE);

			}

			// Join button state: after "time_end" it reads as ended, after "time_apply" as closed
			// (both unclickable, hotel entry hidden), otherwise it is active.
			if (System.currentTimeMillis() > jo.getLong("time_end")) {
				joinButton.setText("活动已结束");
				joinButton.setBackgroundColor(Color.parseColor("#FFB9B9B9"));
				joinButton.setClickable(false);
				findViewById(R.id.aia_hotel).setVisibility(View.GONE);
			} else {
				if (System.currentTimeMillis() > jo.getLong("time_apply")) {
					joinButton.setText("报名已截止");
					joinButton.setBackgroundColor(Color.parseColor("#FFB9B9B9"));
					joinButton.setClickable(false);
					findViewById(R.id.aia_hotel).setVisibility(View.GONE);
				} else {
					joinButton.setText("立即报名");
					joinButton.setBackgroundResource(R.drawable.c_00a7e5_c0);
					joinButton.setClickable(true);
				}
			}

			// Set only after everything above succeeded, so a failure earlier leaves the previous
			// id.
			activityId = jo.getString("id");

			collected = jo.getBoolean("is_collect");
			getActionBarController().setRight2Icon(collected ? R.mipmap.action_bar_collect_on3 : R.mipmap.action_bar_collect_off3);

			// A missing "webedit" key counts as false.
			webEditable = jo.has("webedit") && jo.getBoolean("webedit");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the guest list from scratch: each guest gets an inflated row with photo, name, and
	 * company directly followed by job with no separator. A failing item is caught and not added;
	 * the last item's divider is hidden.
	 */
	private void showInviteItems(JSONArray jsonArray) {
		LinearLayout items = (LinearLayout) findViewById(R.id.aia_invite_item_l);
		items.removeAllViews();

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				View item = LayoutInflater.from(this).inflate(R.layout.item_invite2, null);
				((BaseDraweeView) item.findViewById(R.id.ii_photo))
						.setImageURI(jsonArray.getJSONObject(i).getString("photo"));
				((TextView) item.findViewById(R.id.ii_name)).setText(jsonArray.getJSONObject(i)
						.getString("name")); 
				((TextView) item.findViewById(R.id.ii_intr)).setText(jsonArray.getJSONObject(i)
						.getString("company") + jsonArray.getJSONObject(i).getString("job"));
				items.addView(item);
				if(i== jsonArray.length()-1){
					item.findViewById(R.id.ii_line).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One ScheduleFragment per day entry, titled by its "date" and given its "meeting_rooms"; a
	 * new pager adapter is built on every call and linked to the tab layout.
	 */
	private void showSchedules(JSONArray jsonArray) {
		try {
			XTabLayout tabLayout2 = (XTabLayout) findViewById(R.id.aia_schedules_item_l2);

			ViewPager vp = (ViewPager) findViewById(R.id.aia_schedules_item_l2_vp);
			MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

			ScheduleFragment[] fragments = new ScheduleFragment[jsonArray.length()];
			String[] titles = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				fragments[i] = new ScheduleFragment();
				fragments[i].setSchedules(jsonArray.getJSONObject(i).getJSONArray("meeting_rooms"));
				titles[i] = jsonArray.getJSONObject(i).getString("date");
			}

			mainPagerAdapter.setTitles(titles);

			mainPagerAdapter.addFragments(fragments);

			vp.setAdapter(mainPagerAdapter);
			tabLayout2.setupWithViewPager(vp);
			tabLayout2.setTabMode(0);

			tabLayout2.setPadding(0, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears and refills the grid in a fixed order: content, agenda if present, guests if present,
	 * sign-up list, hotel if the response has one, info, paper submission if "is_paper", travel,
	 * messages, details if present, then each custom label. A missing "activity" or "labels"
	 * throws before clearItems, leaving the old buttons.
	 */
	private void buildMenuButtons(JSONObject response) throws JSONException {
		JSONObject aJo = response.getJSONObject("activity");
		JSONArray customJa = aJo.getJSONArray("labels");

		btnAdapter.clearItems();

		btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("活动内容", R.mipmap.ac_icon_01,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners reparse activityJson at click time rather than capturing this
					// response, so they use whatever was bound last.
					if (activityJson != null) {
						try {
							JSONObject jo = new JSONObject(activityJson);
							Intent intent = new Intent(
									getContext(),
									ContentActivity.class);
							intent.putExtra("title", jo.getString("title"));
							intent.putExtra("content", jo.getString("intr"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showMessage("数据未加载");
					}
				}
			}));

		if (aJo.has("schedules2") && aJo.getJSONArray("schedules2").length() > 0) {
			btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("大会议程", R.mipmap.ac_icon_02,
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activityJson != null) {
						try {
							JSONObject jo = new JSONObject(activityJson);
							Intent intent = new Intent(
									getContext(),
									SchedulesActivity.class);
							intent.putExtra("schedules2", jo.getString("schedules2"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showMessage("数据未加载");
					}
				}
			}));
		}

		if (aJo.has("guest_members") && aJo.getJSONArray("guest_members").length() > 0) {
			btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("大会嘉宾", R.mipmap.ac_icon_03,
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activityJson != null) {
						try {
							JSONObject jo = new JSONObject(activityJson);
							Intent intent = new Intent(
									getContext(),
									InviteActivity.class);
							intent.putExtra("guest_members", jo.getString("guest_members"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showMessage("数据未加载");
					}
				}
			}));
		}

		btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("报名列表", R.mipmap.ac_icon_04,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reuses the onClick branch for the joiner area, so the group-id check and
					// message stay in one place.
					InfoActivity.this.onClick(findViewById(R.id.aia_joiner_l));
				}
			}
		));

		// Hotel data is checked on the response root, not inside "activity"; e.g. a response
		// without agenda, guests, hotel, paper or details and with two labels yields 5 fixed
		// buttons plus 2 = 7.
		if (response.has("hotel") && response.getJSONArray("hotel").length() > 0) {
			btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("酒店信息", R.mipmap.ac_icon_05,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InfoActivity.this.onClick(findViewById(R.id.aia_hotel));
						}
					}));
		}

		btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("活动信息", R.mipmap.ac_icon_06,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (activityJson != null) {
						try {
							JSONObject jo = new JSONObject(activityJson);
							Intent intent = new Intent(getContext(), AboutActivity.class);
							intent.putExtra("time_begin", jo.getLong("time_begin"));
							intent.putExtra("time_end", jo.getLong("time_end"));
							intent.putExtra("location", jo.getString("location"));
							intent.putExtra("address", jo.getString("address"));
							intent.putExtra("limit_num", jo.getInt("limit_num"));
							intent.putExtra("organizer", jo.getString("organizer"));
							intent.putExtra("contact", jo.getString("contact"));
							intent.putExtra("mobile", jo.getString("mobile"));
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showMessage("数据未加载");
					}
				}
			}));

		if (aJo.has("is_paper") && aJo.getBoolean("is_paper")) {
			btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("征文投稿", R.mipmap.ac_icon_08,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only needs the id, so it checks activityId instead of activityJson.
						if (activityId != null) {
							Intent intent = new Intent(getContext(), ToastActivity.class);
							intent.putExtra("id", activityId);
							startActivity(intent);
						} else {
							showMessage("数据未加载");
						}
					}
				}));
		}

		btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("出行管理", R.mipmap.ac_icon_09,
			new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activityId != null) {
							Intent intent = new Intent(getContext(), AcTravelListActivity.class);
							intent.putExtra("id", activityId);
							startActivity(intent);
						} else {
							showMessage("数据未加载");
						}
					}
			}));

		btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("嘉宾留言", R.mipmap.ac_icon_10,
			new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activityJson != null) {
							try {
								// Shadows the method's aJo and reads "is_apply" from the last
								// bound JSON.
								JSONObject aJo = new JSONObject(activityJson);
								Intent intent = new Intent(getContext(), MessageActivity.class);
								intent.putExtra("id", activityId);
								intent.putExtra("is_apply", aJo.getBoolean("is_apply"));
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showMessage("数据未加载");
						}
					}
			}));

		if (aJo.has("details") && aJo.getString("details").length() > 0) {
			btnAdapter.addItem(new InfoBtnAdapter.ButtonItem("其他详情", R.mipmap.ac_icon_07,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activityJson != null) {
							try {
								JSONObject jo = new JSONObject(activityJson);
								Intent intent = new Intent(getContext(), OtherActivity.class);
								intent.putExtra("details", jo.getString("details"));
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showMessage("数据未加载");
						}
					}
				}
			));
		}

		// Custom labels are passed as raw JSON objects to the adapter's other addItem overload,
		// after all fixed buttons.
		for (int i = 0; i < customJa.length(); i++) {
			btnAdapter.addItem(customJa.getJSONObject(i));
		}
		// Handed over only after every item is added.
		postMessage(btnAdapter);
	}

	/**
	 * Reads "location_"."lat" from the last bound JSON; returns 0.0 when nothing is bound or the
	 * key is missing.
	 */
	private double getLatitude() {
		if (activityJson != null) {
			try {
				JSONObject jo = new JSONObject(activityJson);
				JSONObject locJo = jo.getJSONObject("location_");
				return locJo.getDouble("lat");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0.0;
	}

	/**
	 * Same as getLatitude but for "lon", also falling back to 0.0.
	 */
	private double getLongitude() {
		if (activityJson != null) {
			try {
				JSONObject jo = new JSONObject(activityJson);
				JSONObject locJo = jo.getJSONObject("location_");
				return locJo.getDouble("lon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0.0;
	}

	/**
	 * Falls back to an empty string, unlike the other string getters, which return null.
	 */
	private String getAddress() {
		if (activityJson != null) {
			try {
				JSONObject jo = new JSONObject(activityJson);
				return jo.getString("address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private String getActivityTitle() {
		if (activityJson != null) {
			try {
				JSONObject jo = new JSONObject(activityJson);
				return jo.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String getIntro() {
		if (activityJson != null) {
			try {
				JSONObject jo = new JSONObject(activityJson);
				return jo.getString("intr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Group id used to open the member list; null makes the joiner tap show a not-loaded message.
	 */
	private String getGroupId() {
		if (activityJson != null) {
			try {
				JSONObject jo = new JSONObject(activityJson);
				return jo.getString("group");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String getPhotoUrl() {
		if (activityJson != null) {
			try {
				JSONObject jo = new JSONObject(activityJson);
				return jo.getString("photo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Load-more does not fetch: it reveals the details already loaded in showActivity and then
	 * disables load-more and hides the hint. A pull-down refetches everything.
	 */
	@Override
	public void onRefresh(RefreshState state) {
		if (GSwipeRefreshLayout.isLoadMore(state)) {
			postMessage(refreshLayout);
			refreshLayout.setLoadMoreEnabled(false);
			moreToast.setVisibility(View.GONE);
			moreInfoLayout.setVisibility(View.VISIBLE);
		} else {
			requestActivityInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_guide_view:
			v.setVisibility(View.GONE);
			break;
		case R.id.actionBarRightRl03:
			// Toggles between the two layout styles; style 03 also hides the title and intro, and
			// the icon switches to match.
			if (findViewById(R.id.aia_style_03_l).getVisibility() == View.VISIBLE) {
				findViewById(R.id.aia_style_03_l).setVisibility(View.GONE);
				findViewById(R.id.aia_style_02_l).setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				contentText.setVisibility(View.VISIBLE);

				getActionBarController().setRight3Icon(R.mipmap.action_bar_style_01);
			} else {
				findViewById(R.id.aia_style_02_l).setVisibility(View.GONE);
				findViewById(R.id.aia_style_03_l).setVisibility(View.VISIBLE);
				titleText.setVisibility(View.GONE);
				contentText.setVisibility(View.GONE);

				getActionBarController().setRight3Icon(R.mipmap.action_bar_style_02);
			}
			break;

		// The flag and icon change immediately; the request carries the activity id plus the new
		// state as "type" and has no result listener.
		case R.id.actionBarRightRl02:
			collected = !collected;

			JsonWrapper jw = buildRequestParams();
			jw.put("type", collected);

			HttpTask collectTask = new HttpTask(ApiClient.getUrl("collectActivity"));
			collectTask.setParams(jw);
			collectTask.execute2();

			getActionBarController().setRight2Icon(collected ? R.mipmap.action_bar_collect_on3 : R.mipmap.action_bar_collect_off3);
			break;
		case R.id.actionBarRightRl01:
			if (findViewById(R.id.bar_more_l).getVisibility() == View.VISIBLE) {
				findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			} else {
				findViewById(R.id.bar_more_l).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bar_more_l:
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
		case R.id.bar_more_del_l:
			// Deletion asks for confirmation first; on success it returns RESULT_OK with "type" =
			// "del" to the caller and finishes.
			final MessageDialog messageDialog = new MessageDialog(this);
			messageDialog.setContentText("确认删除活动?");
			messageDialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.cancel();

					final WaitingDialog waitingDialog = new WaitingDialog(getContext());

					JsonWrapper delJw = new JsonWrapper();
					delJw.put("id", activityId);

					HttpTask delTask = new HttpTask(ApiClient.getUrl("delActivity"));
					delTask.setParams(delJw);
					delTask.setListener(new JsonResultListener() {
						@Override
						public void onJsonResult(JSONObject jObj, boolean success) {
							waitingDialog.cancel();
							if (success) {
								showMessage("删除成功");
								Intent intent = new Intent();
								intent.putExtra("type", "del");
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
					delTask.execute2();
					waitingDialog.show();
				}
			});
			messageDialog.show();
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
		case R.id.bar_more_share_l:
			// The share link is the "shareAc" URL with activityId appended; title, intro and photo
			// come from the last bound JSON.
			ShareActivity.launchWebpage(this,
					ApiClient.getUrl("shareAc") + activityId,
					getPhotoUrl(),
					getActivityTitle(),
					getIntro(), activityId);
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
		// Opens the map chooser; the map_gaode and map_baidu cases navigate with address and
		// coordinates and then close it.
		case R.id.aia_loc:
			findViewById(R.id.map_choose_rl).setVisibility(View.VISIBLE);
			break;
		case R.id.aia_joiner_l:
			if (getGroupId() != null) {
				Intent intent = new Intent(this, AcMemberActivity.class);
				intent.putExtra("id", getGroupId());
				startActivity(intent);
			} else {
				showMessage("数据未加载");
			}
			break;
		case R.id.aia_hotel:
			Intent intent = new Intent(this, HotelActivity.class);
			intent.putExtra("id", activityId);
			startActivity(intent);
			break;
		case R.id.aia_join:
			Intent joinItent = new Intent(this, ApplyActivity.class);
			joinItent.putExtra("id", activityId);
			startActivity(joinItent);
			break;
		case R.id.bar_more_edit_l:
			// A web-editable activity only shows a message; otherwise the editor gets the current
			// JSON with is_edit, and its result comes back under REQ_EDIT.
			if (webEditable) {
				showMessage("请登录PC活动管理后台修改");
			} else {
				Intent editIntent = new Intent(this, CreateStep01Activity.class);
				editIntent.putExtra("data", activityJson);
				editIntent.putExtra("is_edit", true);
				startActivityForResult(editIntent, REQ_EDIT);
			}
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
		case R.id.bar_more_temp_l:
			final MessageDialog tempMessageDialog = new MessageDialog(this);
			tempMessageDialog.setContentText("是否设为模版？");
			tempMessageDialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tempMessageDialog.cancel();

					final WaitingDialog waitingDialog = new WaitingDialog(getContext());

					JsonWrapper jw = new JsonWrapper();
					// Reuses buildRequestParams only for its id, sent as "aid" with is_template
					// set.
					jw.put("aid", buildRequestParams().get("id").toString());
					jw.put("is_template", true);

					HttpTask delTask = new HttpTask(ApiClient.getUrl("addTemp"));
					delTask.setParams(jw);
					delTask.setListener(new JsonResultListener() {
						@Override
						public void onJsonResult(JSONObject jObj, boolean success) {
							waitingDialog.cancel();
							if (success) {
								AppBase.showShortToast("设置成功");
							}
						}
					});
					delTask.execute2();
					waitingDialog.show();
				}
			});
			tempMessageDialog.show();
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
		case R.id.bar_more_report_l:
			Intent reportIntent = new Intent(this, ReportActivity.class);
			// Reports the organizer, taken from the last successful bind.
			reportIntent.putExtra("userid", organizerId);
			startActivity(reportIntent);
			findViewById(R.id.bar_more_l).setVisibility(View.GONE);
			break;
		case R.id.map_choose_rl:
			findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
			break;
		case R.id.map_gaode:
			// Coordinates fall back to 0.0 when no location is bound.
			MapNavigation.navigateByGaode(
					this,
					getAddress(),
					getLatitude(),
					getLongitude());
			findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
			break;
		case R.id.map_baidu:
			MapNavigation.navigateByBaidu(
					this,
					getAddress(),
					getLatitude(),
					getLongitude());
			findViewById(R.id.map_choose_rl).setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit starts a refresh on the layout; other results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_EDIT:
				refreshLayout.startRefresh();
				break;
			}
		}
	}
}
