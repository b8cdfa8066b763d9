/*
 * Shows the main activity list from the "indexActivity" endpoint and keeps an offline copy of it.
 * Every list handed in through postData or postPair is re-serialized as a JSON array and stored
 * under "ac_main" in the "activity" preferences. On startup, initData restores that copy by
 * calling postPair, which feeds the adapter and writes the same list back.
 */
package com.dw.yzh.t_03_activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dw.yzh.R;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMainFragment extends ActivityListFragment {

	/**
	 * Each item is turned back into a JSONObject by parsing its toString(). Items that fail to
	 * parse are skipped, and a null list is stored as "[]".
	 */
	private void saveActivityList(List<Object> array) {
		JSONArray list = new JSONArray();
		if (array != null) {
			for (Object l : array) {
				try {
					list.put(new JSONObject(l.toString()));
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		}

        UserPreferences prefs = new UserPreferences("activity");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ac_main", list.toString());
        editor.apply();
	}

    private void loadCachedActivities() {
        try {
            UserPreferences prefs = new UserPreferences("activity");
            // With nothing saved, the default "" makes the JSONArray constructor throw, so the
            // outer catch skips posting and the list stays empty.
            String result = prefs.getPrefs().getString("ac_main", "");

            JSONArray data = new JSONArray(result);
            List<Object> list = new ArrayList<>();
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    try {
                        list.add(data.getJSONObject(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            postPair(adapter, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected String getApiName() {
		return ApiClient.getUrl("indexActivity");
	}

	@Override
	public void postData(Object data) {
		super.postData(data);
		// Saves the adapter's whole item list after the base class has applied the new data, not
		// just the posted chunk.
		saveActivityList(adapter.getItems());
	}

	@Override
	public void postPair(Object o1, Object o2) {
		super.postPair(o1, o2);
		// o2 must be a List; the cast is unchecked.
		saveActivityList((List<Object>) o2);
	}

	/**------------------------------------------------基类重写方法------------------------------------------------------**/
	@Override
	protected void initData() {
		getHelper().setTitleContent("医智会");
        getHelper().setRightContent(R.drawable.search_white);
		getHelper().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), AcSearchActivity.class);
				startActivity(intent);
			}
		});
		setClickListeners(this, new int[]{R.id.fa_create});
        loadCachedActivities();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frame_activity_main;
	}
}
