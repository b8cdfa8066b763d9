/*
 * Selection callbacks: one may veto a toggle, the other reports its result.
 */
package com.z.api.pic;

import android.view.View;

public interface PicSelectListener {

    boolean onSelectRequest(View view, boolean state);

    void onSelectChanged(View view, boolean state);
}
