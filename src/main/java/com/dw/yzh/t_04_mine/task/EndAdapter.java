/*
 * Binds each finished review task, held as a JSONObject item, to a row showing its title,
 * suggestion text and score.
 */
package com.dw.yzh.t_04_mine.task;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.dw.yzh.R;

import org.json.JSONObject;

public class EndAdapter extends RecyclerAdapterBase {

	public EndAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder vh, int position) {
		// A missing key throws and is only logged, so the text views after the failing one keep
		// whatever text they held before.
		try {
			JSONObject json = (JSONObject) getItem(position);
			ViewHolder holder = (ViewHolder) vh;
			holder.title.setText(json.getString("title"));
			holder.intr.setText(json.getString("suggest"));
			holder.point.setText(json.getString("score"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getItemType(int position) {
		return R.layout.item_task_end;
	}

	@_LayoutId(R.layout.item_task_end)
	private class ViewHolder extends BaseViewHolder {
		@_ViewInject(R.id.it_intr)
		TextView intr;

		@_ViewInject(R.id.it_point)
		TextView point;

		@_ViewInject(R.id.it_title)
		TextView title;

		public ViewHolder(View v) {
			super(v);
		}
	}
}
