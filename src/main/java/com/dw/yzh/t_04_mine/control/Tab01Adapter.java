/*
 * Binds control records to rows showing name, mobile number, state and an intro line. The type
 * given to the constructor picks both the row layout and how the intro line is built.
 */
package com.dw.yzh.t_04_mine.control;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutIds;
import com.app.api._ViewInject;

import org.json.JSONObject;

public class Tab01Adapter extends RecyclerAdapterBase {

    /**
     * Set once by TypedControlFragment from getControlType.
     */
    private String type;

    public Tab01Adapter(Context context, String type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder vh0, int i) {
        ViewHolder holder = (ViewHolder) vh0;
        JSONObject json = (JSONObject) getItem(i);

        try {
            holder.name.setText(json.getString("nick"));
            holder.mobile.setText(json.getString("mobile"));
            holder.state.setText(json.getString("state"));
            // The intro line is skipped when no view was injected for it.
            if(holder.intr != null) {
                // For guests the intro is "hospital | job", for example "City Hospital | Surgeon".
                // Every other type shows "tab".
                if("guest".equals(type)) {
                    holder.intr.setText(json.getString("hospital_name") + " | " + json.getString("job"));
                } else {
                    holder.intr.setText(json.getString("tab"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int i) {
        // The layout id serves as the view type. Only "conferee" gets the tab_02 layout; every
        // other type uses tab_01.
        return "conferee".equals(type) ? R.layout.item_control_tab_02 : R.layout.item_control_tab_01;
    }

    /**
     * Both layouts are listed so this one holder serves either view type.
     */
    @_LayoutIds({R.layout.item_control_tab_01, R.layout.item_control_tab_02})
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.ict_name)
        TextView name;

        @_ViewInject(R.id.ict_mobile)
        TextView mobile;

        @_ViewInject(R.id.ict_intr)
        TextView intr;

        @_ViewInject(R.id.ict_state)
        TextView state;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
