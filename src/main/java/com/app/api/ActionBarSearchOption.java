package com.app.api;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The search view that ActionBarController adds above the page.
 */
public class ActionBarSearchOption extends RelativeLayout {
    public ActionBarSearchOption(Context context) {
        super(context);
    }
}
