/*
 * Caches the signed-in user's friend list, one row per friend holding that friend's server JSON,
 * keyed by friend user id and owner user id. refreshFromServer fetches the list over HTTP and
 * replaces both the table and the in-memory list. It also stores the studio, committee and group
 * arrays and their counts in static fields, which stay null or zero until a successful refresh.
 * getAllFriends loads the table once and then serves the cached list. Both sorting methods wrap
 * that list in MailItem objects ordered by SortComparator. The instance getters parse the stored
 * JSON on each call and fall back to defaults on failure.
 */
package com.z.api.database;

import com.dw.yzh.t_02_mail.sort.MailItem;
import com.dw.yzh.t_02_mail.sort.SortComparator;
import com.z.api.net.FinishListener;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends extends BaseDbModel {
	private static final String TABLE_NAME = "Friends";

	@SerializedDbInfo(colName = "friend_userid", dataType = "String", isKey = true)
	private String mFriendUserId;

	@SerializedDbInfo(colName = "data", dataType = "String", isKey = false)
	private String mData;

	@SerializedDbInfo(colName = "date", dataType = "long", isKey = false)
	private long mDate;

	@SerializedDbInfo(colName = "userid", dataType = "String", isKey = true)
	private String mUserId = User.getCurrentUserId();

	/**
	 * Null means not loaded yet; getAllFriends, refreshFromServer and delete set it.
	 */
	private static List<Friends> sFriends = null;

	private static JSONArray sStudio;
	private static JSONArray sCom;
	private static JSONArray sBloc;
	private static int sOtherCount;
	private static int sMyCount;
	private static int sFollowCount;

	public static List<MailItem> getSortedItems(int flag) {
		List<Friends> fs = getAllFriends();
		List<MailItem> ls = new ArrayList<MailItem>();

		for (int i = 0; i < fs.size(); ++i) {
			ls.add(new MailItem(fs.get(i), flag));
		}

		Collections.sort(ls, new SortComparator());

		return ls;
	}

	public static void refreshFromServer(final FinishListener fl) {
		HttpTask task = new HttpTask(ApiClient.getUrl("getFriends"));
		task.setListener(new JsonResultListener() {
			@Override
			public void onJsonResult(JSONObject json, boolean success) throws JSONException {
				// 解析数据
				if (success) {
					// Each friend's whole JSON object is kept as text, and every row gets the same
					// fetch time.
					ArrayList<Friends> list = new ArrayList<Friends>();
					JSONArray jFriends = json.getJSONArray("friend");

					for (int i = 0; i < jFriends.length(); ++i) {
						Friends f = new Friends();
						f.setFriendUserId(jFriends.getJSONObject(i).getString("userid"));
						f.setData(jFriends.getJSONObject(i).toString());
						f.setDate(System.currentTimeMillis());
						list.add(f);
					}

					// The table is cleared before the new rows are saved, so friends missing from
					// the response are removed locally.
					Friends.deleteTable(Friends.class);
					Friends.saveAll(list);
					sFriends = list;

					sStudio = json.getJSONArray("work_studio");
					sCom = json.getJSONArray("work_committee");
					sBloc = json.getJSONArray("work_group");

					// Sums the items in the three _o arrays; for example, 2, 1 and 0 items give 3.
					// sMyCount sums the three stored arrays the same way.
					sOtherCount = json.getJSONArray("work_studio_o").length()
							+ json.getJSONArray("work_committee_o").length()
							+ json.getJSONArray("work_group_o").length();
					sMyCount = sStudio.length() + sCom.length() + sBloc.length();
					sFollowCount = json.getInt("followed_num");
				}

				// The listener runs on failure too, so callers cannot assume the static fields
				// changed.
				if (fl != null) {
					fl.onFinish();
				}
			}
		});
		task.execute2();
	}

	public static Friends findByFriendUserId(String id) {
		return BaseDbModel.findOne(Friends.class, "friend_userid", id);
	}

	public static JSONArray getStudioArray() {
		return sStudio;
	}

	public static JSONArray getCommitteeArray() {
		return sCom;
	}

	public static JSONArray getGroupArray() {
		return sBloc;
	}

	public static int getOtherCount() {
		return sOtherCount;
	}

	public static int getMyCount() {
		return sMyCount;
	}

	public static int getFollowCount() {
		return sFollowCount;
	}

	public static List<Friends> getAllFriends() {
		// Loaded once; later table changes show up only after refreshFromServer or delete reset
		// the cache.
		if (sFriends == null) {
			sFriends = Friends.findAll(Friends.class);
		}

		return sFriends;
	}

	public static List<MailItem> getSortedFriends() {
		List<Friends> fs = getAllFriends();
		List<MailItem> ls = new ArrayList<MailItem>();

		for (int i = 0; i < fs.size(); ++i) {
			ls.add(new MailItem(fs.get(i)));
		}

		Collections.sort(ls, new SortComparator());

		return ls;
	}

	public void setDate(long date) {
		this.mDate = date;
	}

	public void setFriendUserId(String userId) {
		this.mFriendUserId = userId;
	}

	public void setData(String data) {
		this.mData = data;
	}

	public String getFriendUserId() {
		return mFriendUserId;
	}

	public String getData() {
		return mData;
	}

	@Override
	public String tableName() {
		return TABLE_NAME;
	}

	public String getPhotoSmall() {
		try {
			String s = new JSONObject(mData).getString("photo_s");

			// An empty small photo, or any error, falls back to the full photo.
			if ("".equals(s)) {
				return getPhoto();
			}

			return s;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return getPhoto();
	}

	public String getPhoto() {
		try {
			return new JSONObject(mData).getString("photo");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Returned when the data has no photo or cannot be parsed.
		return "res:/2130903223";
	}

	public String getNick() {
		try {
			return new JSONObject(mData).getString("nick");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}

	public String getRemark() {
		try {
			return new JSONObject(mData).getString("remark");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	public String getHospitalName() {
		try {
			return new JSONObject(mData).getString("hospital_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	@Override
	public void delete() {
		super.delete();
		// Reloads the cache from the table so it no longer holds the deleted friend.
		sFriends = BaseDbModel.findAll(Friends.class);
	}

	public String getDisplayName() {
		// Uses the remark when it is non-empty, otherwise the nickname; both default to "" when
		// their key is missing.
		return "".equals(getRemark()) ? getNick() : getRemark();
	}
}
