/*
 * Screen that shows a back button and places its MessageSearchFragment into the ams_fl container
 * of its layout.
 */
package com.dw.yzh.t_01_msg;

import com.app.api.BaseActivity2;
import com.dw.yzh.R;

public class MsgSearchActivity extends BaseActivity2 {
    /**
     * Created once with the activity and handed to showFragment in initViews.
     */
    private MessageSearchFragment searchFragment = new MessageSearchFragment();
    @Override
    protected void initViews() {
        getActionBarController().setBackButtonEnabled(true);
        showFragment(searchFragment, MessageSearchFragment.class, R.id.ams_fl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_search;
    }
}
