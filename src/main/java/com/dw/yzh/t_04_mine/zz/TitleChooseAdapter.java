/*
 * List adapter for the choice screens that renders every item as its string form through
 * concatenation, so a null item shows as "null".
 */
package com.dw.yzh.t_04_mine.zz;

import android.content.Context;

import com.dw.yzh.t_04_mine.info.BaseChooseAdapter;

class TitleChooseAdapter extends BaseChooseAdapter {

    TitleChooseAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getItemText(Object obj) {
        return obj + "";
    }

}
