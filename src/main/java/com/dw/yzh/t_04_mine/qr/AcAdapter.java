/*
 * Binds a list of JSON items into item_dialog_ac rows, showing each item's "title". The last row
 * gets the r_ff_c5_bottom background and no divider. Every other row is white with its divider
 * visible.
 */
package com.dw.yzh.t_04_mine.qr;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class AcAdapter extends RecyclerAdapterBase {
    AcAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holder1 = (ViewHolder)holder;
        // Items are expected to be JSONObjects. A missing "title" is only logged, and the row
        // keeps whatever text it had before.
        JSONObject ob = (JSONObject)getItem(position);
        try{
            holder1.title.setText(ob.getString("title"));
        }catch(JSONException ex){
            ex.printStackTrace();
        }
        // Rows are recycled, so both branches must set the background and the divider. For
        // example, with 3 items only position 2 drops the line.
        if (position == getItemCount() - 1){
            holder1.bg.setBackgroundResource(R.drawable.r_ff_c5_bottom);
            holder1.line.setVisibility(View.GONE);
        } else {
            holder1.bg.setBackgroundColor(Color.WHITE);
            holder1.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_dialog_ac;
    }

    /**
     * The annotations tie the holder to its layout and inject its three views by id.
     */
    @_LayoutId(R.layout.item_dialog_ac)
    private class ViewHolder extends BaseViewHolder{
        @_ViewInject(R.id.ida_title)
        TextView title;
        @_ViewInject(R.id.ida_bg)
        View bg;
        @_ViewInject(R.id.ida_line)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
