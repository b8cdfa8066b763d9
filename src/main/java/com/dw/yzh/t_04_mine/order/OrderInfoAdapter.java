/*
 * Binds JSON rows to one of two row layouts, chosen by the kind string given at construction. For
 * "hotel" it shows the hotel name, room name and room count. For any other kind, including null,
 * it shows a person's name, mobile and company with department. getItemType and bindItem test the
 * same kind, so all rows in one adapter share one layout and holder class. A missing or mistyped
 * field throws inside the try. The error is only printed, so views set before it keep their new
 * text and the rest are left unchanged.
 */
package com.dw.yzh.t_04_mine.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;

import org.json.JSONObject;

public class OrderInfoAdapter extends RecyclerAdapterBase {
	/**
	 * Fixed for the adapter's lifetime and compared only with "hotel".
	 */
	private String orderKind;
	
	public OrderInfoAdapter(Context context, String kind) {
		super(context);
		this.orderKind = kind;
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int position) {
		try {
			JSONObject itemObj = (JSONObject) getItem(position);
			if ("hotel".equals(orderKind)) {
				// The cast holds because getItemType returns the hotel layout for this same kind.
				ViewHolderHotel vh = (ViewHolderHotel) holder;
				vh.name.setText(itemObj.getString("hotel_name"));
				// A count of 2 shows as "2间".
				vh.num.setText(itemObj.getInt("num") + "间");
				vh.type.setText(itemObj.getString("room_name"));
			} else {
				ViewHolderApply vh = (ViewHolderApply) holder;
				vh.name.setText(itemObj.getString("name"));
				vh.mobile.setText(itemObj.getString("mobile"));
				// Company "A" and department "B" show as "A | B".
				vh.intr.setText(itemObj.getString("company") + " | "
						+ itemObj.getString("department"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected int getItemType(int position) {
		return "hotel".equals(orderKind) ? R.layout.item_order_info_hotel : R.layout.item_order_info_apply;
	}
	
	@_LayoutId(R.layout.item_order_info_hotel)
	private class ViewHolderHotel extends BaseViewHolder {
		@_ViewInject(R.id.ioih_name)
		TextView name;
		@_ViewInject(R.id.ioih_type)
		TextView type;
		@_ViewInject(R.id.ioih_num)
		TextView num;
		
		public ViewHolderHotel(View view) {
			super(view);
		}
	}
	
	@_LayoutId(R.layout.item_order_info_apply)
	private class ViewHolderApply extends BaseViewHolder {
		@_ViewInject(R.id.ioia_name)
		TextView name;
		@_ViewInject(R.id.ioia_mobile)
		TextView mobile;
		@_ViewInject(R.id.ioia_intr)
		TextView intr;
		
		public ViewHolderApply(View view) {
			super(view);
		}
		
	}
	
}
