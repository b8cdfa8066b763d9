/*
 * Binds team JSON objects into rows of a single layout: logo, name, subject, an auth badge and a
 * separator. Tapping a row opens one of three detail screens, chosen by the ending of the group
 * name. The detail screen is started through the owning fragment with request code 1001, so that
 * fragment can reload when the screen returns.
 */
package com.dw.yzh.t_02_mail.team.other;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class OtherAdapter extends RecyclerAdapterBase {
	
	/**
	 * Supplies the type that picks the fallback image, and launches the detail screens so their
	 * results reach this fragment.
	 */
	private OtherTeamList fragment;
	
	public OtherAdapter(Context context,OtherTeamList fragment) {
		super(context);
		this.fragment=fragment;
	}
	@_LayoutId(R.layout.item_team)
	private class ViewHolder  extends BaseViewHolder{
		@_ViewInject(R.id.iti_pic)
		BaseDraweeView pic;
		@_ViewInject(R.id.iti_title)
		TextView title;
		@_ViewInject(R.id.iti_content)
		TextView content;
		@_ViewInject(R.id.iti_auth)
		View auth;
		@_ViewInject(R.id.it_l)
		View layout;
		@_ViewInject(R.id.it_top_l)
		View top_l;
		@_ViewInject(R.id.it_top_title)
		TextView top_title;
		@_ViewInject(R.id.it_more_l)
		View more_l;
		@_ViewInject(R.id.it_line)
		View line;
		
		public ViewHolder(View convertView) {
			super(convertView);
		}
	}
	/**
	 * Any missing key or wrong type throws; the exception is printed and the row keeps whatever
	 * was bound before the failure.
	 */
	@Override
	protected void bindItem(RecyclerView.ViewHolder itemView, int position) {
		JSONObject obj;
		try {
			obj=(JSONObject) getItem(position);
			ViewHolder holder=(ViewHolder) itemView;
			final String groupName=obj.getString("group_name");
			final String id=obj.getString("id");
			
			holder.pic.setImageURI(obj.getString("logo"));
			
			// The fallback image follows the list's type, not this row's name.
			applyFailureImage(holder.pic);
			
			holder.title.setText(groupName);
			holder.content.setText(obj.getString("main_subject"));
			
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=null;
					// A name that ends with none of the three suffixes builds no intent, so
					// tapping the row does nothing.
					if (groupName.endsWith("工作站")) {
						i=new Intent(context, HomeStudio4DisplayActivity.class);
					}else if (groupName.endsWith("学术委员会")) {
						i=new Intent(context, HomeCom4DisplayActivity.class);
					}else if (groupName.endsWith("医生集团")) {
						i=new Intent(context, HomeBloc4DisplayActivity.class);
					}
					if (i!=null) {
						i.putExtra("id", id);
						// Code 1001 matches OtherTeamList.onActivityResult, which reloads the list
						// on RESULT_OK.
						fragment.startActivityForResult(i,1001);
					}
				}
			});
			
			// The header section of the shared layout is never used here.
			holder.top_l.setVisibility(View.GONE);
			
			// Hides the separator only under the last row; with 5 items, position 4 hides it and
			// positions 0 to 3 show it.
			if (position==getItemCount()-1) {
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			
			// Both branches set visibility, because recycled rows keep their previous state.
			if (obj.getBoolean("is_auth")) {
				holder.auth.setVisibility(View.VISIBLE);
			}else{
				holder.auth.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected int getItemType(int position) {
		return R.layout.item_team;
	}
	
	/**
	 * Any type other than the first two, including "医生集团", gets the bloc image.
	 */
	private void applyFailureImage(BaseDraweeView pic){
		if ("工作站".equals(fragment.getType())) {
			pic.setFailureImage(R.mipmap.null_studio);
		}else if ("学术委员会".equals(fragment.getType())) {
			pic.setFailureImage(R.mipmap.null_com);
		}else{
			pic.setFailureImage(R.mipmap.null_bloc);
		}
	}

}
