/*
 * Binds user search results to rows showing a photo, "name(hospital)" and one detail line.
 * bindItem copies each JSONObject into an OtherUser through its string form and reads the shown
 * fields from it. The detail line depends on infoType, which UserSearchActivity sets before
 * handing over each result set.
 */
package com.dw.yzh.t_02_mail.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.z.api.database.OtherUser;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class UserSearchAdapter extends RecyclerAdapterBase {
    // 1: show the mobile number, otherwise the hospital and department
    private int infoType = 0;

    public UserSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder v, int position) {
        JSONObject json = (JSONObject) getItem(position);
        ViewHolder holder = (ViewHolder) v;
        try {
            // Any exception while binding is caught and printed, which leaves the holder's views
            // partly or wholly as they were.
            OtherUser member = new OtherUser();
            member.setData(json.toString());
            holder.photo.setImageURI(member.getSmallPhoto());
            // For example, a display name A and hospital name H give the text "A(H)".
            holder.name.setText(member.getDisplayName() + "(" + member.getHospitalName() + ")");
            if (1 == infoType) {
                holder.intr.setText(member.getMobile());
            } else {
                holder.intr.setText(member.getHospitalAndDepartment());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_member_group;
    }

    /**
     * Sets no refresh itself: rows already bound keep their old detail line until they are bound
     * again.
     */
    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    @_LayoutId(R.layout.item_member_group)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.img_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.img_name)
        TextView name;
        @_ViewInject(R.id.img_intr)
        TextView intr;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
