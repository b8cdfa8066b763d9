/*
 * Binds each signed-in user row from a JSONObject through OtherUser and groups rows that fall in
 * the same minute. The time label shows only on a group's first row, and the divider only after
 * its last row. Each neighbour check parses the adjacent item again.
 */
package com.dw.yzh.t_04_mine.qr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.z.api.database.OtherUser;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SignAdapter extends RecyclerAdapterBase {

    SignAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        JSONObject json = (JSONObject) getItem(position);

        ViewHolder holder = (ViewHolder) viewHolder;
        OtherUser  user   = new OtherUser();
        user.setData(json.toString());

        holder.photo.setImageURI(user.getSmallPhoto());
        holder.intr.setText(user.getHospitalAndDepartment());
        holder.name.setText(user.getNick());
        holder.auth.setImageResource(user.isAuth() ? R.mipmap.auth_on : R.mipmap.auth_off);

        // new Date(long) takes milliseconds, so getTime() values are treated as epoch milliseconds
        // and formatted as hour:minute in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        holder.time.setText(sdf.format(new Date(user.getTime())));

        // Show the time only on the first item of each minute, the divider only on the last
        Date currentD = new Date(user.getTime());
        // For example, times 10:01:05, 10:01:40 and 10:02:00 give: row 0 with time shown and
        // divider hidden, row 1 with time hidden and divider shown, and row 2 with both shown.
        if (position == 0) {
            holder.time.setVisibility(View.VISIBLE);
        } else {
            JSONObject jsonOld = (JSONObject) getItem(position - 1);
            OtherUser  old     = new OtherUser();
            old.setData(jsonOld.toString());

            Date oldD = new Date(old.getTime());
            // Equal year, month, day, hour and minute means the same calendar minute, so 10:01:59
            // and 10:02:00 count as different. INVISIBLE keeps the space the label takes.
            if (currentD.getYear() == oldD.getYear() &&
                    currentD.getMonth() == oldD.getMonth() &&
                    currentD.getDate() == oldD.getDate() &&
                    currentD.getHours() == oldD.getHours() &&
                    currentD.getMinutes() == oldD.getMinutes()) {
                holder.time.setVisibility(View.INVISIBLE);
            } else {
                holder.time.setVisibility(View.VISIBLE);
            }
        }

        // The last row always gets a divider. Any other row shows it only when the next row starts
        // a new minute.
        if (position == getItemCount() - 1) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            JSONObject jsonNext = (JSONObject) getItem(position + 1);
            OtherUser  next     = new OtherUser();
            next.setData(jsonNext.toString());

            Date nextD = new Date(next.getTime());
            if (currentD.getYear() == nextD.getYear() &&
                    currentD.getMonth() == nextD.getMonth() &&
                    currentD.getDate() == nextD.getDate() &&
                    currentD.getHours() == nextD.getHours() &&
                    currentD.getMinutes() == nextD.getMinutes()) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every row uses the item_sign layout, the same one ViewHolder is annotated with.
     */
    @Override
    protected int getItemType(int position) {
        return R.layout.item_sign;
    }

    @_LayoutId(R.layout.item_sign)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.is_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.is_nick)
        TextView       name;
        @_ViewInject(R.id.is_auth)
        ImageView      auth;
        @_ViewInject(R.id.is_intr)
        TextView       intr;
        @_ViewInject(R.id.is_sign_time)
        TextView       time;
        @_ViewInject(R.id.is_line)
        View           line;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
