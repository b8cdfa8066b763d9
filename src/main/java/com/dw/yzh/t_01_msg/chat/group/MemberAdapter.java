/*
 * Binds JSON member records to rows of a RecyclerView: each item is loaded into an OtherUser,
 * whose small photo, display name and hospital/department fill the row. A host label can appear on
 * the first row only, driven by hostName and showHost, which the owning screen sets and which take
 * effect as rows are bound.
 */
package com.dw.yzh.t_01_msg.chat.group;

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

public class MemberAdapter extends RecyclerAdapterBase {

    /**
     * Starts empty, so with showHost left at true the first row shows a visible but empty label
     * until setHostName is called.
     */
    private String hostName = "";
    private boolean showHost = true;

    MemberAdapter(Context context) {
        super(context);
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setShowHost(boolean showHost) {
        this.showHost = showHost;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {

        // Items must be JSONObject; another type throws ClassCastException here, outside the try
        // block.
        JSONObject jsonObject = (JSONObject) getItem(position);
        ViewHolder holder = (ViewHolder) viewHolder;

        try {
            OtherUser user = new OtherUser();
            user.setData(jsonObject.toString());

            holder.photo.setImageURI(user.getSmallPhoto());
            holder.name.setText(user.getDisplayName());
            holder.intr.setText(user.getHospitalAndDepartment());

            // the host label is only shown on the first entry
            if (showHost && position == 0) {
                holder.host.setText(hostName);
                holder.host.setVisibility(View.VISIBLE);
            } else {
                holder.host.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int i) {
        // Every position reports the same layout, matching the ViewHolder's @_LayoutId.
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
}
