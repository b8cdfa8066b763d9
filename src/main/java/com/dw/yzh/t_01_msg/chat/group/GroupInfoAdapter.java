/*
 * Renders the member grid on the group info screen, whose items mix member JSON objects with the
 * marker strings "add" and "remove". A member item shows a photo and display name. A marker item
 * shows an action icon, and tapping it opens a picker for a result. The context must be an
 * Activity, because it is cast to one to start that picker. The hosting screen receives the picks
 * in onActivityResult as requests 1002 and 1003.
 */
package com.dw.yzh.t_01_msg.chat.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.BaseFriendsChosenActivity;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.database.OtherUser;
import com.z.api.view.BaseDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 群信息
 */
public class GroupInfoAdapter extends RecyclerAdapterBase {

    public GroupInfoAdapter(Context context) {
        super(context);
    }

    /**
     * 获取群成员id列表
     *
     * @return 群成员id列表
     */
    private ArrayList<String> getMemberIds() {
        // Skips marker strings; a member without "userid" is logged and left out.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) instanceof JSONObject) {
                JSONObject o = (JSONObject) getItem(i);
                try {
                    ids.add(o.getString("userid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ids;
    }

    private ArrayList<String> getMemberJsons() {
        ArrayList<String> jsons = new ArrayList<>();
        // Each member's full JSON as a string, the form GroupFriendsChosenActivity parses back.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) instanceof JSONObject) {
                jsons.add(getItem(i).toString());
            }
        }

        return jsons;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        Object o = getItem(position);
        // Member tile: the photo is made non-clickable.
        if (o instanceof JSONObject) {
            JSONObject json = (JSONObject) o;
            try {
                OtherUser user = new OtherUser();
                user.setData(json.toString());

                viewHolder.photo.setImageURI(user.getSmallPhoto());
                viewHolder.name.setText(user.getDisplayName());

                viewHolder.photo.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Marker tile: the name is blank, the photo is clickable, and the marker text picks
            // the icon and the tap action.
            viewHolder.name.setText("");
            viewHolder.photo.setClickable(true);

            if (o.equals("add")) {
                viewHolder.photo.setImageURI(R.mipmap.group_mem_add);
                viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        registerHolderTypes();
                    }
                });
            } else if (o.equals("remove")) {
                viewHolder.photo.setImageURI(R.mipmap.group_mem_remove);
                viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeMember();
                    }
                });
            }
        }
    }

    @Override
    protected int getItemType(int position) {
        // Every item, whether member or marker, uses the same layout.
        return R.layout.item_member_group_info;
    }

    /**
     * Opens the friend picker titled 添加群成员 with the current member ids under "chosen"; its result
     * returns to the host activity as request 1002.
     */
    protected void registerHolderTypes() {
        Intent intent = new Intent(context, BaseFriendsChosenActivity.class);
        intent.putExtra("title", "添加群成员");
        intent.putStringArrayListExtra("chosen", getMemberIds());
        ((Activity) context).startActivityForResult(intent, 1002);
    }

    /**
     * Offers only current members, passed as JSON strings under "friends"; its result returns as
     * request 1003.
     */
    protected void removeMember() {
        Intent intent = new Intent(context, GroupFriendsChosenActivity.class);
        intent.putExtra("title", "删除群成员");
        intent.putStringArrayListExtra("friends", getMemberJsons());
        ((Activity) context).startActivityForResult(intent, 1003);
    }

    @_LayoutId(R.layout.item_member_group_info)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.img_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.img_name)
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
