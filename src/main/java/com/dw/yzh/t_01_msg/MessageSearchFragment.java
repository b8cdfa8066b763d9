/*
 * Sets up the shared message list in search mode with a light grey root background, and registers
 * this fragment as both the text watcher and the click listener of the search field. The three
 * text-watcher callbacks have empty bodies, and the header, data and footer sources each return
 * null.
 */
package com.dw.yzh.t_01_msg;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchFragment extends BaseMsgListFragment implements TextWatcher {

    @Override
    protected void bindViews(View view) {
        // Calls the base binding first, then adjusts the helper obtained from the base class.
        super.bindViews(view);
        getHelper().setRootBackgroundColor(Color.parseColor("#f2f2f2"));
        getHelper().setSearchMode(true);
        getHelper().addSearchTextWatcher(this);
        getHelper().setSearchClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected ArrayList<MsgGroup> getHeaderItems() {
        return null;
    }

    @Override
    protected List getDataList() {
        return null;
    }

    @Override
    protected List getFooterItems() {
        return null;
    }
}
