/*
 * Builds each item's label by joining its "value" and "intr" keys with a pipe. For example, "A"
 * and "B" give "A|B", and if either key is missing the label is the empty string.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class ValueIntrChooseAdapter extends BaseChooseAdapter {
    ValueIntrChooseAdapter(Context context) {
        super(context);
    }
    @Override
    protected String getItemText(Object data) {
        String value = "";
        try {
            value = ((JSONObject) data).getString("value") + "|" + ((JSONObject) data).getString("intr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
