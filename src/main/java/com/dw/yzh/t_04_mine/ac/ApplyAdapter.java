/*
 * Binds applicant JSON items to member rows. The "user" string is parsed into an OtherUser for the
 * photo, name and hospital and department. A badge marks row 0 as the initiator and marks any
 * later row whose "signin" flag is true. Row 0 is labelled by position alone; ApplyListActivity
 * places the whole response object there on a fresh load.
 */
package com.dw.yzh.t_04_mine.ac;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.database.OtherUser;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class ApplyAdapter extends RecyclerAdapterBase {


    @Override
    protected int getItemType(int position) {
        // Every row uses the same layout, so all rows share one view type.
        return R.layout.item_member_group;
    }

    @_LayoutId(R.layout.item_member_group)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.img_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.img_name)
        TextView name;
        @_ViewInject(R.id.img_intr)
        TextView intr;
        @_ViewInject(R.id.img_host)
        TextView host;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    ApplyAdapter(Context context) {
        super(context);
    }


    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {

        JSONObject jsonObject = (JSONObject) getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            OtherUser user = new OtherUser();
            // "user" holds a string, not a nested object; setData parses it.
            user.setData(jsonObject.getString("user"));

            viewHolder.photo.setImageURI(user.getSmallPhoto());
            viewHolder.name.setText(user.getDisplayName());
            viewHolder.intr.setText(user.getHospitalAndDepartment());

            // 第一项是发起人
            if (position == 0) {
                viewHolder.host.setText("发起人");
                viewHolder.host.setBackgroundResource(R.drawable.r_82c5b4_c2);
                viewHolder.host.setVisibility(View.VISIBLE);
            } else {
                // A missing or non-boolean "signin" throws JSONException, which skips the badge
                // update for this row.
                if (jsonObject.getBoolean("signin")) {
                    viewHolder.host.setText("已签到");
                    viewHolder.host.setBackgroundResource(R.drawable.r_f0ad38_c2);
                    viewHolder.host.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.host.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            // Failures are only printed, so a row that fails part-way keeps the views it already
            // had.
            e.printStackTrace();
        }

    }
}
