/*
 * Binds each application JSON object (user, apply_info, content, state, aid and an optional role)
 * to one row. A pending row ("wait") shows a blue "同意" button that posts approval directly; on
 * success it updates both the JSON object and the button. Rows in any other state show the state
 * text with no action. The "more" view opens ApplyInfoActivity for request 1001 with the row's
 * data, and updateState lets the hosting activity apply the returned state by aid.
 */
package com.dw.yzh.t_01_msg.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.JsonWrapper;
import com.z.api.util.ApiClient;
import com.app.api.RecyclerAdapterBase;
import com.app.api.BaseViewHolder;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamApplyAdapter extends RecyclerAdapterBase {
    public TeamApplyAdapter(Context context) {
        super(context);
    }

    /**
     * Searches the rows in order and stops at the first one whose aid matches. A row that throws,
     * for example one without an aid, is logged and skipped. If nothing matches, the list is left
     * unchanged.
     */
    public void updateState(String aid, String state){
        for(int i = 0; i < getItemCount(); i++){
            try {
                JSONObject info = (JSONObject)getItem(i);
                if(aid.equals(info.getString("aid"))){
                    info.put("state", state);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder h, int position) {
        // Any missing required key aborts binding of this row after logging. Views set before that
        // point keep the values they were given.
        try {
            final ViewHolder holder = (ViewHolder) h;
            final JSONObject info = (JSONObject)getItem(position);
            final JSONObject user = info.getJSONObject("user");
            final String applyInfo = info.getString("apply_info");
            final String content = info.getString("content");
            final String state = info.getString("state");
            final String aid = info.getString("aid");
            // Role is optional and defaults to "", which ApplyInfoActivity treats as a signal to
            // hide the role row.
            final String role = info.has("role") ? info.getString("role") : "";
            holder.photo.setImageURI(user.getString("photo"));
            holder.title.setText(user.getString("nick"));
            holder.content.setText(content);
            holder.apply.setText(applyInfo);
            if ("wait".equals(state)) {
                holder.state.setText("同意");
                holder.state.setTextColor(Color.WHITE);
                holder.state.setBackgroundResource(R.drawable.c_00a7e5_c5);
                holder.state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Direct approval sends only aid and state, with no reject reason, unlike
                        // the detail screen.
                        JsonWrapper para = new JsonWrapper();
                        para.put("aid", aid);
                        para.put("state", "已同意");
                        HttpTask task = new HttpTask(ApiClient.getUrl("opTeamApply"));
                        task.setParams(para);
                        task.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject response, boolean succeed) throws JSONException {
                                if(succeed){
                                    // Changing the JSON object makes later rebinds of this row
                                    // show the approved state.
                                    info.put("state", "已同意");
                                    // The view changes go through post so they run on the view's
                                    // UI thread.
                                    holder.state.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.state.setText("已同意");
                                            holder.state.setTextColor(Color.parseColor("#666666"));
                                            holder.state.setBackgroundColor(Color.parseColor("#00000000"));
                                            holder.state.setOnClickListener(null);
                                        }
                                    });
                                }
                            }
                        });
                        task.execute2();
                    }
                });
            } else {
                // Any state other than "wait" is shown as-is. The listener is cleared because a
                // reused holder may still carry the click listener of an earlier pending row.
                holder.state.setText(state);
                holder.state.setTextColor(Color.parseColor("#666666"));
                holder.state.setBackgroundColor(Color.parseColor("#00000000"));
                holder.state.setOnClickListener(null);
            }
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casting the context to Activity requires the adapter to be built with an
                    // Activity, as TeamApplyActivity does.
                    Intent intent = new Intent(context, ApplyInfoActivity.class);
                    intent.putExtra("id", aid);
                    intent.putExtra("user", user.toString());
                    intent.putExtra("state", state);
                    intent.putExtra("apply_info", applyInfo);
                    intent.putExtra("content", content);
                    intent.putExtra("role", role);
                    ((Activity)context).startActivityForResult(intent, 1001);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        // Every row uses the same type, the item layout id, which is also the @_LayoutId declared
        // on ViewHolder.
        return R.layout.item_team_apply;
    }

    /**
     * Row views are injected by id from item_team_apply.
     */
    @_LayoutId(R.layout.item_team_apply)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.ita_photo)
        private BaseDraweeView photo;
        @_ViewInject(R.id.ita_title)
        private TextView title;
        @_ViewInject(R.id.ita_content)
        private TextView content;
        @_ViewInject(R.id.ita_apply_info)
        private TextView apply;
        @_ViewInject(R.id.ita_state)
        private TextView state;
        @_ViewInject(R.id.ita_more)
        private View more;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
