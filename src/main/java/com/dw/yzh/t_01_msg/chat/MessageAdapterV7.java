/*
 * Renders a chat conversation's messages as RecyclerView rows, and sends outgoing messages from
 * the bind step. getItemType picks a layout id from the sender id, message type, direction and
 * extension attributes. bindItem then dispatches on the holder class to per-type binders that fill
 * in text, images, voice, files, locations and notices. Sent messages whose status is not SUCCESS,
 * FAIL or INPROGRESS are sent by their binder, and send callbacks and polling timers post their
 * results back through a shared Handler. That Handler also runs the full reloads from the
 * conversation and the scroll requests queued by requestRefresh, refreshItem and refreshAndScroll,
 * one at a time and in order.
 */
package com.dw.yzh.t_01_msg.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.group.SureManagerInviteActivity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.DateUtils;
import com.hyphenate.util.EMLog;
import com.app.api.AppBase;
import com.app.api.BaseViewHolder;
import com.app.api.RecyclerAdapterBase;
import com.app.api.WebViewActivity;
import com.app.api._LayoutIds;
import com.app.api._ViewInject;
import com.z.api.net.FileDownloadTask;
import com.z.api.net.HttpGetTask;
import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.ResultListener;
import com.z.api.storage.UserPreferences;
import com.z.api.util.ApiClient;
import com.z.api.util.BitmapUtil;
import com.z.api.util.ImageSize;
import com.z.api.util.JsonWrapper;
import com.z.api.database.Expression2;
import com.z.api.database.OtherUser;
import com.z.api.database.User;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.v7recyclerview.GRecyclerView;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapterV7 extends RecyclerAdapterBase{
    /**
     * Upper bounds for fitSize, fixed once when the class is loaded: half the screen width and a
     * third of the screen height. For a 1080x1920 screen they are 540 and 640.
     */
    private static final int maxWidth = AppBase.getScreenWidth() / 2;
    private static final int maxHeight = AppBase.getScreenHeight() / 3;
    /**
     * Id of the voice message whose row shows the playing animation. bindVoiceMessage also
     * requires VoicePlayer.playing before it animates.
     */
    private String playingMsgId;
    /**
     * Captured when the adapter is constructed. Its small photo is the avatar on every sent row in
     * bindSenderInfo.
     */
    private User currentUser = User.getCurrentUser();


    /**
     * Conversation id. In one-to-one chats without avatarUrl it is also the user fetched for the
     * received-row avatar.
     */
    private String targetId;
    /**
     * Avatar for received one-to-one rows, and the fallback avatar of VHYxjc and VHTw rows that
     * carry no sex attribute.
     */
    private String avatarUrl;

    private GRecyclerView recyclerView;
    /**
     * Stays null when targetId is null or empty. reloadMessages then clears the list and adds
     * nothing.
     */
    private EMConversation conversation;
    /**
     * One polling Timer per message id for image and video uploads. A key that is already present
     * stops a rebind from starting a second timer for the same message.
     */
    private Map<String, Timer> progressTimers = new Hashtable<String, Timer>();

    /**
     * The conversation is looked up only for a non-empty targetId. Duplicate skipping, together
     * with getKey, makes the message id the identity of an item.
     */
    MessageAdapterV7(Context context, GRecyclerView recyclerView, String targetId, String avatarUrl) {
        super(context);
        this.targetId = targetId;
        this.avatarUrl = avatarUrl;
        this.recyclerView = recyclerView;

        if (targetId != null && !"".equals(targetId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(targetId);
        }
        setSkipDuplicates(true);
    }


    @Override
    protected String getKey(Object item) {
        // Every item is an EMMessage, and its message id is the key that duplicates are matched
        // on.
        EMMessage msg = (EMMessage) item;
        return msg.getMsgId();
    }

    /**
     * 设置当前播放的消息的id，传null取消播放状态
     */
    public void setPlayingMsgId(String playingMsgId) {
        // Setting the id redraws nothing by itself. Rows pick up the new value on their next bind.
        this.playingMsgId = playingMsgId;
    }


    /**
     * 将宽高调整到合适的大小
     */
    public static ImageSize fitSize(ImageSize size) {
        // Scales down while keeping the aspect ratio. The side over its bound is clamped and the
        // other side is rescaled with integer division. The loop repeats because fixing the width
        // can still leave the height too large. With bounds 540x640, 2000x1000 becomes 540x270 and
        // 500x1500 becomes 213x640. Each division is by a value already above its bound, so
        // nothing is ever divided by zero. Sizes within the bounds, including 0x0, come back
        // unchanged.
        int width = size.getWidth();
        int height = size.getHeight();
        while (width > maxWidth || height > maxHeight) {
            if (width > maxWidth) {
                height = height * maxWidth / width;
                width = maxWidth;
            } else {
                width = width * maxHeight / height;
                height = maxHeight;
            }
        }
        return new ImageSize(width, height);
    }


    /**
     * Holder for received check-item rows. bindCheckItems rebuilds linearLayout with one child per
     * item.
     */
    @_LayoutIds(R.layout.row_received_message_yxjc)
    private class VHYxjc extends BaseViewHolder {

        @_ViewInject(R.id.chat_user_photo)
        BaseDraweeView iv_avatar;

        @_ViewInject(R.id.chat_link_l)
        LinearLayout linearLayout;

        @_ViewInject(R.id.chat_user_nick)
        TextView tv_user_nick;//用户昵称

        @_ViewInject(R.id.chat_content)
        TextView content;

        @_ViewInject(R.id.chat_time)
        TextView time;

        public VHYxjc(View itemView) {
            super(itemView);
        }

    }

    /**
     * Holder for received rows whose text body is a JSON patient summary, which bindItem parses.
     */
    @_LayoutIds(R.layout.row_received_message_tw)
    private class VHTw extends BaseViewHolder {

        @_ViewInject(R.id.chat_user_photo)
        BaseDraweeView iv_avatar;

        @_ViewInject(R.id.chat_tw_l)
        View chat_tw_l;

        @_ViewInject(R.id.chat_user_nick)
        TextView tv_user_nick;//用户昵称

        @_ViewInject(R.id.chat_content)
        TextView content;

        @_ViewInject(R.id.chat_content_name)
        TextView content_name;

        @_ViewInject(R.id.chat_content_status)
        TextView content_status;
        @_ViewInject(R.id.chat_content_time)
        TextView content_time;

        @_ViewInject(R.id.chat_time)
        TextView time;

        public VHTw(View itemView) {
            super(itemView);
        }

    }

    //  notice类型
    @_LayoutIds({R.layout.chat_system_notice, R.layout.chat_group_notice})
    private class VHNotice extends BaseViewHolder {

        // Confirmation button. bindItem shows it only for restricted or local notices whose type
        // attribute is neither empty nor normal.
        @_ViewInject(R.id.csn_sure)
        TextView sure;

        @_ViewInject(R.id.csn_text)
        TextView text;

        @_ViewInject(R.id.chat_time)
        TextView time;

        public VHNotice(View itemView) {
            super(itemView);
        }

    }

    /**
     * Shared holder for all ordinary message layouts. The binders test t_name, loc_pic, link,
     * tv_ack and tv_delivered for null to tell which layout they are filling.
     */
    @_LayoutIds({
            R.layout.row_received_location,
            R.layout.row_sent_location,
            R.layout.row_received_picture,
            R.layout.row_sent_picture,
            R.layout.row_received_voice,
            R.layout.row_sent_voice,
            R.layout.row_received_message,
            R.layout.row_sent_message,
            R.layout.row_received_message_big_ex,
            R.layout.row_sent_message_big_ex,
            R.layout.row_received_message_ac,
            R.layout.row_sent_message_ac,
            R.layout.row_received_activity,
            R.layout.row_sent_activity,
            R.layout.row_received_video,
            R.layout.row_sent_video,
            R.layout.row_received_file,
            R.layout.row_sent_file,
            R.layout.row_received_team,
            R.layout.row_sent_team,
    })
    public class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.chat_user_photo)
        BaseDraweeView iv_avatar;

        @_ViewInject(R.id.chat_user_nick)
        TextView tv_user_nick;//用户昵称

        @_ViewInject(R.id.chat_content)
        TextView tv;//显示的消息

        @_ViewInject(R.id.chat_pic)
        BaseDraweeView iv;//图片、视频缩略图、大表情

        @_ViewInject(R.id.ll_location)
        View l_loc;

        @_ViewInject(R.id.chat_loc_pic)
        BaseDraweeView loc_pic;//位置地图、活动或团队的图片

        @_ViewInject(R.id.chat_link)
        View link;

        @_ViewInject(R.id.chat_content_d)
        TextView tv_d;//位置的具体地址  文件大小

        @_ViewInject(R.id.chat_time)
        TextView time;//显示时间

        @_ViewInject(R.id.chat_pb)
        ProgressBar pb;//发送 上传 中的  状态

        // Failure marker on sent rows. Tapping it resets the message to CREATE, so the next bind
        // sends the message again.
        @_ViewInject(R.id.chat_msg_status)
        ImageView iv_staus;

        @_ViewInject(R.id.chat_video_play)
        TextView video_play;//视频播放文字  下载图标

        @_ViewInject(R.id.rl_voice)
        View voice_rl;//录音背景

        @_ViewInject(R.id.chat_unread_status)
        ImageView iv_read_status;//录音未读状态

        @_ViewInject(R.id.t_logo)
        ImageView t_logo;

        @_ViewInject(R.id.t_name)
        TextView t_name;//团队类型

        // Read-receipt label on sent rows. It is shown only when the message is acked and the
        // isReadAckEnabled setting is on.
        @_ViewInject(R.id.chat_ack)
        TextView tv_ack;

        // Delivered label. It is shown only when tv_ack is not, the message is delivered and the
        // isRecvAckEnabled setting is on.
        @_ViewInject(R.id.chat_delivered)
        TextView tv_delivered;

        public ViewHolder(View itemView) {
            super(itemView);


        }

    }


    /**
     * Null when the adapter was built without a target id.
     */
    public EMConversation getConversation() {
        return conversation;
    }


    //刷新全部 移动到滑动处
    private Handler handler = new Handler() {

        // The handler is created with the no-argument Handler constructor, so it runs on the
        // looper of the thread that builds the adapter. Every reload, scroll and callback result
        // in this class is posted to it, so they run one at a time in posting order.
        private void reloadMessages() {
            // Takes a snapshot of the conversation's messages before clearItems, then feeds each
            // through addItem in order. With no conversation nothing is fed back.
            EMMessage[] msgArray = conversation == null ?
                    new EMMessage[0] : conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
            clearItems();
            for (EMMessage message : msgArray) {
                addItem(message);
            }
            // A single notifyDataSetChanged after the whole batch rebinds every row, including the
            // timestamps, which depend on the row above.
            notifyDataSetChanged();
        }


        @Override
        public void handleMessage(Message msg) {
            // Code 0 rebuilds the list. Code 1 passes getItemCount() - 1, and only when it is positive. Code
            // 2 passes arg1. Any other code, such as -1, only runs the layout-manager step after
            // the switch.
            switch (msg.what) {
                case 0:
                    reloadMessages();
                    break;
                case 1:
                    if (recyclerView != null) {
                        if (getItemCount() > 0) {
                            recyclerView.scrollToPosition(getItemCount() - 1);
                        }
                    }
                    break;
                case 2:
                    int position = msg.arg1;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(position);
                    }
                    break;
            }
            assert recyclerView != null;
            LinearLayoutManager md = (LinearLayoutManager) recyclerView.getLayoutManager();//适配会话界面
            // When all rows fit on screen and nothing can scroll up or down, rows stack from the
            // top. Once the list overflows, they stack from the end so the newest message sits at
            // the bottom edge.
            if (!recyclerView.canScrollVertically(1) && !recyclerView.canScrollVertically(-1)) {
                md.setStackFromEnd(false);
            } else {
                md.setStackFromEnd(true);
            }
        }
    };


    /*refresh position*/
    public void refreshItem(int position) {
        //先刷新全部
        handler.sendMessage(handler.obtainMessage(0));

        //再刷新指定的
        Message message = handler.obtainMessage(2);
        // Queued after the reload message, so the scroll to the position runs only once the list
        // has been rebuilt.
        message.arg1 = position;
        handler.sendMessage(message);
    }

    public String getPlayingMsgId() {

        return playingMsgId;
    }

    public void requestRefresh() {
        // While a reload is still queued, no second one is added, so a burst of calls causes a
        // single rebuild.
        if (!handler.hasMessages(0)) {
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    public void refreshAndScroll() {
        // Queued in this order so that getItemCount in the scroll step sees the reloaded list. The
        // list ends at its last row.
        handler.sendMessage(handler.obtainMessage(0));
        handler.sendMessage(handler.obtainMessage(1));
    }

    public void cancelPending(){
        // Goes into the same queue, so the stack-from-end step runs after any reload or scroll
        // posted before it.
        handler.sendMessage(handler.obtainMessage(-1));
    }

    @Override
    protected boolean replaceDuplicate(Object item) {
        // Adds a second reason to answer true on top of the base rule. The extra case is a message
        // flagged visible_limit whose limit attribute differs from the current user's id.
        boolean ret = super.replaceDuplicate(item);
        if (!ret){
            EMMessage msg = (EMMessage) item;
            boolean is = msg.getBooleanAttribute("visible_limit",false);
            String limit = msg.getStringAttribute("limit","");
            if (is && !limit.equals(User.getCurrentUserId())){
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 显示消息时间，与上一条消息时间接近时隐藏
     */
    private void bindTimestamp(int position, TextView timeView, long msgTime) {
        // The first row always shows its time. Later rows compare with the item just above and
        // hide the label when DateUtils.isCloseEnough reports the two times as near, so a run of
        // quick messages shows one time, above the first of them.
        if (position == 0) {
            timeView.setText(DateUtils.getTimestampString(new Date(msgTime)));
            timeView.setVisibility(View.VISIBLE);
        } else {
            EMMessage prevMessage = (EMMessage) getItem(position - 1);
            if (prevMessage != null && DateUtils.isCloseEnough(msgTime, prevMessage.getMsgTime())) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(DateUtils.getTimestampString(new Date(msgTime)));
                timeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 头像与昵称
     */
    private void bindSenderInfo(final ViewHolder holder, EMMessage message) {
        // The tag records which message the row currently shows. The group-chat fetch callback
        // below compares against it, so a recycled row is not overwritten with another sender's
        // data.
        holder.itemView.setTag(R.id.chat_user_photo, message.getMsgId());
        // Checked in this order. Sent rows use the current user's photo. Received rows with a sex
        // attribute use a default drawable and the name attribute. One-to-one chats use avatarUrl
        // or the fetched target user. Everything else looks the sender up locally and fetches the
        // sender on a miss.
        if (message.direct() == EMMessage.Direct.SEND) {
            holder.iv_avatar.setImageURI(currentUser.getSmallPhoto());
        } else if (message.ext().containsKey("sex")) {
            try {
                // Uses chat_default_male when sex equals the literal above and chat_default_female
                // for any other value. If an attribute read throws, the catch ignores it and the
                // row keeps what it showed before.
                holder.iv_avatar.setImageURI(message.getStringAttribute("sex").equals("男") ? BaseDraweeView.resUriFromId(R.mipmap.chat_default_male) : BaseDraweeView.resUriFromId(R.mipmap.chat_default_female));
                holder.tv_user_nick.setVisibility(View.VISIBLE);
                holder.tv_user_nick.setText(message.getStringAttribute("name"));
            } catch (Exception e) {
                e.getMessage();
            }
        } else if (message.getChatType() == EMMessage.ChatType.Chat) {
            holder.tv_user_nick.setVisibility(View.GONE);
            // Without avatarUrl, the target user is fetched on every bind. The result is applied
            // on the handler, and it also sets the screen title when the context is an
            // EMChatActivity.
            if (avatarUrl == null) {
                OtherUser.fetchUserInfo(targetId, new OtherUser.OnUserLoadedListener() {
                    @Override
                    public void onUserLoaded(final OtherUser user) {
                        if (user != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.iv_avatar.setImageURI(user.getSmallPhoto());
                                    if (context instanceof EMChatActivity) {
                                        ((EMChatActivity) context).getActionBarController().setTitleContent(user.getDisplayName());
                                    }
                                }
                            });
                        }
                    }
                });
            } else {
                holder.iv_avatar.setImageURI(avatarUrl);
            }
        } else {
            holder.tv_user_nick.setVisibility(View.VISIBLE);
            String from = message.getFrom();
            // The local cache is tried first. Only a miss triggers fetchUserInfo.
            OtherUser user = OtherUser.findByOtherUserId(from);
            if (user != null) {
                holder.tv_user_nick.setText(user.getDisplayName());
                holder.iv_avatar.setImageURI(user.getSmallPhoto());
            } else {
                final String msgId = message.getMsgId();
                OtherUser.fetchUserInfo(from, new OtherUser.OnUserLoadedListener() {
                    @Override
                    public void onUserLoaded(final OtherUser loaded) {
                        if (loaded != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the update when the row has since been rebound to
                                    // another message.
                                    if (!msgId.equals(holder.itemView.getTag(R.id.chat_user_photo))) {
                                        return;
                                    }
                                    holder.tv_user_nick.setText(loaded.getDisplayName());
                                    holder.iv_avatar.setImageURI(loaded.getSmallPhoto());
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        final EMMessage message = (EMMessage) getItem(position);
        // Sender ids "2" and "4" are the notice rows that getItemType maps to the notice layouts,
        // and they are bound as VHNotice. Every other message is matched by holder class: VHYxjc,
        // VHTw, or the shared ViewHolder.
        if (!"2".equals(message.getFrom()) && !"4".equals(message.getFrom())) {
            if (holder instanceof VHYxjc) {

                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();

                final VHYxjc yxjc = (VHYxjc) holder;
                // Tagged with the message id so that the network callback below can tell whether
                // the row still shows this message.
                yxjc.itemView.setTag(R.id.chat_user_photo, message.getMsgId());

                bindTimestamp(position, yxjc.time, message.getMsgTime());

                try {
                    yxjc.iv_avatar.setImageURI( message.ext().containsKey("sex") ? (message.getStringAttribute("sex").equals("男") ? BaseDraweeView.resUriFromId(R.mipmap.chat_default_male) : BaseDraweeView.resUriFromId(R.mipmap.chat_default_female)) : avatarUrl);
                    yxjc.tv_user_nick.setVisibility(View.VISIBLE);
                    yxjc.tv_user_nick.setText(message.getStringAttribute("name"));
                } catch (Exception e) {
                    e.getMessage();
                }

                try {
                    // The first bind fetches the item list, using the URL-encoded userId attribute
                    // and the text body as keyword, and takes element 0 of the returned data
                    // array. Later binds of the same message parse the data_yxjc copy stored on
                    // the message and make no request.
                    if (message.ext().containsKey("data_yxjc")) {
                        JSONObject layJ = new JSONObject(message.getStringAttribute("data_yxjc"));
                        bindCheckItems(layJ.getJSONArray("itemList"), yxjc, layJ.getInt("id"));
                    } else {
                        String url = "https://server.clinic-portal.example/api/third/inspection/apply_list?userId="
                                + URLEncoder.encode(message.getStringAttribute("userId"), "UTF-8")
                                + "&keyword=" + URLEncoder.encode(txtBody.getMessage(), "UTF-8");
                        HttpGetTask task = new HttpGetTask(url);
                        task.setListener(new ResultListener() {
                            @Override
                            public void onResult(String url, Intent intent, String result, boolean succ) {
                                try {
                                    JSONObject layJ = new JSONObject(result).getJSONArray("data").getJSONObject(0);
                                    final JSONArray items = layJ.getJSONArray("itemList");
                                    final int check_items_id = layJ.getInt("id");
                                    // Stored before the post, so a rebind that happens before the
                                    // post runs already finds the cached copy.
                                    message.setAttribute("data_yxjc", layJ.toString());
                                    yxjc.itemView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Applied only if the row still shows this message.
                                            // Otherwise the cached attribute serves the next bind
                                            // of that message.
                                            if (message.getMsgId().equals(yxjc.itemView.getTag(R.id.chat_user_photo))) {
                                                bindCheckItems(items, yxjc, check_items_id);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        task.start();
                    }


                    // If reading patientId throws, the catch below is reached and no avatar click
                    // handler is set.
                    final String patientId = message.getStringAttribute("patientId");
                    yxjc.iv_avatar.setOnClickListener((new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "https://gate.clinic-portal.example/doctor/app/customer/#/patient?id=" + patientId);
                            intent.putExtra("title", " ");
                            context.startActivity(intent);
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if (holder instanceof VHTw) {

                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();

                final VHTw yxjc = (VHTw) holder;

                bindTimestamp(position, yxjc.time, message.getMsgTime());

                try {
                    yxjc.iv_avatar.setImageURI( message.ext().containsKey("sex") ? (message.getStringAttribute("sex").equals("男") ? BaseDraweeView.resUriFromId(R.mipmap.chat_default_male) : BaseDraweeView.resUriFromId(R.mipmap.chat_default_female)) : avatarUrl);
                    yxjc.tv_user_nick.setVisibility(View.VISIBLE);
                    yxjc.tv_user_nick.setText(message.getStringAttribute("name"));
                } catch (Exception e) {
                    e.getMessage();
                }

                try {
                    // The text body is itself a JSON object. A missing patientname, patientsex,
                    // patientage, illtime, disease or cid makes the org.json getter throw, which
                    // leaves the rest of this row unbound.
                    JSONObject layJ = new JSONObject(txtBody.getMessage());
                    yxjc.content_name.setText(layJ.getString("patientname") + "  " + layJ.getString("patientsex") + "  " + layJ.getString("patientage"));
                    // The pregnancy line appears only for the female value. For any other value it
                    // is hidden explicitly, so a reused holder does not keep it.
                    if ("女".equals(layJ.getString("patientsex"))) {
                        yxjc.content_status.setVisibility(View.VISIBLE);
                        yxjc.content_status.setText(layJ.getBoolean("ispregnant") ? "已怀孕" : "未怀孕");
                    } else {
                        yxjc.content_status.setVisibility(View.GONE);
                    }

                    yxjc.content_time.setText(layJ.getString("illtime"));

                    yxjc.content.setText(layJ.getString("disease"));

                    final int cid = layJ.getInt("cid");
                    // Tapping the card makes EMYxChatActivity send a text message with a link
                    // built from cid. In any other context the tap does nothing.
                    yxjc.chat_tw_l.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (context instanceof EMYxChatActivity) {
                                ((EMYxChatActivity) context).sendTextMessage("https://app.clinic-portal.example/order/orderInfoPage?id=" + cid);
                            }
                        }
                    });


                    final String patientId = message.getStringAttribute("patientId");
                    yxjc.iv_avatar.setOnClickListener((new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "https://gate.clinic-portal.example/doctor/app/customer/#/patient?id=" + patientId);
                            intent.putExtra("title", " ");
                            context.startActivity(intent);
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {
                final EMMessage.ChatType chatType = message.getChatType();
                final ViewHolder vh = (ViewHolder) holder;

                // link is visible only for sender id "1". It is reset to GONE otherwise because
                // holders are reused across messages.
                if ("1".equals(message.getFrom()) && vh.link != null) {
                    vh.link.setVisibility(View.VISIBLE);
                } else if (vh.link != null) {
                    vh.link.setVisibility(View.GONE);
                }

                bindTimestamp(position, vh.time, message.getMsgTime());

                if (message.direct() == EMMessage.Direct.SEND) {
                    if (vh.tv_ack != null) {
                        // A read receipt takes precedence over a delivery receipt. When the
                        // message is acked and read receipts are enabled, the delivered label is
                        // hidden. Otherwise the ack label is hidden and the delivered label
                        // depends on isDelivered and the isRecvAckEnabled setting. Both settings
                        // are read on every bind.
                        if (message.isAcked() && new UserPreferences("setting").getPrefs().getBoolean("isReadAckEnabled", false)) {
                            if (vh.tv_delivered != null)
                                vh.tv_delivered.setVisibility(View.INVISIBLE);
                            vh.tv_ack.setVisibility(View.VISIBLE);
                        } else {
                            vh.tv_ack.setVisibility(View.INVISIBLE);
                            if (vh.tv_delivered != null) {
                                if (message.isDelivered() && new UserPreferences("setting").getPrefs().getBoolean("isRecvAckEnabled", false)) {
                                    vh.tv_delivered.setVisibility(View.VISIBLE);
                                } else {
                                    vh.tv_delivered.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                } else {
                    // Binding a received text or location message sends its read receipt, provided
                    // the setting is on and the message is not marked as a voice call.
                    // setAcked(true) stops later rebinds from acking again. If ackMessageRead
                    // throws, the flag stays false and the next bind tries again.
                    if ((message.getType() == EMMessage.Type.TXT
                            || message.getType() == EMMessage.Type.LOCATION)
                            && !message.isAcked()
                            && !message.getBooleanAttribute("is_voice_call", false)
                            && new UserPreferences("setting").getPrefs().getBoolean("isReadAckEnabled", false)) {
                        try {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                            message.setAcked(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }

                bindSenderInfo(vh, message);

                // clickView starts as the whole row. The switch narrows it to each type's content
                // view, and that view receives the item click and long-click listeners.
                View clickView = vh.itemView;

                switch (message.getType()) {
                    case LOCATION: //位置
                        bindLocationMessage(message, vh, position);
                        clickView = vh.l_loc;
                        break;
                    case IMAGE: // 图片
                        bindImageMessage(message, vh, position);
                        clickView = vh.iv;
                        break;
                    case VIDEO: // 视频
                        bindVideoMessage(message, vh, position);
                        clickView = vh.iv;
                        break;
                    case VOICE: // 语音
                        bindVoiceMessage(message, vh, position);
                        clickView = vh.voice_rl;
                        break;
                    case FILE: // 文件
                        bindFileMessage(message, vh, position);
                        clickView = vh.l_loc;
                        break;
                    case TXT: // 普通消息
                        bindTextMessage(message, vh, position);
                        // For rows with loc_pic or a visible link, the parent of tv is the target,
                        // so a tap anywhere on the card counts. Plain text rows use tv itself.
                        if (vh.loc_pic != null || (vh.link != null && vh.link.getVisibility() == View.VISIBLE)) {
                            clickView = (View) vh.tv.getParent();

                        } else {
                            clickView = vh.tv;
                        }
                        break;
                    default:
                        break;
                }

                bindItemClick(clickView, holder, position);
                bindItemLongClick(clickView, holder, position);


                // Tapping the failure marker sets status CREATE and queues a reload. On rebind,
                // the binder's status switch falls into its default branch and sends the message
                // again.
                if (message.direct() == EMMessage.Direct.SEND) {
                    vh.iv_staus.setOnClickListener((new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            message.setStatus(EMMessage.Status.CREATE);
                            refreshItem(position);
                        }
                    }));

                } else {
                    // Senders whose id starts with this prefix open a web page for their patientId
                    // attribute. If reading that attribute throws, no listener is set here.
                    if (message.getFrom().startsWith("richinmed")) {
                        try {
                            final String patientId = message.getStringAttribute("patientId");
                            vh.iv_avatar.setOnClickListener((new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, WebViewActivity.class);
                                    intent.putExtra("url", "https://gate.clinic-portal.example/doctor/app/customer/#/patient?id=" + patientId);
                                    intent.putExtra("title", " ");
                                    context.startActivity(intent);
                                }
                            }));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Other received rows open the sender's profile, except in chat rooms and
                        // for user names that ResourceMappings.hasAlias accepts.
                        if (chatType != EMMessage.ChatType.ChatRoom) {
                            vh.iv_avatar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!ResourceMappings.hasAlias(message.getUserName())) {
                                        Intent intent = new Intent(context, UserInfoActivity.class);
                                        intent.putExtra("userid", message.getUserName());
                                        context.startActivity(intent);
                                    }
                                }
                            });

                        }
                    }

                }


            }
        }else {
            final VHNotice notice = (VHNotice) holder;
            // Only text notices are bound. For other types the holder is left untouched.
            if (message.getType() == EMMessage.Type.TXT) {
                final EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                boolean visible_limit = message.getBooleanAttribute("visible_limit",false);//仅限指定用户可见
                String limit = message.getStringAttribute("limit","");
                // A notice limited to one user is hidden for everyone else.
                if (visible_limit && !User.getCurrentUserId().equals(limit)) {
                    notice.itemView.setVisibility(View.GONE);
                } else {
                    notice.itemView.setVisibility(View.VISIBLE);
                    notice.text.setVisibility(View.VISIBLE);
                    // The notice body is rendered as HTML.
                    notice.text.setText(Html.fromHtml(txtBody.getMessage()));
                    bindTimestamp(position, notice.time, message.getMsgTime());

                    boolean group_root = message.getBooleanAttribute("local",false);//本地的消息
                    // The button applies only to restricted or local notices. The type attribute
                    // defaults to normal, and both an empty type and normal mean no button.
                    if (visible_limit || group_root){
                        final String type = message.getStringAttribute("type", "normal");//为空或normal时不需要按钮
                        if("".equals(type) || "normal".equals(type)){
                            notice.sure.setVisibility(View.GONE);
                        }else {

                            notice.sure.setVisibility(View.VISIBLE);

                            boolean isSure = message.getBooleanAttribute("is_sure",false);
                            // A confirmed notice gets a fixed label and is made unclickable. An
                            // unconfirmed notice opens SureManagerInviteActivity with type, num
                            // (default 1) and sure_id under request code 1005. The cast requires
                            // the context to be an Activity.
                            if (isSure){
                                notice.sure.setText("已确认");
                                notice.sure.setClickable(false);
                            }else {
                                final String sureId = message.getStringAttribute("sure_id", "");//通知中的id
                                final int num = message.getIntAttribute("num", 1);//人数

                                notice.sure.setText("去确认");
                                notice.sure.setClickable(true);

                                notice.sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context,SureManagerInviteActivity.class);
                                        intent.putExtra("type",type);
                                        intent.putExtra("num",num);
                                        intent.putExtra("id",sureId);
                                        ((Activity) context).startActivityForResult(intent,1005);
                                    }
                                });
                            }
                        }
                    }else {
                        notice.sure.setVisibility(View.GONE);
                    }
                }
            }
        }

    }


    /**
     * 文本消息（大表情、活动、团队邀请）
     */
    private void bindTextMessage(EMMessage message, final ViewHolder holder, int position) {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // Emoticon codes are shown as an asset image in iv. Any other text becomes a spannable
        // with inline emoticons in tv.
        if (Expression2.isEmoticon(txtBody.getMessage())) {
            Expression2 expression = Expression2.findByIntr(txtBody.getMessage());
            holder.iv.setImageURIAssets(expression.getValue());
        } else {
            Spannable span = Expression2.toEmoticonSpannable(context, txtBody.getMessage(), 1);
            holder.tv.setText(span, TextView.BufferType.SPANNABLE);
        }
        // A non-null t_name selects the team-invite card: photo and type come from the team_invite
        // JSON. The type picks both the logo and the failure image from three sets, and the third
        // set serves as the fallback for any unmatched type.
        if (holder.t_name != null) {
            try {
                String teamInvite = message.getStringAttribute("team_invite");
                JSONObject team = new JSONObject(teamInvite);
                holder.loc_pic.setImageURI(team.getString("photo"));
                String teamType = team.getString("type");
                holder.t_name.setText(teamType);
                holder.t_logo.setImageResource("工作站".equals(teamType) ? R.mipmap.mail_o_studio
                        : "学术委员会".equals(teamType) ? R.mipmap.mail_o_com : R.mipmap.mail_o_bloc);
                holder.loc_pic.setFailureImage("工作站".equals(teamType) ? R.mipmap.null_studio
                        : "学术委员会".equals(teamType) ? R.mipmap.null_com : R.mipmap.null_bloc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (holder.loc_pic != null) {
            try {
                String activityId = message.getStringAttribute("request");
                JsonWrapper params = new JsonWrapper();
                params.put("id", activityId);
                HttpTask task = new HttpTask(ApiClient.getUrl("getActivityInfo"));
                task.setParams(params);
                task.setListener(new JsonResultListener() {
                    @Override
                    public void onJsonResult(JSONObject result, boolean succ) throws JSONException {
                        if (succ) {
                            final String photo = result.getJSONObject("activity").getString("photo");
                            holder.loc_pic.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.loc_pic.setImageURI(photo);
                                    holder.loc_pic.setFailureImage(R.drawable.transparent);
                                }
                            });
                        }
                    }
                });
                task.execute2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sent-status handling, also used by the file, voice and location binders. SUCCESS hides
        // both indicators, FAIL shows the failure marker and INPROGRESS shows the spinner. Any
        // other status, such as CREATE, sends the message now through sendMessage.
        if (message.direct() == EMMessage.Direct.SEND) {
            switch (message.status()) {
                case SUCCESS:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.iv_staus.setVisibility(View.GONE);
                    break;
                default:
                    sendMessage(message, holder);
                    break;
            }
        }
    }


    /**
     * 语音消息
     */
    private void bindVoiceMessage(EMMessage message, final ViewHolder holder, int position) {
        final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        holder.tv.setText(voiceBody.getLength() + "\"");
        // 根据长度得到显示长度
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) ((View) holder.iv.getParent()).getLayoutParams();
        // Bubble width grows linearly from 80 dp at length 0 to 180 dp at 30 and stays at 180
        // above that. For example, length 9 gives 80 + 900/30 = 110 dp.
        rp.width = (int) (voiceBody.getLength() >= 30 ? 180 * MainApp.dpUnit :
                (80 + voiceBody.getLength() * 100 / 30.0) * MainApp.dpUnit);

        ((View) holder.iv.getParent()).setLayoutParams(rp);
        // The animated drawable is used only for the message set through setPlayingMsgId, and only
        // while VoicePlayer.playing is true. All other rows show the static icon, so ending
        // playback needs a rebind to stop the animation.
        if (playingMsgId != null && playingMsgId.equals(message.getMsgId()) && VoicePlayer.playing) {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                holder.iv.setImageResource(R.drawable.voice_from_icon);
            } else {
                holder.iv.setImageResource(R.drawable.voice_to_icon);
            }
            AnimationDrawable anim = (AnimationDrawable) holder.iv.getDrawable();
            anim.start();
        } else {
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                holder.iv.setImageResource(R.drawable.chatfrom_voice_playing);
            } else {
                holder.iv.setImageResource(R.drawable.chatto_voice_playing);
            }
        }

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // The unread dot follows isListened, for received rows only.
            if (message.isListened()) {
                // 隐藏自己未播放这条语音消息的标志
                holder.iv_read_status.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_read_status.setVisibility(View.VISIBLE);
            }
            EMLog.d("msg", "it is receive msg");
            // A received voice message that is still INPROGRESS registers a callback. On success
            // the spinner is hidden and the whole list is redrawn; on error only the spinner is
            // hidden.
            if (message.status() == EMMessage.Status.INPROGRESS) {
                holder.pb.setVisibility(View.VISIBLE);
                EMLog.d("msg", "!!!! back receive");
                message.setMessageStatusCallback(new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.pb.setVisibility(View.INVISIBLE);
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.pb.setVisibility(View.INVISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                });
            } else {
                holder.pb.setVisibility(View.INVISIBLE);
            }

            // Received rows return here, so the status switch below, and any sending, apply only
            // to sent voice messages.
            return;
        }

        switch (message.status()) {
            case SUCCESS:
                holder.pb.setVisibility(View.GONE);
                holder.iv_staus.setVisibility(View.GONE);
                break;
            case FAIL:
                holder.pb.setVisibility(View.GONE);
                holder.iv_staus.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                holder.pb.setVisibility(View.VISIBLE);
                holder.iv_staus.setVisibility(View.GONE);
                break;
            default:
                sendMessage(message, holder);
        }
    }

    /**
     * 文件消息
     */
    private void bindFileMessage(EMMessage message, final ViewHolder holder, int position) {
        EMFileMessageBody fileMessageBody = (EMFileMessageBody) message.getBody();
        holder.tv.setText(fileMessageBody.getFileName());
        holder.tv_d.setText(FileSizeFormatter.formatFileSize(fileMessageBody));
        // Same sent-status handling as bindTextMessage. Received file rows show only the name and
        // size.
        if (message.direct() == EMMessage.Direct.SEND) {
            switch (message.status()) {
                case SUCCESS:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.iv_staus.setVisibility(View.GONE);
                    break;
                default:
                    sendMessage(message, holder);
                    break;
            }
        }

    }

    private void bindCheckItems(final JSONArray items, final VHYxjc yxjc, final int check_items_id) {
        // The header shows the item count. removeAllViews comes first so children do not pile up
        // when the row is rebound, or when a network result arrives after a cached bind. An item
        // whose itemName cannot be read is left out, but the count in the header still includes
        // it.
        yxjc.content.setText("检查项目（" + items.length() + "）");
        yxjc.linearLayout.removeAllViews();
        for (int i = 0; i < items.length(); i++) {
            View rlv = inflateView(R.layout.item_row_yxjc);
            try {
                TextView name = (TextView) rlv.findViewById(R.id.iry_name);
                name.setText(items.getJSONObject(i).getString("itemName"));

                // Every item row sends the same link, built from check_items_id, through
                // EMYxChatActivity. In any other context the tap does nothing.
                rlv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (context instanceof EMYxChatActivity) {
                            ((EMYxChatActivity) context).sendTextMessage("https://gate.clinic-portal.example/wechat/app/checkonline2/#/view?id=" + check_items_id);
                        }
                    }
                });
                yxjc.linearLayout.addView(rlv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 地理信息消息
     */
    private void bindLocationMessage(final EMMessage message, final ViewHolder holder, final int position) {
        EMLocationMessageBody locationMessageBody = (EMLocationMessageBody) message.getBody();
        // The address carries an optional detail after "|". "A|B" gives title A, detail B and a
        // one-line title. "A" alone hides the detail and allows two lines. Text after a second "|"
        // is not shown.
        String[] locs = locationMessageBody.getAddress().split("\\|");
        holder.tv.setText(locs[0]);
        if (locs.length > 1) {
            holder.tv_d.setVisibility(View.VISIBLE);
            holder.tv_d.setText(locs[1]);
            holder.tv.setMaxLines(1);
        } else {
            holder.tv_d.setVisibility(View.GONE);
            holder.tv_d.setText("");
            holder.tv.setMaxLines(2);
        }
        // The map preview is a static map image requested for the longitude,latitude pair, with
        // the same pair used as the marker position.
        holder.loc_pic.setImageURI("http://restapi.amap.com/v3/staticmap?location=" + locationMessageBody.getLongitude() + "," + locationMessageBody.getLatitude() + "&zoom=18&size=689*270&markers=-1,http://img.doc-portal.example/loc_recv.png,:" + locationMessageBody.getLongitude() + "," + locationMessageBody.getLatitude() + "&key=YOUR_AMAP_KEY");


        if (message.direct() == EMMessage.Direct.SEND) {
            switch (message.status()) {
                case SUCCESS:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pb.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    holder.pb.setVisibility(View.VISIBLE);
                    break;
                default:
                    sendMessage(message, holder);
            }
        }
    }


    /**
     * 视频消息
     */
    private void bindVideoMessage(final EMMessage message, final ViewHolder holder, final int position) {
        EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
        holder.pb.setTag(position);
        try {

            // The displayed size comes from the width and height attributes through fitSize. A
            // non-positive result, such as 0x0, falls back to 106x100 dp. If an attribute read
            // throws, the layout params are not changed.
            int width = message.getIntAttribute("width");
            int height = message.getIntAttribute("height");
            ImageSize size = fitSize(new ImageSize(width, height));
            width = size.width;
            height = size.height;
            if (width > 0 && height > 0) {
                holder.iv.getLayoutParams().width = width;
                holder.iv.getLayoutParams().height = height;
            } else {
                holder.iv.getLayoutParams().width = (int) (106 * MainApp.dpUnit);
                holder.iv.getLayoutParams().height = (int) (100 * MainApp.dpUnit);
            }
            holder.iv.setLayoutParams(holder.iv.getLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message.direct() == EMMessage.Direct.RECEIVE) {
            holder.pb.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            holder.iv.setImageURI(videoBody.getThumbnailUrl());
            // The task is built only to compute the local path of v_<msgId>.mp4 and is never
            // started here. Whether that file exists picks the play icon or the download icon.
            FileDownloadTask task = new FileDownloadTask(videoBody.getRemoteUrl());
            task.setFileName("v_" + message.getMsgId() + ".mp4");
            File f = new File(task.getFilePath());
            holder.video_play.setText("");
            if (f.exists()) {
                holder.video_play.setBackgroundResource(R.mipmap.video_play);
            } else {
                holder.video_play.setBackgroundResource(R.mipmap.video_download);
            }

        } else {
            // Without a thumbnail URL, the local video file is used as the image URI.
            if ("".equals(videoBody.getThumbnailUrl())) {
                holder.iv.setImageURI("file://" + videoBody.getLocalUrl());
            } else {
                holder.iv.setImageURI(videoBody.getThumbnailUrl());
            }

            switch (message.status()) {
                case SUCCESS:
                    holder.pb.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pb.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    holder.iv_staus.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                    // A timer already registered for this message id means polling is running, so
                    // a rebind does not start another. The new timer polls every 500 ms from now
                    // and shows message.progress(). It stops itself on SUCCESS or FAIL, and the
                    // FAIL case also shows the marker and a toast.
                    if (progressTimers.containsKey(message.getMsgId())) {
                        break;
                    }
                    final Timer timer = new Timer();
                    progressTimers.put(message.getMsgId(), timer);
                    timer.schedule(new TimerTask() {
                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                    holder.pb.setVisibility(View.VISIBLE);
                                    holder.tv.setVisibility(View.VISIBLE);
                                    holder.tv.setText(message.progress() + "%");
                                    if (message.status() == EMMessage.Status.SUCCESS) {
                                        holder.pb.setVisibility(View.GONE);
                                        holder.tv.setVisibility(View.GONE);
                                        timer.cancel();
                                    } else if (message.status() == EMMessage.Status.FAIL) {
                                        holder.pb.setVisibility(View.GONE);
                                        holder.tv.setVisibility(View.GONE);
                                        holder.iv_staus.setVisibility(View.VISIBLE);
                                        AppBase.showShortToast("发送失败");
                                        timer.cancel();
                                    }
                                }
                            });
                        }
                    }, 0, 500);
                    break;
                default:
                    // CREATE and any other remaining status start the upload with live progress.
                    sendWithProgress(message, holder);
            }

        }

    }


    /**
     * 图片消息
     */
    private void bindImageMessage(final EMMessage message, final ViewHolder holder, final int position) {
        EMFileMessageBody body = (EMImageMessageBody) message.getBody();
        holder.pb.setTag(position);
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            holder.pb.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);

            // Received images are sized from the width and height in the body, through fitSize.
            // They fall back to 106x100 dp when either side is non-positive.
            ImageSize size = fitSize(new ImageSize(((EMImageMessageBody) body).getWidth(), ((EMImageMessageBody) body).getHeight()));
            if (size.getWidth() > 0 && size.getHeight() > 0) {
                holder.iv.getLayoutParams().width = size.width;
                holder.iv.getLayoutParams().height = size.height;
            } else {
                holder.iv.getLayoutParams().width = (int) (106 * MainApp.dpUnit);
                holder.iv.getLayoutParams().height = (int) (100 * MainApp.dpUnit);
            }
            holder.iv.setLayoutParams(holder.iv.getLayoutParams());
            // An empty URI is set before the real one, so the view is reset before the new image
            // is applied.
            holder.iv.setImageURI("");
            holder.iv.setImageURI(((EMImageMessageBody) body).getRemoteUrl());
        } else {
            final ImageSize size = fitSize(BitmapUtil.getFileSize(((EMImageMessageBody) body).getLocalUrl()));
            if (size.getWidth() == 0 || size.getHeight() == 0) {
                holder.iv.getLayoutParams().width = (int) (106 * MainApp.dpUnit);
                holder.iv.getLayoutParams().height = (int) (100 * MainApp.dpUnit);
            } else {
                holder.iv.getLayoutParams().width = size.width;
                holder.iv.getLayoutParams().height = size.height;
            }
            holder.iv.setLayoutParams(holder.iv.getLayoutParams());
            holder.iv.setImageURI("");
            holder.iv.setImageURI("file://" + ((EMImageMessageBody) body).getLocalUrl());
            switch (message.status()) {
                case SUCCESS:
                    holder.pb.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.GONE);
                    break;
                case FAIL:
                    holder.pb.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                    holder.iv_staus.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    holder.iv_staus.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.tv.setVisibility(View.VISIBLE);
                    // Same polling scheme as bindVideoMessage, sharing the progressTimers map, so
                    // one message id never gets two timers.
                    if (progressTimers.containsKey(message.getMsgId())) {
                        break;
                    }
                    final Timer timer = new Timer();
                    progressTimers.put(message.getMsgId(), timer);
                    timer.schedule(new TimerTask() {
                        public void run() {
                            handler.post(new Runnable() {
                                public void run() {
                                    holder.pb.setVisibility(View.VISIBLE);
                                    holder.tv.setVisibility(View.VISIBLE);
                                    holder.tv.setText(message.progress() + "%");
                                    if (message.status() == EMMessage.Status.SUCCESS) {
                                        holder.pb.setVisibility(View.GONE);
                                        holder.tv.setVisibility(View.GONE);
                                        timer.cancel();
                                    } else if (message.status() == EMMessage.Status.FAIL) {
                                        holder.pb.setVisibility(View.GONE);
                                        holder.tv.setVisibility(View.GONE);
                                        holder.iv_staus.setVisibility(View.VISIBLE);
                                        AppBase.showShortToast("发送失败");
                                        timer.cancel();
                                    }
                                }
                            });
                        }
                    }, 0, 500);
                    break;
                default:
                    sendWithProgress(message, holder);
            }
        }
    }

    /**
     * 发送消息，结束后刷新状态
     */
    private void sendMessage(final EMMessage message, final ViewHolder holder) {
        // The spinner is shown at once, before any callback arrives.
        holder.iv_staus.setVisibility(View.GONE);
        holder.pb.setVisibility(View.VISIBLE);
        // The callback is attached before the send so no status change is missed. Both outcomes go
        // to refreshStatus, which redraws every row from the final status.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int code, String error) {
                refreshStatus(message, holder);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onSuccess() {
                refreshStatus(message, holder);
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * 发送图片、视频消息并显示进度
     */
    private void sendWithProgress(final EMMessage message, final ViewHolder holder) {
        try {
            holder.iv_staus.setVisibility(View.GONE);
            holder.pb.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText("0%");
            // Every update is posted to the handler, so the views are changed on its thread.
            // onProgress writes the percentage, onError shows the marker and a toast, and
            // onSuccess hides the spinner and the percentage. An exception here is printed, and
            // the indicators stay as set above.
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onError(int code, String error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.pb.setVisibility(View.GONE);
                            holder.tv.setVisibility(View.GONE);
                            holder.iv_staus.setVisibility(View.VISIBLE);
                            AppBase.showShortToast("发送失败");
                        }
                    });
                }

                @Override
                public void onProgress(final int progress, String status) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.tv.setText(progress + "%");
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    Log.d("msg", "send image message successfully");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.pb.setVisibility(View.GONE);
                            holder.tv.setVisibility(View.GONE);
                        }
                    });
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshStatus(final EMMessage message, final ViewHolder holder) {
        // Hides the spinner, and for video also the percentage, then toasts on FAIL.
        // notifyDataSetChanged then rebinds every row, so each status switch sets the final
        // indicators.
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.pb.setVisibility(View.GONE);
                if (message.getType() == EMMessage.Type.VIDEO) {
                    holder.tv.setVisibility(View.GONE);
                }
                EMLog.d("msg", "message status : " + message.status());
                if (message.status() == EMMessage.Status.FAIL) {
                    AppBase.showShortToast("发送失败");
                }
                notifyDataSetChanged();
            }
        });
    }



    /**
     * 会话列表中一个item的布局
     *
     * @param position 位置
     * @return 布局id
     */
    @Override
    protected int getItemType(int position) {
        // Returns a layout id that serves as the view type. Each id returned here appears in
        // exactly one holder's _LayoutIds list, so a new layout needs an entry there too.
        final EMMessage message = (EMMessage) getItem(position);

        int type;

        // Sender ids are checked before the message type, so ids "4" and "2" always get the notice
        // layouts, whatever the body is.
        if ("4".equals(message.getFrom())) {
            return R.layout.chat_group_notice;
        } else if ("2".equals(message.getFrom())) {
            return R.layout.chat_system_notice;
        } else {

            switch (message.getType()) {
                case LOCATION:
                    type = message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_location : R.layout.row_sent_location;
                    break;
                case IMAGE:
                    type = message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_picture : R.layout.row_sent_picture;
                    break;
                case VIDEO:
                    type = message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_video : R.layout.row_sent_video;
                    break;
                case VOICE:
                    type = message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_voice : R.layout.row_sent_voice;
                    break;
                case FILE:
                    type = message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_file : R.layout.row_sent_file;
                    break;
                // The default branch covers text and any other unlisted type. It tests, in order:
                // emoticon text, received text from sender "1", a request attribute, a team_invite
                // attribute, then received messages with int type 2 or 1 plus a userId attribute.
                // The plain message layout is the fallback.
                default:
                    if (message.getBody() instanceof EMTextMessageBody && Expression2.isEmoticon(((EMTextMessageBody) message.getBody()).getMessage())) {
                        type = message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_message_big_ex : R.layout.row_sent_message_big_ex;
                    } else if (message.getBody() instanceof EMTextMessageBody && "1".equals(message.getFrom()) && message.direct() == EMMessage.Direct.RECEIVE) {
                        type = R.layout.row_received_message_ac;
                    } else {
                        // Each attribute check has its own try, so when one lookup throws, the
                        // next check still runs.
                        try {
                            if (message.getStringAttribute("request") != null) {
                                return message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_activity : R.layout.row_sent_activity;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (message.getStringAttribute("team_invite") != null) {
                                return message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_team : R.layout.row_sent_team;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Type 2 selects the check-item layout and type 1 the patient-summary
                            // layout, both only for received messages.
                            if (message.direct() == EMMessage.Direct.RECEIVE && message.getIntAttribute("type") == 2 && message.getStringAttribute("userId") != null) {
                                return R.layout.row_received_message_yxjc;
                            } else if (message.direct() == EMMessage.Direct.RECEIVE && message.getIntAttribute("type") == 1 && message.getStringAttribute("userId") != null) {
                                return R.layout.row_received_message_tw;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        type = message.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_received_message : R.layout.row_sent_message;
                    }
            }


        }
        return type;
    }


}
