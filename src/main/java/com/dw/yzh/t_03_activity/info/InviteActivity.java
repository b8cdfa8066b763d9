/*
 * Shows the conference guest list passed as a JSON array string in the "guest_members" extra, with
 * one inflated row per guest showing photo, name, and company followed by job. If parsing fails,
 * the error is logged and no rows are added. A guest whose entry fails is skipped without
 * affecting the others.
 */
package com.dw.yzh.t_03_activity.info;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;

public class InviteActivity extends BaseActivity2 {

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("大会嘉宾");
        getActionBarController().setBackButtonEnabled(true);
        try {
            // A missing extra or malformed JSON throws here and is caught below.
            JSONArray guest_members = new JSONArray(getIntent().getStringExtra("guest_members"));
            showGuests(guest_members);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGuests(JSONArray array) {
        LinearLayout guest_view = (LinearLayout) findViewById(R.id.aia_invite_item_l);
        // Clears earlier rows so a repeated call does not duplicate guests.
        guest_view.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            // The try sits inside the loop so a bad entry skips only that guest.
            try {// photo name company job
                View view = LayoutInflater.from(this).inflate(R.layout.item_invite2, null);
                ((BaseDraweeView) view.findViewById(R.id.ii_photo)).setImageURI(array.getJSONObject(i).getString("photo"));
                ((TextView) view.findViewById(R.id.ii_name)).setText(array.getJSONObject(i).getString("name"));
                ((TextView) view.findViewById(R.id.ii_intr)).setText(array.getJSONObject(i).getString("company")
                        + array.getJSONObject(i).getString("job"));
                guest_view.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_info_invite;
    }
}
