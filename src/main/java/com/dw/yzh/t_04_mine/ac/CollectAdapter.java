/*
 * Binds collector JSON items to member rows. The "user" string is parsed into an OtherUser for the
 * photo, name and hospital and department. It uses the same row layout as ApplyAdapter, but the
 * badge is always hidden.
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

public class CollectAdapter extends RecyclerAdapterBase {


    @Override
    protected int getItemType(int position) {
        // One layout for all rows, so every row has the same view type.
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

    CollectAdapter(Context context) {
        super(context);
    }


    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {

        JSONObject jsonObject = (JSONObject) getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            OtherUser user = new OtherUser();
            // "user" is read as a string and parsed by setData.
            user.setData(jsonObject.getString("user"));

            viewHolder.photo.setImageURI(user.getSmallPhoto());
            viewHolder.name.setText(user.getDisplayName());
            viewHolder.intr.setText(user.getHospitalAndDepartment());
            // The badge view is hidden in every row because the layout has it but this list has no
            // badge.
            viewHolder.host.setVisibility(View.GONE);
        } catch (Exception e) {
            // Failures are only printed; the row keeps whatever views it already had.
            e.printStackTrace();
        }

    }
}
