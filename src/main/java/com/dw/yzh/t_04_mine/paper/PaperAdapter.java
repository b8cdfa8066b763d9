/*
 * Binds each paper row to item_paper. It shows the title, a_title, the nested paper_title.title
 * and author.name, and puts the state string in a corner badge. The badge colour comes from
 * comparing the state with three fixed strings, and any other state gets the last colour. A
 * missing field throws, is printed, and leaves the later views unset.
 */
package com.dw.yzh.t_04_mine.paper;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.view.CornerView;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;

import org.json.JSONObject;

public class PaperAdapter extends RecyclerAdapterBase {
	
	public PaperAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int position) {
		// The row is read before the try, so only JSON lookups are caught.
		JSONObject itemObj = (JSONObject) getItem(position);
		ViewHolder vh = (ViewHolder) holder;
		try {
			vh.title.setText(itemObj.getString("title"));
			vh.name.setText(itemObj.getString("a_title"));
			vh.type.setText(itemObj.getJSONObject("paper_title").getString(
					"title"));
			vh.writer.setText(itemObj.getJSONObject("author").getString("name"));
			vh.corner.setText(itemObj.getString("state"));
			// The state is looked up again for each comparison, and the first match picks a fully
			// opaque ARGB colour.
			if ("未完成".equals(itemObj.getString("state"))) {
				vh.corner.setCornerColor(Color.parseColor("#FF4FBD2A"));
			} else if ("审核中".equals(itemObj.getString("state"))) {
				vh.corner.setCornerColor(Color.parseColor("#FFFF9700"));
			} else if ("未通过".equals(itemObj.getString("state"))) {
				vh.corner.setCornerColor(Color.parseColor("#FFF63F3F"));
			} else {
				// Used for any state other than the three above, including an empty one.
				vh.corner.setCornerColor(Color.parseColor("#FF00A7E5"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected int getItemType(int position) {
		return R.layout.item_paper;
	}
	
	@_LayoutId(R.layout.item_paper)
	private class ViewHolder extends BaseViewHolder {
		@_ViewInject(R.id.ip_title)
		TextView title;
		@_ViewInject(R.id.ip_type)
		TextView type;
		@_ViewInject(R.id.ip_writer)
		TextView writer;
		@_ViewInject(R.id.ip_name)
		TextView name;
		@_ViewInject(R.id.ip_corner)
		CornerView corner;
		
		public ViewHolder(View view) {
			super(view);
		}
	}
	
}
