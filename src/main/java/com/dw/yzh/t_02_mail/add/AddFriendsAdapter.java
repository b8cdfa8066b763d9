/*
 * Binds the add-friends list. Position 0 is a header with entries for inviting phone contacts and
 * for sharing an invite to WeChat. Every later position is a JSONObject application carrying a
 * user object, content and state. The state string picks the action button: 待通过 sends
 * replyFriendApply to accept, 添加 opens FriendApplyActivity for a result with code 1001, and any
 * other state is shown as grey text with no action. updateState lets the activity rewrite a row's
 * state in the stored JSON, which the next bind reads. The header's permission calls cast the
 * context to AddFriendsActivity, so the adapter must be built with that activity.
 */
package com.dw.yzh.t_02_mail.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.dw.yzh.share.ShareInfo;
import com.dw.yzh.share.WeChatShare;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.dw.yzh.t_02_mail.user.FriendApplyActivity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.app.api.BaseViewHolder;
import com.app.api.PermissionActivity;
import com.app.api.RecyclerAdapterBase;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;
import com.z.api.util.JsonWrapper;
import com.z.api.database.Friends;
import com.z.api.database.User;
import com.z.api.view.BaseDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

class AddFriendsAdapter extends RecyclerAdapterBase {

    AddFriendsAdapter(Context context) {
        super(context);
    }

    /**
     * Scans every application row from index 1 and writes text as the state of each one whose
     * user.userid equals userId. A row that is not a JSONObject or lacks those fields throws; the
     * exception is caught per row, so the scan goes on. Nothing is redrawn here, and the caller
     * posts to the adapter afterwards.
     */
    public void updateState(String userId, String text) {
        //注意：0索引是头部视图
        for (int i = 1; i < getItemCount(); i++) {
            try {
                JSONObject json = (JSONObject) getItem(i);
                if (userId.equals(json.getJSONObject("user").getString("userid")))
                    json.put("state", text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ViewHolderTop holderTop = (ViewHolderTop) holder;

            // The contacts entry asks the activity for contacts permission and opens
            // ContactsActivity only from proceed().
            holderTop.mail_l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddFriendsActivity) context).requestContacts(new PermissionActivity.PermissionRequest() {
                        @Override
                        public void proceed() {
                            Intent intent = new Intent(context, ContactsActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }
            });

            // The WeChat entry asks for storage permission, then sets the share link from
            // shareMail with a title naming the current user's nick, and shares to a WeChat
            // session.
            holderTop.wechat_l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddFriendsActivity) context).requestStorage(new PermissionActivity.PermissionRequest() {
                        @Override
                        public void proceed() {
                            ShareInfo.setShareInfo(
                                    ApiClient.getUrl("shareMail"),
                                    "您的好友" + User.getCurrentUser().getNick() + "邀请您加入医智社区",
                                    "点击下载赶快加入医智社区");
                            ShareInfo.imageUrl = null;
                            WeChatShare.shareToSession(context);
                        }
                    });
                }
            });

            // A count of 1 means only the header is present, so there are no applications: the
            // toast view shows and the divider line hides.
            if (getItemCount() == 1) {
                holderTop.toast.setVisibility(View.VISIBLE);
                holderTop.line.setVisibility(View.GONE);
            } else {
                holderTop.toast.setVisibility(View.GONE);
                holderTop.line.setVisibility(View.VISIBLE);
            }
            // The header holder is not an application, so it must not reach the JSON parsing
            // below.
            return;
        }

        // A missing field or a failed cast stops binding this row and is only printed, so the
        // holder can keep values from its previous row.
        try {
            JSONObject obj = (JSONObject) getItem(position);
            ViewHolder holder1 = (ViewHolder) holder;

            // Built from the user JSON and its userid, this supplies the photo and nick and the id
            // used by the row click.
            final Friends friends = new Friends();
            final String userId = obj.getJSONObject("user").getString("userid");
            friends.setData(obj.getString("user"));
            friends.setFriendUserId(userId);

            holder1.ivPhoto.setImageURI(friends.getPhotoSmall());
            holder1.nick.setText(friends.getNick());
            holder1.reason.setText(obj.getString("content"));

            if ("待通过".equals(obj.getString("state"))) {
                holder1.ok.setTextSize(16);
                holder1.ok.setText("接受");
                holder1.ok.setTextColor(Color.WHITE);
                holder1.ok.setBackgroundResource(R.drawable.c_00a7e5_c5);
                // The id is read now, at bind time, and captured for the click listener.
                final int id = obj.getInt("id");
                holder1.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonWrapper params = new JsonWrapper();
                        params.put("id", id);
                        params.put("state", "已添加");

                        HttpTask task = new HttpTask(ApiClient.getUrl("replyFriendApply"));
                        task.setParams(params);
                        task.setListener(new JsonResultListener() {
                            @Override
                            public void onJsonResult(JSONObject result, boolean success) throws JSONException {
                                // On success, the apply is kept as added, the user is removed
                                // from the chat blacklist, an addFriend broadcast is sent, and a
                                // friend_list_update command goes to that user. On failure the
                                // rows are shown again as they are, so accept comes back.
                                if (success) {
                                    // obj is the same object the adapter holds, so this write
                                    // makes later binds of the row take the grey 已添加 branch.
                                    obj.put("state", "已添加");
                                    ChatUtils.removeFromBlacklist(userId);
                                    //发送广播
                                    Intent intent = new Intent(BroadcastActions.getAction("addFriend"));
                                    context.sendBroadcast(intent);
                                    ChatUtils.sendCommandMessage("friend_list_update", userId);
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refresh();
                                        }
                                    });
                                }

                            }
                        });
                        task.execute2();

                        // The button takes the added look at once, without waiting for the reply.
                        // Its listener is dropped so a second tap sends nothing while it waits.
                        holder1.ok.setTextSize(14);
                        holder1.ok.setText("已添加");
                        holder1.ok.setTextColor(Color.parseColor("#999999"));
                        holder1.ok.setBackgroundColor(Color.TRANSPARENT);
                        holder1.ok.setOnClickListener(null);
                    }
                });
            } else if ("添加".equals(obj.getString("state"))) {
                holder1.ok.setTextSize(16);
                holder1.ok.setText("添加");
                holder1.ok.setTextColor(Color.parseColor("#333333"));
                holder1.ok.setBackgroundResource(R.drawable.r_f4_c5_s1_d8);
                // Starts FriendApplyActivity for a result with code 1001, which
                // AddFriendsActivity.onActivityResult handles by setting this user's state to
                // 等待接受.
                holder1.ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, FriendApplyActivity.class);
                        intent.putExtra("userid", userId);
                        ((Activity) context).startActivityForResult(intent, 1001);
                    }
                });
            } else {
                // Any other state, such as 已添加 or 等待接受, shows as grey text. The listener is
                // cleared because recycled holders would otherwise keep the click action from an
                // earlier row.
                holder1.ok.setTextSize(14);
                holder1.ok.setText(obj.getString("state"));
                holder1.ok.setTextColor(Color.parseColor("#999999"));
                holder1.ok.setBackgroundColor(Color.TRANSPARENT);
                holder1.ok.setOnClickListener(null);
            }

            // Tapping anywhere on the row opens UserInfoActivity for this user.
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入用户详情页
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("userid", friends.getFriendUserId());
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemType(int position) {
        // Layout ids double as view types: position 0 gets the header layout and every other
        // position the row layout, the same ids the two holder classes carry in @_LayoutId.
        return position == 0 ? R.layout.item_add_friends_top : R.layout.item_add_friends;
    }

    /**
     * Row holder: photo, nick, application text and the state or action button.
     */
    @_LayoutId(R.layout.item_add_friends)
    private class ViewHolder extends BaseViewHolder {

        @_ViewInject(R.id.ina_photo)
        BaseDraweeView ivPhoto;
        @_ViewInject(R.id.ina_nick)
        TextView nick;
        @_ViewInject(R.id.ina_reason)
        TextView reason;
        @_ViewInject(R.id.ina_ok)
        TextView ok;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header holder; toast and line switch visibility depending on whether any application rows
     * exist.
     */
    @_LayoutId(R.layout.item_add_friends_top)
    private class ViewHolderTop extends BaseViewHolder {

        @_ViewInject(R.id.inat_mail_l)
        View mail_l;

        @_ViewInject(R.id.inat_wechat_l)
        View wechat_l;

        @_ViewInject(R.id.inat_toast)
        View toast;

        @_ViewInject(R.id.inat_line)
        View line;

        public ViewHolderTop(View itemView) {
            super(itemView);
        }
    }
}
