/*
 * Binds each stored group-send record to a row showing its time, recipient count, names and sent
 * content. The content is text, an image or a voice clip, chosen by the message-type ordinal
 * stored in the record. Text becomes an emoticon span on a worker thread and is applied back
 * through the handler; images are sized from the file and open full screen on tap; voice rows get
 * a width scaled by duration and play through VoicePlayer. The "again" button reopens the group
 * chat screen with the same recipients under request code 1002, which the hosting activity
 * handles.
 */
package com.dw.yzh.t_01_msg.chat.muti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.MessageAdapterV7;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.DateUtils;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.util.BitmapUtil;
import com.z.api.util.ImageSize;
import com.app.api.RecyclerAdapterBase;
import com.z.api.database.Expression2;
import com.z.api.database.MutiSend;
import com.app.api.BaseViewHolder;
import com.z.api.pic.PicShowActivity;
import com.z.api.view.BaseDraweeView;

import java.util.Date;

public class MutiSendAdapter extends RecyclerAdapterBase {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter; spans built on the worker thread reach the row through it.
     */
    private Handler handler = new Handler();

    public MutiSendAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holderView, final int pos) {
        final ViewHolder holder = (ViewHolder) holderView;
        final MutiSend send = (MutiSend) getItem(pos);
        // The array length is the recipient count shown in the title, so two ids give "2" followed
        // by the title text.
        final String[] ids = send.getIds();
        holder.time.setText(DateUtils.getTimestampString(new Date(send.getDate())));
        holder.title.setText(ids.length + "位收信人：");
        holder.names.setText(send.getNames());
        holder.again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity below, so this adapter must be built with an
                // Activity; 1002 is the request code the list screen reloads on.
                Intent toMuti = new Intent(context, MutiSendChatActivity.class);
                toMuti.putExtra("ids", ids);
                toMuti.putExtra("names", send.getNames());
                ((Activity) context).startActivityForResult(toMuti, 1002);
            }
        });
        //显示内容
        if (send.getType() == EMMessage.Type.TXT.ordinal()) {
            holder.c_text.setVisibility(View.VISIBLE);
            holder.c_pic.setVisibility(View.GONE);
            holder.c_voice_l.setVisibility(View.GONE);
            // Emoticon parsing runs off the UI thread, and only setText is posted back, since
            // Android views may only be touched on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Spannable span = Expression2.toEmoticonSpannable(context, send.getContent(), 1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.c_text.setText(span, TextView.BufferType.SPANNABLE);
                        }
                    });
                }
            }).start();
        } else if (send.getType() == EMMessage.Type.IMAGE.ordinal()) {
            holder.c_text.setVisibility(View.GONE);
            holder.c_pic.setVisibility(View.VISIBLE);
            holder.c_voice_l.setVisibility(View.GONE);
            ImageSize size = MessageAdapterV7.fitSize(BitmapUtil.getFileSize(send.getContent()));
            // When either fitted dimension is zero, a fixed 106 by 100 dp box is used instead.
            if (size.getWidth() == 0 || size.getHeight() == 0) {
                holder.c_pic.getLayoutParams().width = (int) (106 * MainApp.dpUnit);
                holder.c_pic.getLayoutParams().height = (int) (100 * MainApp.dpUnit);
            } else {
                holder.c_pic.getLayoutParams().width = size.width;
                holder.c_pic.getLayoutParams().height = size.height;
            }
            // Passing the same params object back makes the view apply the changed width and
            // height.
            holder.c_pic.setLayoutParams(holder.c_pic.getLayoutParams());
            holder.c_pic.setImageURI("");
            holder.c_pic.setImageURI("file://" + send.getContent());
            //查看大图
            holder.c_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toBIR = new Intent(context, PicShowActivity.class);
                    toBIR.putExtra("uri", "file://" + send.getContent());
                    context.startActivity(toBIR);
                }
            });
        } else if (send.getType() == EMMessage.Type.VOICE.ordinal()) {
            holder.c_text.setVisibility(View.GONE);
            holder.c_pic.setVisibility(View.GONE);
            holder.c_voice_l.setVisibility(View.VISIBLE);
            // Voice content is stored as seconds and file path joined by a semicolon, e.g. "12;"
            // followed by the path gives length 12.
            String[] len_path = send.getContent().split(";");
            int length = Integer.valueOf(len_path[0]);
            final String audioPath = len_path[1];
            holder.c_voice_length.setText(length + "\"");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((View) holder.c_voice_pic.getParent()).getLayoutParams();
            // The bubble grows linearly from 80 dp at 0 s to 180 dp at 30 s and stays at 180 dp
            // beyond that: 6 s gives 80 + 6*100/30 = 100 dp, and 15 s gives 130 dp.
            if (length >= 30) {
                params.width = (int) (180 * MainApp.dpUnit);
            } else {
                params.width = (int) ((80 + length * 100 / 30.0) * MainApp.dpUnit);
            }
            ((View) holder.c_voice_pic.getParent()).setLayoutParams(params);
            // Every bind restores the idle icon; VoicePlayer.stop relies on this when it calls
            // notifyDataSetChanged to clear the playing animation.
            holder.c_voice_pic.setImageResource(R.drawable.chatto_voice_playing);
            //播放
            holder.c_voice_l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new player; the static state in VoicePlayer stops any clip
                    // already playing before this one starts.
                    new VoicePlayer(holder.c_voice_pic, audioPath, MutiSendAdapter.this, context).togglePlay();
                }
            });
        }
    }

    @_LayoutId(R.layout.item_muti_send)
    private class ViewHolder extends BaseViewHolder {
        @_ViewInject(R.id.ims_time)
        TextView time;
        @_ViewInject(R.id.ims_title)
        TextView title;
        @_ViewInject(R.id.ims_names)
        TextView names;
        @_ViewInject(R.id.ims_again)
        View again;
        //内容-文字
        @_ViewInject(R.id.ims_content_text)
        TextView c_text;
        //内容-图片
        @_ViewInject(R.id.ims_content_pic)
        BaseDraweeView c_pic;
        //内容-语音
        @_ViewInject(R.id.ims_content_voice_pic)
        BaseDraweeView c_voice_pic;
        @_ViewInject(R.id.ims_content_voice_length)
        TextView c_voice_length;
        @_ViewInject(R.id.ims_content_voice_rl_rl)
        View c_voice_l;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected int getItemType(int pos) {
        return R.layout.item_muti_send;
    }
}
