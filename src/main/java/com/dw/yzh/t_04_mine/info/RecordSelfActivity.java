/*
 * Shows the record through RecordActivity and adds an "编辑" action-bar button that opens
 * RecordEditActivity with the current record.
 */
package com.dw.yzh.t_04_mine.info;

import android.content.Intent;
import android.view.View;

import com.dw.yzh.R;
import com.z.api.util.JsonWrapper;

/**
 * 自身履历
 */
public class RecordSelfActivity extends RecordActivity implements View.OnClickListener {

    @Override
    protected void initViews() {
        super.initViews();
        getActionBarController().setRightContent("编辑");
        getActionBarController().setRightClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                Intent intent = new Intent(this, RecordEditActivity.class);
                // "" + recordJson passes the record as text, or "null" when it is unset, which
                // loadRecord catches as a parse error.
                intent.putExtra("data", "" + recordJson);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected JsonWrapper createParams() {
        return null;
    }

}
