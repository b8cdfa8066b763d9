/*
 * Binds each activity JSON object to a row showing its time, title and a colour-coded state. A tap
 * on a row opens ControlListActivity with the activity's "id" as an extra.
 */
package com.dw.yzh.t_04_mine.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.util.DateUtils2;

import org.json.JSONObject;

public class ControlAdapter extends RecyclerAdapterBase {

    public ControlAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder vh0, int i) {
        ViewHolder holder = (ViewHolder) vh0;
        // Items are the JSONObjects posted by ControlAcListActivity.
        final JSONObject json = (JSONObject) getItem(i);

        try {
            holder.time.setText(DateUtils2.formatDateTime(json.getLong("time")));
            holder.title.setText(json.getString("title"));
            String state = json.getString("state");
            holder.state.setText(state);
            // "已开始" (started) and "未开始" (not started) each get their own colour. Any other state
            // text is shown grey.
            if("已开始".equals(state)) {
                holder.state.setTextColor(Color.parseColor("#FF4FBD2A"));
            } else if("未开始".equals(state)) {
                holder.state.setTextColor(Color.parseColor("#FFFFB551"));
            } else {
                holder.state.setTextColor(Color.parseColor("#FF999999"));
            }

            // Captured as final so the click listener can read it after binding.
            // ControlListActivity passes it on to its fragments and the map.
            final String id = json.getString("id");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,ControlListActivity.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int i) {
        // There is only one row layout, so every position returns the same type.
        return R.layout.item_control;
    }

    @_LayoutId(R.layout.item_control)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.it_time)
        TextView time;

        @_ViewInject(R.id.it_title)
        TextView title;

        @_ViewInject(R.id.it_state)
        TextView state;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
