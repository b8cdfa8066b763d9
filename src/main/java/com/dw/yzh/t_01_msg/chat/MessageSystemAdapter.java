/*
 * Binds system-notice JSON objects into one shared layout, showing each notice's "content" and its
 * "time", read as epoch milliseconds, as a timestamp string. The jump view opens InfoActivity with
 * the notice's "aid" as the "id" extra, but only on the last item while jumps are enabled; every
 * other bind hides it. A JSONException, such as a missing "content" or "time", is logged and
 * leaves the rest of that holder unbound.
 */
package com.dw.yzh.t_01_msg.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.hyphenate.util.DateUtils;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class MessageSystemAdapter extends RecyclerAdapterBase {
    /**
     * Changing this does not notify the adapter, so it takes effect at the next bind.
     */
    private boolean jumpEnabled = true;

    MessageSystemAdapter(Context context) {
        super(context);
    }

    public void setJumpEnabled(boolean jumpEnabled) {
        this.jumpEnabled = jumpEnabled;
    }

    @_LayoutId(R.layout.chat_system_notice)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.csn_text)
        TextView text;
        @_ViewInject(R.id.chat_time)
        TextView time;
        @_ViewInject(R.id.chat_jump)
        View jump;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected int getItemType(int position) {
        // Every position gets the same type, so one holder class serves the whole list.
        return R.layout.chat_system_notice;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        JSONObject m = (JSONObject) getItem(position);
        ViewHolder h = (ViewHolder) viewHolder;

        try {
            h.text.setText(m.getString("content"));
            h.time.setText(DateUtils.getTimestampString(new Date(m.getLong("time"))));

            // only the last notice links to its activity page
            if(jumpEnabled && position == getItemCount() - 1 && m.has("aid") &&
                    !("000000000000000000000000".equals(m.getString("aid")))) {
                // With five notices only position 4 passes the check; appending a notice moves the
                // link to the new last item once items are rebound.
                h.jump.setVisibility(View.VISIBLE);
                final String aid = m.getString("aid");
                h.jump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, InfoActivity.class);
                        i.putExtra("id", aid);
                        context.startActivity(i);
                    }
                });
            } else {
                // Resetting to GONE is needed because holders are recycled and one may still show
                // the link from an earlier bind.
                h.jump.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
