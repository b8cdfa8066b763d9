/*
 * Confirmation screen shown after a new activity is created. It can close, open the activity list,
 * or share the new activity as a web page using the id, title, content and photo extras set by the
 * creation step.
 */
package com.dw.yzh.t_03_activity.create2;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.share.ShareActivity;
import com.dw.yzh.t_04_mine.ac.ActivityActivity;
import com.z.api.util.ApiClient;
import com.app.api.BaseActivity2;

public class CreateSuccessActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("发布活动");
        getActionBarController().setBackButtonEnabled(true);
        setClickListeners(this, R.id.aaps_finish, R.id.aaps_jump, R.id.aaps_share);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ac_post_success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aaps_finish:
                finish();
                break;
            // Opens the activity list at position 0 and closes this screen, so back does not
            // return to it.
            case R.id.aaps_jump:
                Intent intent = new Intent(this, ActivityActivity.class);
                intent.putExtra("position", 0);
                startActivity(intent);
                finish();
                break;
            case R.id.aaps_share:
                // The share link is the "shareAc" URL with the activity id appended, and the id is
                // also passed on as the last argument.
                ShareActivity.launchWebpage(this, ApiClient.getUrl("shareAc")
                        + getIntent().getStringExtra("id"),
                        getIntent().getStringExtra("photo"),
                        getIntent().getStringExtra("title"),
                        getIntent().getStringExtra("content"),
                        getIntent().getStringExtra("id"));
                break;
        }
    }
}
