/*
 * Supplies the display text for region rows as each JSONObject's "name", or an empty string when
 * that key is missing.
 */
package com.dw.yzh.t_03_activity.create;

import android.content.Context;

import com.dw.yzh.t_04_mine.info.BaseChooseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

class RegionChooseAdapter extends BaseChooseAdapter {

	RegionChooseAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getItemText(Object o) {
		String result = "";
		try {
			JSONObject data = (JSONObject) o;
			result = data.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
