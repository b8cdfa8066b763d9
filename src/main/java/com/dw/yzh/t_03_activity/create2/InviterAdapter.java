/*
 * Binds a row of invitee avatars for a RecyclerView. An item may be a user JSON object, the marker
 * strings "add" and "remove", or any other value, which is treated as a user id and loaded
 * asynchronously. The "add" tile opens InviteActivity with the ids already listed, for request
 * code 1002, so the hosting Activity receives the result. Every position uses the single
 * item_member_invite layout.
 */
package com.dw.yzh.t_03_activity.create2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_03_activity.create.InviteActivity;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.RecyclerAdapterBase;
import com.z.api.database.OtherUser;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviterAdapter extends RecyclerAdapterBase {

    public InviterAdapter(Context context) {
        super(context);
    }

    /**
     * Created with the adapter and used to post avatar updates from the user-loading callback onto
     * this handler's thread.
     */
    private Handler handler = new Handler();

    @_LayoutId(R.layout.item_member_invite)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.img_photo)
        BaseDraweeView photo;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Collects "userid" from JSON object items only. Marker strings and plain ids are not
     * included, and an object without "userid" is skipped after its exception is printed.
     */
    private String[] getInviterIds() {
        ArrayList<String> idList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); ++i) {
            if (getItem(i) instanceof JSONObject) {
                JSONObject object = (JSONObject) getItem(i);
                try {
                    idList.add(object.getString("userid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String[] inviteIds = new String[idList.size()];
        idList.toArray(inviteIds);
        return inviteIds;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        Object item = getItem(position);
        if (item instanceof JSONObject) {
            JSONObject inviter = (JSONObject) item;
            try {
                OtherUser otherUser = new OtherUser();
                otherUser.setData(inviter.toString());
                holder.photo.setImageURI(otherUser.getSmallPhoto());
                holder.photo.setClickable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item.equals("add")) {
            holder.photo.setClickable(true);
            holder.photo.setImageURI(R.mipmap.group_mem_add);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerHolderTypes();
                }
            });
        } else if (item.equals("remove")) {
            holder.photo.setClickable(true);
            holder.photo.setImageURI(R.mipmap.group_mem_remove);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemoveMember();
                }
            });
        } else {
            // Any other item is taken as a user id. A null user leaves the image unchanged, and a
            // loaded user's photo is applied through handler.
            OtherUser.fetchUserInfo(item.toString(), new OtherUser.OnUserLoadedListener() {
                @Override
                public void onUserLoaded(final OtherUser other) {
                    if (other == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.photo.setImageURI(other.getSmallPhoto());
                            holder.photo.setClickable(false);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_member_invite;
    }

    /**
     * The context must be an Activity, because of the cast, so the picked invitees come back to it
     * through onActivityResult with code 1002.
     */
    protected void registerHolderTypes() {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("invite", getInviterIds());
        ((Activity) context).startActivityForResult(intent, 1002);
    }

    /**
     * The "remove" tile calls this, and it does nothing here unless a subclass overrides it.
     */
    protected void onRemoveMember() {

    }
}
