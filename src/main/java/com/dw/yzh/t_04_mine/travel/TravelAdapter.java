/*
 * Binds trip JSONObjects into rows showing time, title, origin, destination and a state label. The
 * state's text picks its color, and tapping a row opens TravelInfoActivity for that trip's integer
 * id.
 */
package com.dw.yzh.t_04_mine.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.util.DateUtils2;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;

import org.json.JSONObject;

public class TravelAdapter extends RecyclerAdapterBase {
    public TravelAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder v = (ViewHolder) holder;
        JSONObject object = (JSONObject) getItem(position);
        try{
            // The "time" value is read as a long and formatted by DateUtils2.formatDateTime;
            // TravelInfoActivity formats its times the same way.
            v.time.setText(DateUtils2.formatDateTime(object.getLong("time")));
            v.title.setText(object.getString("title"));
            v.loc1.setText(object.getString("from"));
            v.loc2.setText(object.getString("to"));
            String state = object.getString("job_state");
            v.state.setText(state);
            // Three specific state texts each get their own color. Any other text, including an
            // empty one, falls through to the last color.
            if("已出发".equals(state)){
                v.state.setTextColor(Color.parseColor("#FF4FBD2A"));
            }else if("已接到".equals(state)){
                v.state.setTextColor(Color.parseColor("#FFFFB551"));
            }else if("未出发".equals(state)){
                v.state.setTextColor(Color.parseColor("#FF10ADE7"));
            }else{
                v.state.setTextColor(Color.parseColor("#FF999999"));
            }
            // Captured as a final int so the click listener can use it. It is sent as an int
            // extra, which matches TravelInfoActivity's getIntExtra("id", 0).
            final int id = object.getInt("id");
            v.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,TravelInfoActivity.class);
                    intent.putExtra("id",id);
                    context.startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_travel;
    }

    @_LayoutId(R.layout.item_travel)
    private class ViewHolder extends BaseViewHolder{
        @_ViewInject(R.id.it_title) TextView title;
        @_ViewInject(R.id.it_time) TextView time;
        @_ViewInject(R.id.it_state) TextView state;
        @_ViewInject(R.id.it_loc_01) TextView loc1;
        @_ViewInject(R.id.it_loc_02) TextView loc2;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
