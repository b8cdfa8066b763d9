/*
 * Binds template JSON objects to item_temp rows through the annotated ViewHolder, showing each
 * item's "photo" URL as the image and its "title" as text.
 */
package com.dw.yzh.t_03_activity.temp;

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

public class TempAdapter extends RecyclerAdapterBase {

    public TempAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemType(int position) {
        // Every position uses the same layout id as its view type.
        return R.layout.item_temp;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // An item that isn't a JSONObject, or that lacks a key, is logged and leaves its row
        // partly or wholly unbound.
        try {
            ViewHolder h=(ViewHolder)holder;
            JSONObject item= (JSONObject) getItem(position);
            h.pic.setImageURI(item.getString("photo"));
            h.title.setText(item.getString("title"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @_LayoutId(R.layout.item_temp)
    private class ViewHolder extends BaseViewHolder{
        @_ViewInject(R.id.ia_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.ia_title)
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
