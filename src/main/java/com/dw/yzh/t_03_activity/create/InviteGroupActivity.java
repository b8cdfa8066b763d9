/*
 * Reuses the group list as a picker: tapping a group returns its "groupid" in the "invite" extra
 * with RESULT_OK and closes the screen.
 */
package com.dw.yzh.t_03_activity.create;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.t_02_mail.group.GroupListActivity;

import org.json.JSONObject;

public class InviteGroupActivity extends GroupListActivity {
    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, View v, int position) {
        try {
            JSONObject object = (JSONObject) adapter.getItem(position);
            String groupid = object.getString("groupid");
            Intent intent = new Intent();
            intent.putExtra("invite", groupid);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
