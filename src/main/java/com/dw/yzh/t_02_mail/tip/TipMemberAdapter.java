/*
 * Feeds a RecyclerView with group members plus optional action tiles. JSONObject items are parsed
 * into OtherUser and shown as photo and display name. The string items "add" and "remove" become
 * icons that start a chooser activity for result through the context, so the context must be an
 * Activity. At click time, the add tile hands over the members' user ids and the remove tile hands
 * over their full JSON, both read from the adapter's current items.
 */
package com.dw.yzh.t_02_mail.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.BaseFriendsChosenActivity;
import com.dw.yzh.t_01_msg.chat.group.GroupFriendsChosenActivity;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.database.OtherUser;
import com.z.api.view.BaseDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TipMemberAdapter extends RecyclerAdapterBase {
	
	public TipMemberAdapter(Context context) {
		super(context);
	}
	
	/** User ids of all member entries. */
	private ArrayList<String> registerHolderTypes(){
		ArrayList<String> strings = new ArrayList<>();
		
		// Non-JSON items such as the action tiles are skipped, and an entry without "userid" is
		// logged and left out, so the list can be shorter than the member count.
		for(int pos = 0; pos < getItemCount(); pos++){
			if(getItem(pos) instanceof JSONObject){
				JSONObject js = (JSONObject)getItem(pos);
				try {
					strings.add(js.getString("userid"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return strings;
	}
	
	/**
	 * Returns each member entry serialised back to JSON text, in adapter order; action tiles are
	 * skipped.
	 */
	private ArrayList<String> getMemberJsons(){
		ArrayList<String> strings = new ArrayList<>();
		
		for(int pos = 0; pos < getItemCount(); pos++){
			if(getItem(pos) instanceof JSONObject){
				JSONObject js = (JSONObject)getItem(pos);
				strings.add(js.toString());
			}
		}
		return strings;
	}
	
	@_LayoutId(R.layout.item_member_group_info)
	private class ViewHolder extends BaseViewHolder{
		/**图片*/
		@_ViewInject(R.id.img_photo)
		BaseDraweeView photo;
		@_ViewInject(R.id.img_name)
		TextView name;
		
		public ViewHolder(View itemView){ super(itemView);}
	}
	
	@Override
	protected int getItemType(int pos) {
		// Every item uses one layout, so members and action tiles share the same ViewHolder.
		return R.layout.item_member_group_info;
	}
	
	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int pos) {
		ViewHolder vh = (ViewHolder)holder;
		
		Object obj = getItem(pos);
		
		if(obj instanceof JSONObject){
			JSONObject js = (JSONObject)obj;
			try {
				OtherUser user = new OtherUser();
				user.setData(js.toString());
				
				vh.photo.setImageURI(user.getSmallPhoto());
				vh.name.setText(user.getDisplayName());
				
				// Clickability is set in both branches because holders are recycled between member
				// rows and action tiles.
				vh.photo.setClickable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Cleared so that a recycled holder does not keep a previous member's name under an
			// action icon.
			vh.name.setText("");
			vh.photo.setClickable(true);
			
			if(obj.equals("add")){
				vh.photo.setImageURI(R.mipmap.group_mem_add);
				vh.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, BaseFriendsChosenActivity.class);
						intent.putExtra("title", "添加成员");
						
						intent.putStringArrayListExtra("chosen", registerHolderTypes());
						
						((Activity) context).startActivityForResult(intent, 2002);
					}
				});
			}else if(obj.equals("remove")){
				vh.photo.setImageURI(R.mipmap.group_mem_remove);
				vh.photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(context, GroupFriendsChosenActivity.class);
						intent2.putExtra("title", "删除成员");
						
						intent2.putStringArrayListExtra("friends", getMemberJsons());
						
						((Activity) context).startActivityForResult(intent2, 2003);
					}
				});
			}
		}
	}
}
