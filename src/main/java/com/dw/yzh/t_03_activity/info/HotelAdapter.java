/*
 * Binds each hotel JSON object to an item_hotel row showing a photo, name, address and one
 * inflated sub-row per room with its type, rooms left and price. A room's button opens
 * HotelPayActivity through the hosting Activity with request code 1002. It passes the activity id
 * from that Activity's intent plus the hotel, room, price, time range and remaining count.
 * getItemType reports item_hotel for every position, the same layout that ViewHolder's annotation
 * names.
 */
package com.dw.yzh.t_03_activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelAdapter extends RecyclerAdapterBase {

    public HotelAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        JSONObject hotel = (JSONObject) getItem(position);
        try {
            vh.photo.setImageURI(hotel.getString("photo"));
            vh.name.setText(hotel.getString("name"));
            vh.address.setText(hotel.getString("address"));
            // Rows are recycled, so the old room views must go before this hotel's rooms are
            // added; otherwise rooms from an earlier hotel would pile up.
            vh.layout.removeAllViews();

            // Values are copied into final locals so that each room's click listener keeps its own
            // hotel, room, price and times.
            final int hotelId = hotel.getInt("id");
            JSONArray rooms = hotel.getJSONArray("rooms");
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                final int roomId = room.getInt("id");
                final double price = room.getDouble("price");
                final long timeBegin = room.getLong("time_begin");
                final long timeEnd = room.getLong("time_end");
                final int numLast = room.getInt("num_last");

                View view = LayoutInflater.from(context).inflate(R.layout.item_hotel_room, null);
                ((TextView) view.findViewById(R.id.ihr_type)).setText(room.getString("name"));
                ((TextView) view.findViewById(R.id.ihr_left)).setText("剩余" + numLast + "间");
                ((TextView) view.findViewById(R.id.ihr_price)).setText("¥" + new
                        DecimalFormat("0.00").format(price));
                view.findViewById(R.id.ihr_deal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HotelAdapter.this.context, HotelPayActivity.class);
                        // context is cast to Activity both to read the activity id and to start
                        // for a result, so the adapter must be built with an Activity, as
                        // HotelActivity does.
                        intent.putExtra("id", ((Activity) context).getIntent().getStringExtra("id"));
                        intent.putExtra("hotel_id", hotelId);
                        intent.putExtra("room_id", roomId);
                        intent.putExtra("price", price);
                        intent.putExtra("time_begin", timeBegin);
                        intent.putExtra("time_end", timeEnd);
                        // "num" carries the remaining room count, num_last.
                        intent.putExtra("num", numLast);
                        ((Activity) context).startActivityForResult(intent, 1002);
                    }
                });
                // The divider is hidden only on the last room. With three rooms, rows 0 and 1 show
                // it and row 2 does not.
                if (i == rooms.length() - 1) {
                    view.findViewById(R.id.ihr_line).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.ihr_line).setVisibility(View.VISIBLE);
                }
                vh.layout.addView(view);
            }
        } catch (Exception e) {
            // A missing key stops binding at that point: rooms already added stay shown, and the
            // remaining rooms are skipped.
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_hotel;
    }

    @_LayoutId(R.layout.item_hotel)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.ih_hotel_photo)
        BaseDraweeView photo;

        @_ViewInject(R.id.ih_hotel_name)
        TextView name;

        @_ViewInject(R.id.ih_hotel_address)
        TextView address;

        @_ViewInject(R.id.ih_hotel_room_l)
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
