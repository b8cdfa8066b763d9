/*
 * Binds group JSON objects to rows of a RecyclerView, showing each group's photo and name.
 * bindItem casts the holder to the inner ViewHolder, whose photo and name fields carry
 * @_ViewInject ids from item_group_list, and every position reports that same layout id as its
 * item type.
 */
package com.dw.yzh.t_02_mail.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class GroupAdapter extends RecyclerAdapterBase {


    public GroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder v, int position) {
        // The fields are read in order, so a missing "name" leaves both views untouched and a
        // missing "photo" leaves the name unset. The exception is only printed.
        try {
            ViewHolder vh = (ViewHolder) v;
            JSONObject item = (JSONObject) getItem(position);
            String name = item.getString("name");
            String photoUrl = item.getString("photo");
            vh.photo.setImageURI(photoUrl);
            vh.name.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_group_list;
    }

    @_LayoutId(R.layout.item_group_list)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.igl_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.igl_name)
        TextView name;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
