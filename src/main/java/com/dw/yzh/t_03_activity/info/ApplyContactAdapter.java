/*
 * Shows contacts as selectable rows and keeps at most one selected. Each contact JSONObject
 * carries its own "state" flag. selectedPosition and selectedView remember the current choice so a
 * new tap can clear it, and ApplyContactActivity reads selectedPosition through
 * registerHolderTypes. setItems drops the selection when the new list no longer holds the same
 * object at that index. Photos come from a locally known OtherUser, or are fetched and the row is
 * rebound.
 */
package com.dw.yzh.t_03_activity.info;

import android.content.Context;
import android.os.Handler;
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

import java.util.List;

import org.json.JSONObject;

public class ApplyContactAdapter extends RecyclerAdapterBase {

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    /**
     * The check image of the selected row, kept so it can be switched off without a rebind.
     */
    private ImageView selectedView;
    private Handler handler = new Handler();

    public ApplyContactAdapter(Context c) {
        super(c);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder h, final int position) {
        ViewHolder holder = (ViewHolder) h;
        final JSONObject info = (JSONObject) getItem(position);

        try {
            // A missing state counts as not selected.
            if (info.has("state") && info.getBoolean("state")) {
                holder.state.setImageResource(R.drawable.ic_photo_choose_on);
            } else {
                holder.state.setImageResource(R.drawable.ic_photo_choose_off);
            }
            holder.name.setText(info.getString("name"));
            holder.mobile.setText(info.getString("mobile"));
            holder.intr.setText(info.getString("company") + " | " + info.getString("job"));
            // Single selection: deselect the previous contact before selecting this one
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping an already selected row does nothing, so a selection can move
                        // but never be cleared.
                        if (!(info.has("state") && info.getBoolean("state"))) {
                            // The previous item's flag is reset through selectedPosition, and its
                            // image through selectedView.
                            if (selectedView != null) {
                                selectedView.setImageResource(R.drawable.ic_photo_choose_off);
                                ((JSONObject) getItem(selectedPosition)).put("state", false);
                            }
                            holder.state.setImageResource(R.drawable.ic_photo_choose_on);
                            info.put("state", true);
                            selectedPosition = position;
                            selectedView = holder.state;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // userid is required. If it is missing, getString throws and the catch skips the
            // photo, but the click listener is already set.
            String otherUserId = info.getString("userid");
            OtherUser userInfo = OtherUser.findByOtherUserId(otherUserId);
            if (userInfo != null) {
                holder.photo.setImageURI(userInfo.getSmallPhoto());
            } else {
                // The row is rebound after the fetch only if a user came back.
                OtherUser.fetchUserInfo(otherUserId, new OtherUser.OnUserLoadedListener() {
                    @Override
                    public void onUserLoaded(OtherUser otherUser) {
                        if (otherUser == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyItemChanged(position);
                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        // Every item uses the single contact layout.
        return R.layout.item_apply_contacts;
    }

    /**
     * A list that does not hold the selected contact at its place (a refresh brings new objects)
     * clears the selection; a next page keeps it.
     */
    @Override
    public void setItems(List list) {
        // For example, if item 3 is selected and a next page is appended, index 3 still holds the
        // same object and the selection stays. A refresh that returns 2 items puts index 3 out of
        // range and clears it.
        if (selectedPosition != -1 && (selectedPosition >= list.size() || list.get(selectedPosition) != getItem(selectedPosition))) {
            selectedPosition = -1;
            selectedView = null;
        }
        super.setItems(list);
    }

    /**
     * Returns the selected index or -1, which the caller passes to getItem.
     */
    public int registerHolderTypes() {
        return selectedPosition;
    }

    @_LayoutId(R.layout.item_apply_contacts)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.iac_photo)
        BaseDraweeView photo;
        @_ViewInject(R.id.iac_slt)
        ImageView state;
        @_ViewInject(R.id.iac_name)
        TextView name;
        @_ViewInject(R.id.iac_mobile)
        TextView mobile;
        @_ViewInject(R.id.iac_intr)
        TextView intr;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
