/*
 * Reuses the group member list as a picker: tapping a member returns that member's JSON under
 * "data" with RESULT_OK and closes the screen.
 */
package com.dw.yzh.t_01_msg.chat.group;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;

public class AtActivity extends MemberActivity {

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        JSONObject json = (JSONObject) adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("data", json.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

}
