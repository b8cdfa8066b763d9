/*
 * Renders each member JSON placed by MemberActivity into one row type. Photo, name and
 * hospital/department are read through OtherUser, and one label is added per entry in the member's
 * "role_names".
 */
package com.dw.yzh.t_02_mail.team.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.z.api.database.OtherUser;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberAdapter extends RecyclerAdapterBase {


    MemberAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemType(int position) {
        // Every position uses the same layout.
        return R.layout.item_member_team;
    }

    /**
     * The annotation ties the holder to the row layout, and _ViewInject fills its fields.
     */
    @_LayoutId(R.layout.item_member_team)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.img_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.img_name)
        TextView name;
        @_ViewInject(R.id.img_intr)
        TextView intr;
        @_ViewInject(R.id.img_host_l)
        ViewGroup host_l;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        JSONObject data = (JSONObject) getItem(position);
        ViewHolder holder1 = (ViewHolder) holder;

        try {
            // Built from the item's text so its getters supply the photo, name and hospital
            // fields.
            OtherUser user = new OtherUser();
            user.setData(data.toString());

            holder1.photo.setImageURI(user.getSmallPhoto());//头像
            holder1.name.setText(user.getDisplayName());//名字
            holder1.intr.setText(user.getHospitalAndDepartment());

            // Holders are reused, so old labels are cleared before this member's labels are read.
            holder1.host_l.removeAllViews();
            // A missing "role_names" throws here and is caught below. The row then shows its text
            // but no labels, since the old labels were already cleared.
            JSONArray role_names = data.getJSONArray("role_names");
            if (role_names.length() > 0) {
                for (int i = 0; i < role_names.length(); i++) {
                    String role_name = role_names.getString(i);
                    View view = inflateView(R.layout.item_label);
                    TextView textView = (TextView) view.findViewById(R.id.label);
                    textView.setText(role_name);
                    // The "创建人" role gets its own background; every other role uses the second
                    // one.
                    if ("创建人".equals(role_name))
                        textView.setBackgroundResource(R.drawable.r_82c5b4_c2);
                    else textView.setBackgroundResource(R.drawable.r_00a7e5_c2);

                    holder1.host_l.addView(view);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
