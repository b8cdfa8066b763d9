/*
 * Binds each item, a HashMap, into a three-column grid of square thumbnails, with a duration badge
 * for "video" items. In select mode a tick icon shows the item's "state" flag and toggles it,
 * writing the flag back into the same map so it survives rebinding. A tap first asks the listener
 * through onSelectRequest. If there is no listener or it returns true, the flag flips, the icon
 * updates and onSelectChanged reports the new value. setSelectMode only stores the flag, so rows
 * show the new mode when they are next bound.
 */
package com.z.api.pic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.api.BaseActivity;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.util.DateUtils2;
import com.z.api.view.BaseDraweeView;
import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.ChatUtils;

import java.util.HashMap;

class PicWallAdapter extends RecyclerAdapterBase {
    private PicSelectListener listener;
    private boolean selectMode = false;

    public void setItemLongClickListener(PicSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode){
        this.selectMode = selectMode;
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.item_pic_wall;
    }

    @_LayoutId(R.layout.item_pic_wall)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.ipw_duration)
        TextView duration;
        @_ViewInject(R.id.ipw_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.ipw_state)
        ImageView state;
        @_ViewInject(R.id.ipw_video_l)
        View video_layout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    PicWallAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder v, int position) {
        final ViewHolder holder = (ViewHolder) v;
        final HashMap<String, Object> item = (HashMap) items.get(position);
        // Example: a 1080 px screen with dpUnit 3 gives (1080 - 12 - 6 - 6) / 3 = 352 px, and ceil
        // rounds any fraction up.
        int pw = (int) Math.ceil((((BaseActivity) context).getScreenWidth() - MainApp.dpUnit * 2.0F * 2.0F - MainApp.dpUnit * 2.0F - MainApp.dpUnit * 2.0F) / 3.0F);//屏幕宽度减去左右padding和3 margin后的宽度
        holder.pic.getLayoutParams().width = pw;
        holder.pic.getLayoutParams().height = pw;
        holder.pic.setLayoutParams(holder.pic.getLayoutParams());
        // A String gets the file scheme and an Integer the drawable scheme; any other value leaves
        // the image unset.
        Object path = item.get("photoUri");
        if (path instanceof String) {
            holder.pic.setAdaptationImageURI("file://" + path);
        } else if (path instanceof Integer) {
            holder.pic.setAdaptationImageURI("drawable://" + path);
        }
        if ("video".equals(item.get("type"))) {
            holder.video_layout.setVisibility(View.VISIBLE);
            // The length in seconds is scaled by 1000 before it is formatted as minutes and
            // seconds.
            int duration = ChatUtils.getAudioDurationSeconds(path.toString(), 0);
            holder.duration.setText(DateUtils2.formatMinutesSeconds(duration * 1000));
        } else {
            holder.video_layout.setVisibility(View.GONE);
        }
        if(!selectMode){
            // INVISIBLE rather than GONE keeps the icon's space, so the cell layout is the same in
            // both modes.
            holder.state.setVisibility(View.INVISIBLE);
        }else{
            holder.state.setVisibility(View.VISIBLE);
            // A missing "state" key counts as unselected.
            if(item.containsKey("state")&&(boolean)item.get("state")){
                holder.state.setImageResource(R.drawable.ic_photo_choose_on);
            }else{
                holder.state.setImageResource(R.drawable.ic_photo_choose_off2);
            }
            holder.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request gets the state from before the flip; returning false leaves both
                    // the map and the icon unchanged.
                    if(listener==null||listener.onSelectRequest(view,item.containsKey("state")&&(boolean)item.get("state"))) {
                        if(item.containsKey("state")&&(boolean)item.get("state")) {
                            item.put("state", false);
                            holder.state.setImageResource(R.drawable.ic_photo_choose_off2);
                        }else{
                            item.put("state", true);
                            holder.state.setImageResource(R.drawable.ic_photo_choose_on);
                        }
                        if(listener!=null){
                            listener.onSelectChanged(view,(boolean)item.get("state"));
                        }
                    }
                }
            });
        }
    }

    /**
     * A negative position yields null without reaching getItem.
     */
    String getPhotoUri(int position) {
        return position >= 0 ? (String) ((HashMap) getItem(position)).get("photoUri") : null;
    }

    String getType(int position) {
        return position >= 0 ? (String) ((HashMap) getItem(position)).get("type") : null;
    }
}
