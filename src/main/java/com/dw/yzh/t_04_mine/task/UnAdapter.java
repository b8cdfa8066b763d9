/*
 * Binds task rows, each a JSONObject, into a title and a remaining-time label, using one row
 * layout for every position.
 */
package com.dw.yzh.t_04_mine.task;

import android.content.Context;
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

public class UnAdapter extends RecyclerAdapterBase {
    public UnAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(final RecyclerView.ViewHolder holder, int position) {
        try{
            JSONObject object = (JSONObject) getItem(position);
            final ViewHolder v = (ViewHolder) holder;
            v.title.setText(object.getString("title"));
            // Passes the current time in milliseconds and the item's "expire" value to
            // formatRemainingTime. If "title" or "expire" is missing, the exception stops binding,
            // and that row keeps whatever text its holder showed before.
            v.time.setText(DateUtils2.formatRemainingTime(System.currentTimeMillis(),object.getLong("expire")));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        // Every position returns the same layout id, the one declared on ViewHolder.
        return R.layout.item_task_un;
    }

    @_LayoutId(value = R.layout.item_task_un)
    private class ViewHolder extends BaseViewHolder{
        @_ViewInject(value = R.id.it_title)TextView title;
        @_ViewInject(value = R.id.it_time)TextView time;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
