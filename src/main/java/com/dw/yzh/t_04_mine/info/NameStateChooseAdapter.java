/*
 * Supplies the display text and integer state of each JSON item for the BaseChooseAdapter it
 * extends, reading the "name" and "state" keys.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class NameStateChooseAdapter extends BaseChooseAdapter {
    NameStateChooseAdapter(Context context) {
        super(context);
    }
    @Override
    protected String getItemText(Object data) {
        // A missing or unreadable "name" leaves the empty string, so the row shows no text rather
        // than failing.
        String name = "";
        try {
            name = ((JSONObject) data).getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }
    @Override
    protected int getItemState(Object data) {
        // -1 is the result when "state" is absent or not an integer, which sets such items apart
        // from any state the data holds.
        int state = -1;
        try {
            state = ((JSONObject) data).getInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }
}
