/*
 * Lists conversations as targets for forwarding one message, which is described by extras on the
 * hosting activity's intent. Tapping a row opens a ForwardDialog that previews the content.
 * bindForwardItem builds the matching SDK message and binds the dialog's OK button. When the media
 * file is not available locally, it prepares a FileDownloadTask instead and sends from that task's
 * finish callback. A mail picker started with request code 1001 returns user ids that are each
 * sent to directly, without confirmation. sendForwardMessage does the actual send and always
 * closes the activity.
 */
package com.dw.yzh.t_01_msg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.chat.ResourceMappings;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;
import com.app.api.AppBase;
import com.z.api.database.Conversations;
import com.z.api.dialog.WaitingDialog;
import com.z.api.net.DownloadListener;
import com.z.api.net.FileDownloadTask;
import com.z.api.net.ResultListener;
import com.z.api.util.BroadcastActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardMessageFragment extends BaseMsgListFragment {

    /* 是否已提示过“已发送” */
    boolean sent = false;

    /**
     * Writes a JPEG thumbnail of the video into the SDK image directory under a timestamped name,
     * then builds a video message with the duration and the width and height extras (0 when
     * absent). Any exception yields null, which sendForwardMessage treats as nothing to send.
     */
    private EMMessage createVideoMessage(String path, String tousername) {
        EMMessage message = null;
        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo"
                + System.currentTimeMillis());
        try {
            int duration = ChatUtils.getAudioDurationSeconds(Uri.decode(path), 0);
            FileOutputStream fos = new FileOutputStream(file);
            // If no thumbnail can be made the bitmap is null, and the resulting exception takes
            // the null-message path.
            Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
            ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            message = EMMessage.createVideoSendMessage(path, file.getAbsolutePath(), duration, tousername);
            message.setAttribute("width", getActivityIntent().getIntExtra("width", 0));
            message.setAttribute("height", getActivityIntent().getIntExtra("height", 0));
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
    }

    /**
     * Chooses the message kind from the "type" extra and fills the dialog preview to match.
     * message stays null when media must be downloaded first. In that case downloader[0] holds the
     * task, and its finish callback builds and sends the message. With send true the message goes
     * out at once; otherwise only the OK button sends it.
     */
    private void bindForwardItem(final ForwardDialog dialog, final String userid,
                                 final EMConversation.EMConversationType type, boolean send) {
        /* 创建转发消息对象 */
        EMMessage message = null;
        // A one-element array lets the branches below assign the task while the OK listener still
        // captures it.
        final FileDownloadTask[] downloader = {null};
        Serializable msgType = getActivityIntent().getSerializableExtra("type");
        if (EMMessage.Type.TXT == msgType) { // 文本
            message = EMMessage.createTxtSendMessage(getActivityIntent().getStringExtra("msg"), userid);
            // A non-empty "request" extra wins over "team_invite". Each is attached as a message
            // attribute and adds a prefix to the preview.
            if (getActivityIntent().getStringExtra("request") != null && !"".equals(getActivityIntent().getStringExtra("request"))) {
                /* 带有活动邀请函的转发 */
                message.setAttribute("request", getActivityIntent().getStringExtra("request"));
                dialog.setContentText("[活动]" + getActivityIntent().getStringExtra("msg"));
            } else if (getActivityIntent().getStringExtra("team_invite") != null && !"".equals(getActivityIntent().getStringExtra("team_invite"))) {
                /* 团队邀请 */
                message.setAttribute("team_invite", getActivityIntent().getStringExtra("team_invite"));
                dialog.setContentText("[团队]" + getActivityIntent().getStringExtra("msg"));
            } else { // 不带邀请函的纯文本转发
                dialog.setContentText(getActivityIntent().getStringExtra("msg"));
            }
        } else if (EMMessage.Type.IMAGE == msgType) { // 图片
            String imagePath = getActivityIntent().getStringExtra("image");
            File file = new File(imagePath);
            // A local image is sent directly. Otherwise the remote image is cached as "p_" plus
            // the message id and reused if that file already exists.
            if (file.exists()) {
                message = EMMessage.createImageSendMessage(imagePath, false, userid);
                dialog.showPictureContent("file://" + imagePath, false);
            } else {
                String remote = getActivityIntent().getStringExtra("image_remote");
                FileDownloadTask fdt = downloader[0] = new FileDownloadTask(remote);
                fdt.setFileName("p_" + getActivityIntent().getStringExtra("id"));
                File file2 = new File(fdt.getFilePath());
                if (file2.exists()) {
                    message = EMMessage.createImageSendMessage(file2.getAbsolutePath(), false, userid);
                } else {
                    fdt.setProgressListener(new DownloadListener() {

                        @Override
                        public void onProgress(long offset, long end) {
                        }

                        @Override
                        public void onFinished(File result) {
                            // The message is built from the task's target path, not from the
                            // result file passed in.
                            EMMessage m2 = EMMessage.createImageSendMessage(file2.getAbsolutePath(), false, userid);
                            sendForwardMessage(m2, type);
                        }
                    });
                }
                dialog.showPictureContent(remote, false);
            }
        } else if (EMMessage.Type.LOCATION == msgType) { // 定位
            // Missing coordinates default to 0.
            message = EMMessage.createLocationSendMessage(getActivityIntent().getDoubleExtra("lat", 0),
                    getActivityIntent().getDoubleExtra("lon", 0), getActivityIntent().getStringExtra("loc"), userid);
            dialog.setContentText("[位置]" + getActivityIntent().getStringExtra("loc"));
        } else if (EMMessage.Type.VIDEO == msgType) { // 视频
            String remote = getActivityIntent().getStringExtra("video_remote");
            String localPath = getActivityIntent().getStringExtra("video");
            File file = new File(localPath);
            if (file.exists()) {
                message = createVideoMessage(file.getAbsolutePath(), userid);
            } else {
                FileDownloadTask fdt = downloader[0] = new FileDownloadTask(remote);
                // Videos are cached as "v_" plus the message id plus ".mp4". The preview shows the
                // "image" extra with the video flag.
                fdt.setFileName("v_" + getActivityIntent().getStringExtra("id") + ".mp4");
                File file2 = new File(fdt.getFilePath());
                if (file2.exists()) {
                    message = createVideoMessage(file2.getAbsolutePath(), userid);
                } else {
                    fdt.setProgressListener(new DownloadListener() {

                        @Override
                        public void onProgress(long offset, long end) {
                        }

                        @Override
                        public void onFinished(File result) {
                            EMMessage m2 = createVideoMessage(file2.getAbsolutePath(), userid);
                            sendForwardMessage(m2, type);
                        }
                    });
                }
            }
            dialog.showPictureContent(getActivityIntent().getStringExtra("image"), true);
        } else if (EMMessage.Type.FILE == msgType) { // 文件
            String remote = getActivityIntent().getStringExtra("file_remote");
            String localPath = getActivityIntent().getStringExtra("file");
            File file = new File(localPath);
            if (file.exists()) {
                message = EMMessage.createFileSendMessage(file.getAbsolutePath(), userid);
                ((EMFileMessageBody) message.getBody()).setFileName(getActivityIntent().getStringExtra("file_name"));
            } else {
                FileDownloadTask fdt = downloader[0] = new FileDownloadTask(remote);
                fdt.setFileName(getActivityIntent().getStringExtra("file_name"));
                int k = 1;
                // Picks a name not already on disk by appending a counter. If "a.pdf" exists it
                // tries "a.pdf(1)", then "a.pdf(2)", and so on.
                while (new File(fdt.getFilePath()).exists()) {
                    fdt.setFileName(getActivityIntent().getStringExtra("file_name") + "(" + k++ + ")");
                }
                File file2 = new File(fdt.getFilePath());
                if (file2.exists()) {
                    message = EMMessage.createFileSendMessage(file2.getAbsolutePath(), userid);
                    ((EMFileMessageBody) message.getBody()).setFileName(getActivityIntent().getStringExtra("file_name"));
                } else {
                    fdt.setProgressListener(new DownloadListener() {

                        @Override
                        public void onProgress(long offset, long end) {
                        }

                        @Override
                        public void onFinished(File result) {
                            // The downloaded path is returned to the calling activity with the
                            // message id before sending. sendForwardMessage then finishes the
                            // activity, which delivers that result.
                            Intent intentFile = new Intent();
                            intentFile.putExtra("message_id", getActivityIntent().getStringExtra("id"));
                            intentFile.putExtra("file_path", file2.getAbsolutePath());
                            getActivity().setResult(Activity.RESULT_OK, intentFile);
                            EMMessage m2 = EMMessage.createFileSendMessage(file2.getAbsolutePath(), userid);
                            ((EMFileMessageBody) m2.getBody()).setFileName(getActivityIntent().getStringExtra("file_name"));
                            sendForwardMessage(m2, type);
                        }
                    });
                }
            }
            dialog.setContentText("[文件]" + getActivityIntent().getStringExtra("file_name"));
        }
        // A final copy so the click listener can capture the message built above.
        final EMMessage m = message;
        dialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog closes before sending starts.
                dialog.cancel();
                sendOrFetch(m, downloader[0], type);
            }
        });
        if (send) { // 直接发送
            sendOrFetch(message, downloader[0], type);
        }
    }

    /**
     * With no message yet but a download task, starts the download behind a waiting dialog; the
     * send then happens in the task's finish callback. A null result cancels the dialog and
     * reports that the file has expired. In every other case it sends directly, and a null message
     * only closes the activity.
     */
    private void sendOrFetch(EMMessage m, FileDownloadTask downloader, EMConversation.EMConversationType type) {
        if (m == null && downloader != null) {
            final WaitingDialog waitingDialog = new WaitingDialog(getContext());
            downloader.setResultListener(new ResultListener() {

                @Override
                public void onResult(String flag, Intent data, String result, boolean succ) {
                    waitingDialog.cancel();
                    if (result == null) {
                        postText("文件已过期");
                    }
                }
            });
            downloader.start();
            waitingDialog.show();
        } else {
            sendForwardMessage(m, type);
        }
    }

    /**
     * Marks the message as a group message for group targets; otherwise it keeps the type it was
     * created with. After queueing the send it finishes the hosting activity, which must be an
     * Activity, whether or not a message was given.
     */
    private void sendForwardMessage(EMMessage message, EMConversation.EMConversationType type) {
        if (message != null) {
            if (type == EMConversation.EMConversationType.GroupChat) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message.setMessageStatusCallback(new EMCallBack() {

                @Override
                public void onSuccess() {
                    // A successful send broadcasts the updateLastChatList action so conversation
                    // lists can reload.
                    Intent intent = new Intent(BroadcastActions.getAction("updateLastChatList"));
                    AppBase.getInstance().sendBroadcast(intent);
                }

                @Override
                public void onProgress(int arg0, String arg1) {
                }

                @Override
                public void onError(int arg0, String arg1) {
                    postText("发送失败");
                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
            // Even when several users are sent to in a row, the "sent" tip appears only once.
            if (!sent) {
                postText("已发送");
                sent = true;
            }
        }
        ((Activity) getContext()).finish();
    }

    /**
     * The forward list shows no grouped header rows.
     */
    @Override
    protected ArrayList<MsgGroup> getHeaderItems() {
        return new ArrayList<>();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        ConversationItem item = (ConversationItem) adapter.getItem(position);
        // EM ids "1" and "2" are refused with a message instead of opening the dialog.
        if ("1".equals(item.conversation.getEMId())) {
            postText("无法转发给活动助手");
        } else if ("2".equals(item.conversation.getEMId())) {
            postText("无法转发给系统消息");
        } else {
            ForwardDialog dialog = new ForwardDialog(getContext());
            dialog.setPhotoUrl(item.conversation.getPhoto());
            // An empty nickname falls back to a resource alias for the EM id, and then to the EM
            // id itself.
            if (item.conversation.getNickName() == null || item.conversation.getNickName().equals("")) {
                if (ResourceMappings.hasAlias(item.conversation.getEMId())) {
                    dialog.setNick(ResourceMappings.getAlias(item.conversation.getEMId()));
                } else {
                    dialog.setNick(item.conversation.getEMId());
                }
            } else {
                dialog.setNick(item.conversation.getNickName());
            }
            // Passing false means nothing is sent until the dialog's OK button is pressed.
            bindForwardItem(dialog, item.conversation.getEMId(), item.conversation.getConversationType(), false);
            dialog.show();
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        getHelper().setTitleContent("选择");
        getHelper().setRightVisible(true);
        getHelper().setLeftContent(null);
        setClickListeners(this, new int[]{R.id.fmsg_mail_l});
        // Pull-to-refresh is turned off for this list.
        refreshLayout.setEnabled(false);
    }

    /**
     * Stored recent conversation records are the footer rows, and all SDK conversations are the
     * data list.
     */
    @Override
    protected List getFooterItems() {
        return Conversations.listRecent();
    }

    @Override
    protected List getDataList() {
        return ConversationUtil.getAllConversations2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_msg_forward;
    }

    /**
     * Request 1001 comes back from ForwardMailActivity. Each id in the "invite" array gets a new
     * dialog that is never shown, and is sent to at once as a single chat.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (result == Activity.RESULT_OK && request == 1001) {
            String[] ids = data.getStringArrayExtra("invite");
            for (String uid : ids) {
                bindForwardItem(new ForwardDialog(getContext()), uid, EMConversation.EMConversationType.Chat, true);
            }
        }
    }

    /**
     * The mail button opens the picker whose result onActivityResult handles under 1001.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.fmsg_mail_l: {
                startActivityForResult(new Intent(getContext(), ForwardMailActivity.class), 1001);
            }
            break;
        }
    }
}
