/*
 * Binds each message JSONObject to a row: the photo and nick come from the nested "user" object,
 * the "time" long is shown as relative time through DateUtils2, and the "content" text is shown. A
 * missing key is logged, and the fields after it on that row are left unset.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.util.DateUtils2;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class MessageAdapter extends RecyclerAdapterBase {
    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vh = (ViewHolder) viewHolder;
        // Every item must be a JSONObject, which is what MessageActivity puts in the list.
        JSONObject item = (JSONObject) getItem(position);
        try {
            JSONObject user = item.getJSONObject("user");
            vh.photo.setImageURI(user.getString("photo"));
            vh.name.setText(user.getString("nick"));
            vh.time.setText(DateUtils2.formatRelativeTime(item.getLong("time")));
            vh.content.setText(item.getString("content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        // One layout for every position.
        return R.layout.item_info_message;
    }

    @_LayoutId(R.layout.item_info_message)
    private class ViewHolder extends BaseViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @_ViewInject(R.id.iim_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.iim_name)
        TextView name;
        @_ViewInject(R.id.iim_time)
        TextView time;
        @_ViewInject(R.id.iim_content)
        TextView content;
    }
}
