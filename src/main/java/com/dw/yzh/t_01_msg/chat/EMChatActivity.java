/*
 * Runs one chat screen for a single user, a group or a chat room. The peer id, chat type code,
 * name and photo come from the launching intent, and the conversation is loaded from the EMClient
 * chat manager. Messages are shown in a GRecyclerView through a MessageAdapterV7. Outgoing text,
 * expression, voice, image, video, file and location content goes through createMessage or
 * sendMessage2, which set the chat type or sender extras and attach a status callback, and then
 * through sendRawMessage. Picker and camera results come back to onActivityResult by request code,
 * and broadcasts listed in getIntentActions update the unread badge, title and list. The input bar
 * switches between keyboard, voice, expression and button panels, with moreContainer's visibility
 * as the shared open state.
 */
package com.dw.yzh.t_01_msg.chat;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.yzh.R;
import com.dw.yzh.map.MapRecvActivity;
import com.dw.yzh.map.MapSendActivity;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.dw.yzh.t_01_msg.ForwardActivity;
import com.dw.yzh.t_01_msg.chat.expression.ExpressionPagerView;
import com.dw.yzh.t_01_msg.chat.expression.OnExpressionClickListener;
import com.dw.yzh.t_01_msg.chat.group.AtActivity;
import com.dw.yzh.t_01_msg.chat.group.GroupInfoActivity;
import com.dw.yzh.t_01_msg.chat.notify.config.NotifyConfig;
import com.dw.yzh.t_02_mail.team.display.HomeBloc4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeCom4DisplayActivity;
import com.dw.yzh.t_02_mail.team.display.HomeStudio4DisplayActivity;
import com.dw.yzh.t_02_mail.user.UserInfoActivity;
import com.dw.yzh.t_03_activity.info.InfoActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMFileMessageBody.EMDownloadStatus;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMMessage.Type;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.PathUtil;
import com.hyphenate.util.VoiceRecorder;
import com.media.video.VideoCapture;
import com.app.api._PageName;
import com.app.api._ViewInject;
import com.app.api.BaseActivity2;
import com.app.api.OnInterceptTouchListener;
import com.app.api.PermissionActivity;
import com.z.api.net.DownloadListener;
import com.z.api.net.FileDownloadTask;
import com.z.api.storage.UserPreferences;
import com.z.api.util.BroadcastActions;
import com.z.api.util.FileSizeUtils;
import com.z.api.util.FileUtils;
import com.z.api.util.JsonWrapper;
import com.z.api.util.StoragePaths;
import com.z.api.util.SystemBarHelper;
import com.z.api.database.Conversations;
import com.z.api.database.Expression2;
import com.z.api.database.User;
import com.z.api.file.FilesActivity;
import com.z.api.pic.MultiPicWallActivity;
import com.z.api.pic.VideoShowActivity;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.RefreshState;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天页面<br>
 * 传入参数：userId,chatType(0聊天,默认;1群聊;2聊天室),nickName,photo,forward_msg_id转发消息
 * 
 */
@_PageName("聊天页面")
public class EMChatActivity extends BaseActivity2 implements OnClickListener, OnExpressionClickListener,
		VideoCapture.OnCaptureListener, SwipeRefreshEvent.OnRefreshListener,
		OnItemClickListener, OnItemLongClickListener {
	/**
	 * Each view field below is bound by _ViewInject to the view with that id in the layout
	 * returned by getLayoutId, and initViews already reads them, so every id must exist in that
	 * layout.
	 */
	@_ViewInject(R.id.btn_set_mode_voice)
	private View btnSetModeVoice;
	@_ViewInject(R.id.btn_send)
	private View btnSend;
	@_ViewInject(R.id.btn_press_to_speak)
	private View btnPressToSpeak;
	/**
	 * Extra panel under the input bar. Its visibility is the open or closed state that
	 * setMoreBarVisibility, allowBackPressed, btn_more and the list's touch interceptor test and
	 * change; initInputViews may resize it to a stored keyboard height.
	 */
	@_ViewInject(R.id.more)
	private View moreContainer;
	@_ViewInject(R.id.mic_image)
	private ImageView micImage;// 话筒
	@_ViewInject(R.id.iv_emoticons_normal)
	private ImageView ivEmoticonsNormal;
	@_ViewInject(R.id.iv_emoticons_checked)
	private ImageView ivEmoticonsChecked;
	@_ViewInject(R.id.recording_hint)
	private TextView recordingHint;// 录音提示
	/**
	 * Badge counting messages that arrived while the last row was off screen; its text holds the
	 * count as a decimal string and clearUnreadBadge resets it to "0".
	 */
	@_ViewInject(R.id.achat_new_msg_num)
	private TextView newMsgNumView;
	@_ViewInject(R.id.btn_more)
	private Button btnMore; // 更多
	@_ViewInject(R.id.list)
	private GRecyclerView messageList;// 消息列表
	@_ViewInject(R.id.ll_face_container)
	private LinearLayout faceContainer;
	@_ViewInject(R.id.ll_btn_container)
	private LinearLayout btnContainer;
	@_ViewInject(R.id.edittext_layout)
	private LinearLayout editLayout;
	@_ViewInject(R.id.vPager)
	private ExpressionPagerView expressionPager;
	/**
	 * Draft input shared by text sending, the expression pager and the mention logic in
	 * initInputViews.
	 */
	@_ViewInject(R.id.et_sendmessage)
	private PasteEditText inputEditText;

	/**
	 * Overlay shown on long press; barMoreItem inside it is placed near the touch point, and
	 * tapping the overlay itself hides it through onClick.
	 */
	@_ViewInject(R.id.bar_more_l)
	private View barMore;
	@_ViewInject(R.id.bar_more_item_l)
	private View barMoreItem;
	@_ViewInject(R.id.bar_more_copy_l)
	private View barMoreCopy;
	@_ViewInject(R.id.bar_more_del_l)
	private View barMoreDel;
	@_ViewInject(R.id.bar_more_forward_l)
	private View barMoreForward;
	@_ViewInject(R.id.bar_more_withdraw_l)
	private View barMoreWithdraw;

	/**
	 * Created in initInputViews with voiceHandler, so the recorder's messages drive the microphone
	 * animation frames.
	 */
	private VoiceRecorder voiceRecorder;
	/**
	 * Dim-screen wake lock created in initData and held only while recording, for at most ten
	 * minutes; it is released on finger up, on failure to start and in onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Chat type code from the intent, defaulting to 0: 0 single chat, 1 group, 2 chat room, the
	 * same mapping as conversationTypeToCode.
	 */
	private int chatType;
	protected final int voiceTypeCode = 26;
	protected final int imageTypeCode = 19;
	protected final int fileTypeCode = 20;
	// 刷新
	@_ViewInject(R.id.achat_refresh_l)
	protected GSwipeRefreshLayout refreshLayout;
	/**
	 * Stays null when userId is empty or chatType is 2, because initData only calls
	 * loadConversation for other types.
	 */
	protected EMConversation conversation;
	/**
	 * Created only in initMessageList, so it is null for chat rooms; that is why many methods
	 * check it before use.
	 */
	protected MessageAdapterV7 adapter;

	/**
	 * Conversation id (a user id or a group id); also the recipient passed to setTo for every
	 * message built here.
	 */
	protected String userId;// 会话ID
	protected String nickName;
	protected String photoUrl;
	/**
	 * Holds what was last sent, in a type-dependent form: the text itself, a file or image path,
	 * "length;path" for voice, or "videoPath;thumbPath" for video.
	 */
	protected String lastContent;// 上一个发送内容
	/**
	 * Destination file for the camera app; it is saved in onSaveInstanceState so request 1002 can
	 * still find the photo if the activity is recreated while the camera is open.
	 */
	private String cameraImagePath;
	@_ViewInject(R.id.recording_container)
	private View recordingContainer;

	@_ViewInject(R.id.btn_set_mode_keyboard)
	private View btnSetModeKeyboard;

	/**
	 * 刷新列表适配器
	 */
	private void refreshAdapter() {
		// Posts to the UI thread so the redraw request is safe from whatever thread the caller
		// runs on; without an adapter (chat rooms) nothing happens.
		if (adapter != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.requestRefresh();
				}
			});
		}
	}

	/**
	 * Maps a conversation type to this screen's chatType code: Chat 0, GroupChat 1, ChatRoom 2.
	 * Any other value, including null, falls through to 0.
	 */
	public static int conversationTypeToCode(EMConversationType type) {
		int chatType = 0;
		if (type == EMConversationType.Chat) {
			chatType = 0;
		} else if (type == EMConversationType.GroupChat) {
			chatType = 1;
		} else if (type == EMConversationType.ChatRoom) {
			chatType = 2;
		}
		return chatType;
	}

	/**
	 * Same mapping as conversationTypeToCode, but for a message's ChatType: Chat 0, GroupChat 1,
	 * ChatRoom 2, anything else 0.
	 */
	public static int chatTypeToCode(ChatType type) {
		int chatType = 0;
		if (type == ChatType.Chat) {
			chatType = 0;
		} else if (type == ChatType.GroupChat) {
			chatType = 1;
		} else if (type == ChatType.ChatRoom) {
			chatType = 2;
		}
		return chatType;
	}

	// 发送位置
	private void sendLocation(double latitude, double longitude,
			String locationAddress) {
		// The body constructor takes the address first, then latitude and longitude; sending
		// through sendBody applies the shared post-send steps.
		EMMessageBody locBody = new EMLocationMessageBody(locationAddress,
				latitude, longitude);
		sendBody(locBody, Type.LOCATION);
	}

	/**
	 * Always passes clear=true, but sendBodyAndClear only clears for text bodies, so for the
	 * location, voice and image bodies sent here the flag has no effect.
	 */
	private void sendBody(EMMessageBody body, Type type) {
		sendBodyAndClear(body, type, true);
	}

	/**
	 * Builds the message for userId through createMessage, so chat type, extras, status callback
	 * and mentions are all applied. The input is cleared only after the text body has already
	 * copied its content. RESULT_OK tells the caller that something was sent, and clearUnreadBadge
	 * scrolls the list to the new message.
	 */
	private void sendBodyAndClear(EMMessageBody body, Type type, boolean clear) {
		sendRawMessage(createMessage(body, type, userId));
		if (clear && body instanceof EMTextMessageBody) {
			inputEditText.setText("");
		}
		setResult(RESULT_OK);
		clearUnreadBadge();
	}

	/**
	 * 发送语音
	 * 
	 * @param filePath
	 * @param length
	 */
	private void sendVoice(String filePath, int length) {
		// A missing recording file is silently skipped, and any failure building or sending the
		// body is only logged.
		File file = new File(filePath);
		if (file.exists()) {
			try {
				// 创建一个语音消息
				EMVoiceMessageBody voiceBody = new EMVoiceMessageBody(file,
						length);
				lastContent = length + ";" + filePath;
				sendBody(voiceBody, Type.VOICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 * @param isExpressionMessage
	 */
	private void sendText(String content, boolean isExpressionMessage) {
		// An empty string sends nothing; the content is not trimmed, so whitespace-only text is
		// sent. Expression stickers pass clear=false, so tapping one keeps what the user had
		// typed.
		if (content.length() > 0) {
			EMTextMessageBody txtBody = new EMTextMessageBody(content);
			lastContent = content;
			sendBodyAndClear(txtBody, Type.TXT, isExpressionMessage);
		}
	}

	/**
	 * 通知列表发生变化
	 */
	private void notifyAdapterChanged() {
		// Runs adapter.cancelPending on the UI thread; setMoreBarVisibility calls it whenever the
		// panel actually opens or closes.
		if (adapter != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.cancelPending();
				}
			});
		}
	}

	private void setMoreBarVisibility(int visibility) {
		// When opening, both child containers are hidden first so the caller can show just the one
		// it wants. For example, iv_emoticons_normal calls this with VISIBLE and then shows
		// faceContainer. The adapter is only notified on a real visibility change.
		if (visibility == View.VISIBLE) {
			btnContainer.setVisibility(View.GONE);
			faceContainer.setVisibility(View.GONE);
		}
		if (moreContainer.getVisibility() != visibility) {
			moreContainer.setVisibility(visibility);
			notifyAdapterChanged();
		} else {
			moreContainer.setVisibility(visibility);
		}
	}

	/**
	 * 文件传输结果
	 * 
	 * @param data
	 */
	private void onFileTransferResult(Intent data) {
		// Scans the loaded messages for the id returned by the child activity. The first file-body
		// match is marked downloaded, given the returned local path and saved to the chat
		// manager's store. A missing id extra is null, which equals no message id, so nothing
		// changes. Requests 1004 and 2008 both end here.
		String messageId = data.getStringExtra("message_id");
		String result = data.getStringExtra("file_path");
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			EMMessage emm = (EMMessage) adapter.getItem(i);
			if (emm.getMsgId().equals(messageId)
					&& emm.getBody() instanceof EMFileMessageBody) {
				((EMFileMessageBody) emm.getBody())
						.setDownloadStatus(EMDownloadStatus.SUCCESSED);
				((EMFileMessageBody) emm.getBody()).setLocalUrl(result);
				EMClient.getInstance().chatManager().saveMessage(emm);
				break;
			}
		}
	}

	/**
	 * 转发消息
	 * 
	 * @param emm
	 */
	private void forwardMessage(EMMessage emm) {
		// Packs the message type, id and body-specific extras for ForwardActivity. Branches are
		// tested from the specific body classes down to the general EMFileMessageBody last. The
		// result comes back under request 1004.
		Intent intent = new Intent(getContext(), ForwardActivity.class);
		intent.putExtra("type", emm.getType());
		intent.putExtra("id", emm.getMsgId());
		if (emm.getBody() instanceof EMTextMessageBody) {
			intent.putExtra("msg",
					((EMTextMessageBody) emm.getBody()).getMessage());
			// Each attribute lookup has its own try, so a message lacking "request" still gets a
			// chance to carry "team_invite", and the other way round.
			try {
				intent.putExtra("request", emm.getStringAttribute("request"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				intent.putExtra("team_invite",
						emm.getStringAttribute("team_invite"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (emm.getBody() instanceof EMImageMessageBody) {
			intent.putExtra("image_remote",
					((EMImageMessageBody) emm.getBody()).getRemoteUrl());
			// A received image is forwarded from the download cache keyed by its remote URL, or
			// with an empty path when it is not cached; a sent image uses its own local path.
			if (emm.direct() == Direct.RECEIVE) {
				File file = FileUtils
						.getCachedFile(((EMImageMessageBody) emm.getBody())
								.getRemoteUrl());
				if (file != null && file.exists()) {
					intent.putExtra("image", file.getAbsolutePath());
				} else {
					intent.putExtra("image", "");
				}
			} else {
				intent.putExtra("image",
						((EMImageMessageBody) emm.getBody()).getLocalUrl());
			}
		} else if (emm.getBody() instanceof EMLocationMessageBody) {
			intent.putExtra("loc",
					((EMLocationMessageBody) emm.getBody()).getAddress());
			intent.putExtra("lat",
					((EMLocationMessageBody) emm.getBody()).getLatitude());
			intent.putExtra("lon",
					((EMLocationMessageBody) emm.getBody()).getLongitude());
		} else if (emm.getBody() instanceof EMVideoMessageBody) {
			String url = ((EMVideoMessageBody) emm.getBody()).getRemoteUrl();
			intent.putExtra("video_remote", url);
			intent.putExtra("image",
					((EMVideoMessageBody) emm.getBody()).getThumbnailUrl());
			if (emm.direct() == Direct.RECEIVE) {
				// Uses the same "v_<msgId>.mp4" file name that onItemClick downloads to, so a
				// received video already played here is found and forwarded from disk.
				FileDownloadTask fdt = new FileDownloadTask(url);
				fdt.setFileName("v_" + emm.getMsgId() + ".mp4");
				File file = new File(fdt.getFilePath());
				if (file.exists()) {
					intent.putExtra("video", file.getAbsolutePath());
				} else {
					intent.putExtra("video", "");
				}
			} else {
				intent.putExtra("video",
						((EMVideoMessageBody) emm.getBody()).getLocalUrl());
			}
			// Width and height share one try, so if "width" is missing, "height" is not added
			// either.
			try {
				intent.putExtra("width", emm.getIntAttribute("width"));
				intent.putExtra("height", emm.getIntAttribute("height"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (emm.getBody() instanceof EMFileMessageBody) {
			intent.putExtra("file_remote",
					((EMFileMessageBody) emm.getBody()).getRemoteUrl());
			intent.putExtra("file_name",
					((EMFileMessageBody) emm.getBody()).getFileName());
			if (emm.direct() == Direct.RECEIVE) {
				// Builds the cache name by plain concatenation: with message id m1 and file name
				// a.pdf, the path is the cache path string followed by "f_m1_a.pdf"; an empty
				// extra means no cached copy.
				File cacheFile = new File(StoragePaths.getPath("cache") + "f_"
						+ emm.getMsgId() + "_"
						+ ((EMFileMessageBody) emm.getBody()).getFileName());
				if (cacheFile.exists()) {
					intent.putExtra("file", cacheFile.getAbsolutePath());
				} else {
					intent.putExtra("file", "");
				}
			} else {
				intent.putExtra("file",
						((EMFileMessageBody) emm.getBody()).getLocalUrl());
			}
		}
		startActivityForResult(intent, 1004);
		barMore.setVisibility(View.GONE);
	}

	/**
	 * Local record for this conversation, looked up or created on the first outgoing single-chat
	 * message and then kept for later sends.
	 */
	private Conversations conversationRecord = null;
	/**
	 * Pending group mentions, user id to nickname, filled by AtActivity results (request 1006).
	 * createMessage reads it, the text watcher removes entries whose mention is deleted, and
	 * btn_send clears it after sending.
	 */
	private HashMap<String, String> atUsers = new HashMap<>();

	/**
	 * 初始化消息
	 * 
	 * @param message
	 */
	private void fillMessageExtras(EMMessage message) {
		// Only single-chat messages reach here, because createMessage and sendMessage2 skip it for
		// groups and rooms. The intent's "ext" JSON is attached only when its preyuser.emid
		// differs from the current user's; invalid JSON or a missing key leaves it off. The
		// sender's nickname, small photo and user id are always attached.
		if (getIntent().getStringExtra("ext") != null) {
			try {
				JSONObject object = new JSONObject(
						getIntent().getStringExtra("ext"));
				JSONObject objectData = object.getJSONObject("preyuser");
				if (!objectData.getString("emid").equals(
						User.getCurrentUser().getEmid())) {
					message.setAttribute("ext",
							getIntent().getStringExtra("ext"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (getIntent().getStringExtra("typefrom") != null) {
			message.setAttribute("typefrom",
					getIntent().getStringExtra("typefrom"));
		}
		User user = User.getCurrentUser();
		String nickName = user.getNick();
		message.setAttribute("nickname", nickName);
		message.setAttribute("photo", user.getSmallPhoto());
		message.setAttribute("userid", user.getUserId());
		// With a non-empty peer id, the local conversation record is found, or created and saved
		// with this screen's name and photo, and marked as replied.
		if (userId != null && !"".equals(userId)) {
			if (conversationRecord == null) {
				conversationRecord = Conversations.findByEmId(userId);
				if (conversationRecord == null) {
					conversationRecord = new Conversations();
					conversationRecord.setEMId(userId);
					conversationRecord.setNickName(this.nickName);
					conversationRecord.setPhoto(getIntent()
							.getStringExtra("photo"));
					conversationRecord.setConUserId(userId);
					conversationRecord.setReply(true);
					conversationRecord.save();
				} else {
					if (!conversationRecord.isReplied()) {
						conversationRecord.setReply(true);
					}
				}
			} else if (!conversationRecord.isReplied()) {
				conversationRecord.setReply(true);
			}
		}
	}

	/**
	 * 发送文本消息
	 * 
	 * @param str
	 */
	protected void sendTextMessage(String str) {
		// The public text path clears the input after sending, unlike expression sends.
		sendText(str, true);
	}

	/**
	 * 发送图片文件
	 * 
	 * @param path
	 */
	private void sendImage(String path) {
		// A path with no file behind it sends nothing.
		File file = new File(path);
		if (file.exists()) {
			EMImageMessageBody imgBody = new EMImageMessageBody(file);
			lastContent = path;
			sendBody(imgBody, Type.IMAGE);
		}
	}

	/**
	 * 发送图片
	 * 
	 * @param uri
	 */
	private void sendImageFromUri(String uri) {
		// Resolves a content URI to a file path through the "_data" column. A missing value or the
		// literal string "null" shows a "picture not found" toast. When the resolver returns no
		// cursor, the string is treated as a plain file path instead, which is how camera paths
		// are handled.
		Cursor cursor = getContentResolver().query(Uri.parse(uri), null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			String picturePath = cursor
					.getString(cursor.getColumnIndex("_data"));
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImage(picturePath);
		} else {
			File file = new File(uri);
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImage(file.getAbsolutePath());
		}

	}

	/**
	 * 发送视频
	 * 
	 * @param uri
	 */
	private void sendVideo(String uri) {
		// Only files under 100 * 1024 * 1024 = 104857600 bytes are sent. Duration and size are
		// read from the decoded path. A JPEG thumbnail at quality 100 is written to a
		// "thvideo"+millis file in the image directory; kind 1 is MediaStore's MINI_KIND. Any
		// exception is logged and nothing is sent.
		File file = new File(PathUtil.getInstance().getImagePath(), "thvideo"
				+ System.currentTimeMillis());
		try {
			if (FileSizeUtils.getFileSize(new File(uri)) < 100 * 1024 * 1024) {
				int len = ChatUtils.getAudioDurationSeconds(Uri.decode(uri), 0);
				int width[] = ChatUtils.getVideoSize(Uri.decode(uri), 0);
				FileOutputStream fos = new FileOutputStream(file);
				Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(uri,
						1);
				ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				sendVideoMessage(uri, file.getAbsolutePath(), len, width);
			} else {
				showMessage("视频大小必须小于100M");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("InvalidWakeLockTag")
	private void initData() {
		// Reads the chat parameters from the intent and wires the action bar and listeners. For
		// non-room chats it then loads the conversation and list and re-sends any forward_msg_id.
		// A "send" extra is sent only when the conversation holds no messages, so reopening the
		// chat does not repeat it; chat rooms never take that path because conversation stays
		// null.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "chat");
		userId = getIntent().getStringExtra("userId");
		nickName = getIntent().getStringExtra("nickName");
		photoUrl = getIntent().getStringExtra("photo");
		chatType = getIntent().getIntExtra("chatType", 0);
		// The title falls back to the raw id when no nickname was passed; the right button shows
		// the group icon for chatType 1 and the person icon otherwise.
		getActionBarController().setTitleContent(nickName == null ? userId : nickName);
		getActionBarController().setRightVisible(true);
		getActionBarController().setRightContent(
				Integer.valueOf(chatType == 1 ? R.mipmap.chat_group_info
						: R.mipmap.chat_person_info));
		getActionBarController().setRightClickListener(this);
		((TextView) findViewById(R.id.actionBarTvTitle)).setGravity(Gravity.CENTER);
		// The right action-bar button also routes to onClick through setRightClickListener above,
		// where it is matched as actionBarRightRl.
		setClickListeners(this, R.id.et_sendmessage, R.id.btn_set_mode_keyboard,
				R.id.btn_set_mode_voice, R.id.btn_more,
				R.id.iv_emoticons_normal, R.id.iv_emoticons_checked,
				R.id.btn_send, R.id.btn_take_picture, R.id.btn_picture,
				R.id.btn_picture, R.id.btn_location, R.id.btn_file,
				R.id.achat_new_msg_num, R.id.bar_more_l, R.id.btn_video);
		refreshLayout.setOnRefreshListener(this);
		messageList.setOnItemLongClickListener(this);
		messageList.setOnItemClickListener(this);
		if (chatType != 2) {
			loadConversation();
			initMessageList();

			String msgId = getIntent().getStringExtra("forward_msg_id");
			if (msgId != null) {
				resendMessage(msgId);
			}
		}
		String send = getIntent().getStringExtra("send");
		if (send != null && !"".equals(send) && conversation != null
				&& conversation.getAllMsgCount() == 0) {
			sendTextMessage(send);
		}
	}

	/**
	 * 更新未读
	 */
	private void updateUnreadBadge() {
		// Posted so the layout's visible range is read after pending updates. Example: with 30
		// items and the last visible row at 25 (< 29), the badge goes from "0" to "1". Empty text
		// left by the scroll listener fails to parse and counts as 0. If the bottom row is
		// visible, the list just scrolls to the end.
		if (adapter != null) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					LinearLayoutManager llm = (LinearLayoutManager) messageList
							.getLayoutManager();
					int position = llm.findLastVisibleItemPosition();
					if (position < adapter.getItemCount() - 1) {
						int num = 0;
						try {
							num = Integer.valueOf(newMsgNumView.getText()
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						newMsgNumView.setVisibility(View.VISIBLE);
						newMsgNumView.setText("" + (num + 1));
						adapter.requestRefresh();
					} else {
						clearUnreadBadge();
					}
				}
			});
		}
	}

	// 清除会话未读
	private void clearUnreadBadge() {
		// Hides the badge, resets its count to "0", and has the adapter refresh and scroll; every
		// send and every send callback ends here.
		newMsgNumView.setVisibility(View.GONE);
		newMsgNumView.setText("0");
		if (adapter != null) {
			adapter.refreshAndScroll();
		}
	}

	protected EMMessage createMessage(EMMessageBody txtBody, Type msgType,
			String uid) {
		EMMessage msg = EMMessage.createSendMessage(msgType);
		if (chatType == 1) {
			msg.setChatType(ChatType.GroupChat);
		} else if (chatType == 2) {
			msg.setChatType(ChatType.ChatRoom);
		} else {
			fillMessageExtras(msg);
		}
		msg.addBody(txtBody);
		msg.setTo(uid);
		msg.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				clearUnreadBadge();
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				clearUnreadBadge();
			}
		});
		if (msg.getType() == Type.TXT && !atUsers.isEmpty()) {
			if (txtBody instanceof EMTextMessageBody) {
				String message = ((EMTextMessageBody) txtBody).getMessage();
				JSONArray ids = new JSONArray();
				for (Iterator<Map.Entry<String, String>> iterator = atUsers
						.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> entry = iterator.next();
					if (message.contains("@" + entry.getValue() + " ")) {
						ids.put(entry.getKey());
					}
				}
				if (ids.length() > 0) {
					msg.setAttribute("at_users", ids);
				}
			}
		}
		return msg;
	}

	/**
	 * 跳转转发消息
	 * 
	 * @param position
	 */
	public void forwardMessageAt(int position) {
		// Ignores positions outside the loaded list before forwarding.
		if (position >= 0 && position < adapter.getItemCount()) {
			forwardMessage((EMMessage) adapter.getItem(position));
		}
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		super.onBroadcastReceived(context, intent);
		if (intent != null) {
			if (BroadcastActions.getAction("recvNewEMMeg").equals(
					intent.getAction())) {
				if (intent.getStringExtra("username").equals(getChatUserId())) {
					updateUnreadBadge();// 更新标志
					if (conversation != null) {
						conversation.markAllMessagesAsRead();
					}
				} else {
					// 发送推送
					try {
						Bundle b = intent.getExtras();
						if (b != null) {
							EMMessage msg = (EMMessage) b.get("message");
							NotifyConfig.getInstance().getNotifier().notifyMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (BroadcastActions.getAction("updateChatList").equals(
					intent.getAction())) {// 消息广播
				refreshAdapter();
			} else if (BroadcastActions.getAction("updateLastChatList").equals(
					intent.getAction())) {
				clearUnreadBadge();
			} else if (BroadcastActions.getAction("psUpdate").equals(
					intent.getAction())) {
				// 备注名修改
				if (userId.equals(intent.getStringExtra("userid"))) {
					nickName = intent.getStringExtra("ps");
					getActionBarController().setTitleContent(nickName);
				}
			} else if (BroadcastActions.getAction("updateGroupNameSuccess")
					.equals(intent.getAction())) {
				// 群修改
				if (userId.equals(intent.getStringExtra("groupid"))) {
					nickName = intent.getStringExtra("name");
					getActionBarController().setTitleContent(nickName);
				}
			} else if (BroadcastActions.getAction("sureGroupApply").equals(
					intent.getAction())) {
				for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
					EMMessage msg = (EMMessage) adapter.getItem(i);
					boolean isVisibleLimit = msg.getBooleanAttribute(
							"visible_limit", false);
					boolean isLocal = msg.getBooleanAttribute("local", false);
					String sureId = msg.getStringAttribute("sure_id", "");
					if ((isLocal || isVisibleLimit)
							&& sureId.equals(intent.getStringExtra("id"))) {
						msg.setAttribute("is_sure", true);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (BroadcastActions.getAction("quiteGroup").equals(
					intent.getAction())) {
				String groupId = intent.getStringExtra("id");
				if (userId.equals(groupId)) {
					// 当前聊天所在的群被删除
					finish();
				}
			}
		}
	}

	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(final RecyclerView.ViewHolder v, View view,
			int position) {
		// Chooses the action from the row's views first, then from the message type. A team-invite
		// card opens one of three display screens, picked by the invite JSON's type name; unknown
		// names open nothing.
		EMMessage msg = (EMMessage) adapter.getItem(position);

		if (v instanceof MessageAdapterV7.ViewHolder) {
			final MessageAdapterV7.ViewHolder vh = (MessageAdapterV7.ViewHolder) v;
			if (vh.t_name != null) {
				try {
					String str = msg.getStringAttribute("team_invite");
					JSONObject obj = new JSONObject(str);
					String type = obj.getString("type");
					String id = obj.getString("id");
					Intent intent = null;
					if (type.equals("工作站")) {
						intent = new Intent(this,
								HomeStudio4DisplayActivity.class);
					} else if (type.equals("学术委员会")) {
						intent = new Intent(this, HomeCom4DisplayActivity.class);
					} else if (type.equals("医生集团")) {
						intent = new Intent(this,
								HomeBloc4DisplayActivity.class);
					}
					if (intent != null) {
						intent.putExtra("id", id);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (vh.link != null
					|| (msg.getType() == Type.TXT && vh.loc_pic != null)) {
				try {
					String requestId = msg.getStringAttribute("request");
					if ("1".equals(msg.getFrom())) {
						Intent i = new Intent(this, EMActivityChatActivity.class);
						i.putExtra("aid", requestId);
						startActivity(i);
					} else {
						Intent intent = new Intent(this, InfoActivity.class);
						intent.putExtra("id", requestId);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.getType() == Type.IMAGE) {
				EMImageMessageBody imgBody = (EMImageMessageBody) msg.getBody();
				if (msg.direct() == Direct.RECEIVE) {
					Intent intent = new Intent(this, ChatPicShowActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("uri", imgBody.getRemoteUrl());
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, ChatPicShowActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("uri", "file://" + imgBody.getLocalUrl());
					startActivity(intent);
				}
			} else if (msg.getType() == Type.VOICE) {
				// A new VoicePlayer gets this row's icon and read marker so it can animate and
				// update them while toggling playback.
				new VoicePlayer(msg, vh.iv, vh.iv_read_status, adapter, this)
						.togglePlay();
			} else if (msg.getType() == Type.LOCATION) {
				EMLocationMessageBody locationBody = (EMLocationMessageBody) msg
						.getBody();
				Intent intent = new Intent(this, MapRecvActivity.class);
				intent.putExtra("latitude", locationBody.getLatitude());
				intent.putExtra("longitude", locationBody.getLongitude());
				intent.putExtra("address", locationBody.getAddress());
				startActivity(intent);
			} else if (msg.getType() == Type.VIDEO) {
				// A received video plays from "v_<msgId>.mp4" if it is already downloaded;
				// otherwise a download starts with progress in the row's play view. Example:
				// 500000 of 2000000 bytes shows "25%". A zero or unknown total is skipped to avoid
				// dividing by zero. On completion the viewer opens and the play icon is restored.
				final EMVideoMessageBody videoBody = (EMVideoMessageBody) msg
						.getBody();
				if (msg.direct() == Direct.RECEIVE) {
					FileDownloadTask fdt = new FileDownloadTask(
							videoBody.getRemoteUrl());
					fdt.setFileName("v_" + msg.getMsgId() + ".mp4");
					File file = new File(fdt.getFilePath());
					if (file.exists()) {
						Intent intent = new Intent(this,
								VideoShowActivity.class);
						intent.putExtra("uri", "file://" + file.getPath());
						startActivity(intent);
					} else {
						// 开始下载
						final FileDownloadTask task = fdt;
						task.setProgressListener(new DownloadListener() {
							@Override
							public void onProgress(long total, long progress) {
								if (total > 0) {
									final int percent = (int) (progress * 100 / total);// 百分比
									getHandler().post(new Runnable() {
										@Override
										public void run() {
											vh.video_play.setText(percent + "%");
										}
									});
								}
							}

							@Override
							public void onFinished(File file) {
								showMessage("视频已保存：" + task.getFilePath());
								Intent intent = new Intent(
										EMChatActivity.this,
										VideoShowActivity.class);
								intent.putExtra("uri", "file://"
										+ task.getFilePath());
								startActivity(intent);
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										vh.video_play.setText("");
										vh.video_play
												.setBackgroundResource(R.mipmap.video_play);
									}
								});
							}
						});
						task.start();
						vh.video_play.setText("0%");
						vh.video_play.setBackgroundResource(R.mipmap.video_loading);
					}
				} else {
					Intent intent = new Intent(this,
							VideoShowActivity.class);
					intent.putExtra("uri", "file://"
							+ videoBody.getLocalUrl());
					startActivity(intent);
				}
			} else if (msg.getType() == Type.FILE) {
				// The local path is passed only once the file is downloaded. The result (request
				// 2008) goes to onFileTransferResult to record the downloaded path.
				EMFileMessageBody fileBody = (EMFileMessageBody) msg.getBody();
				Intent intent = new Intent(this, FileDownloadActivity.class);
				if (fileBody.downloadStatus() == EMDownloadStatus.SUCCESSED) {
					intent.putExtra("local", fileBody.getLocalUrl());
				}
				if (fileBody.getRemoteUrl() != null) {
					intent.putExtra("remote", fileBody.getRemoteUrl());
				}
				intent.putExtra("message_id", msg.getMsgId());
				intent.putExtra("name", fileBody.getFileName());
				intent.putExtra("size",
						FileSizeFormatter.formatFileSize(fileBody));
				startActivityForResult(intent, 2008);
			}
		}
	}

	/**
	 * 内部发送消息，不做clear
	 * 
	 * @param msg
	 */
	protected void sendMessage2(EMMessage msg) {
		// Used for messages built by EMMessage factories (video, file). It applies the same chat
		// type, extras and callback as createMessage, but does not clear the input or attach
		// at_users.
		if (chatType == 1) {
			msg.setChatType(ChatType.GroupChat);
		} else if (chatType == 2) {
			msg.setChatType(ChatType.ChatRoom);
		} else {
			fillMessageExtras(msg);
		}
		msg.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
				clearUnreadBadge();
			}

			@Override
			public void onProgress(int arg0, String arg1) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				clearUnreadBadge();
			}
		});
		sendRawMessage(msg);
		setResult(RESULT_OK);
		clearUnreadBadge();
	}

	/**
	 * 表情选中事件
	 */
	@Override
	public void onExpressionClick(Expression2 emoji) {
		// Entries of type "emoji" and "del" are not sent as messages; every other expression sends
		// its id as a text message without clearing the draft.
		if (emoji != null && !"emoji".equals(emoji.getType())
				&& !"del".equals(emoji.getType())) {
			sendText(emoji.getId(), false);
		}
	}

	/**
	 * 刷新事件
	 */
	@Override
	public void onRefresh(RefreshState type) {
		// Pull-to-refresh loads up to 20 messages older than the first loaded one; with an empty
		// list the anchor is null. Fewer than 20 means history is exhausted and pulling is
		// disabled; for example, 7 returned also disables it. postMessage runs for every refresh
		// state.
		if (GSwipeRefreshLayout.isRefresh(type)) {
			try {
				String startMsgId = null;
				if (adapter.getItemCount() > 0) {
					startMsgId = ((EMMessage) adapter.getItem(0)).getMsgId();
				}
				List<EMMessage> messages;
				if (chatType == 0) {
					messages = conversation.loadMoreMsgFromDB(startMsgId, 20);
				} else {
					messages = conversation.loadMoreMsgFromDB(startMsgId, 20);
				}
				if (messages.size() > 0) {
					adapter.notifyDataSetChanged();
					adapter.refreshItem(messages.size() - 1);
					if (messages.size() != 20) {
						refreshLayout.setEnabled(false);
					}
				} else {
					refreshLayout.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		postMessage(refreshLayout);
	}

	/**
	 * 重发消息
	 * 
	 * @param msgId
	 */
	protected void resendMessage(String msgId) {
		// Only text and image messages are re-sent: text through sendTextMessage, images from
		// their local path when they have one; other types are ignored.
		EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgId);
		Type type = msg.getType();
		switch (type) {
		case TXT: // 文本消息
			sendTextMessage(((EMTextMessageBody) msg.getBody()).getMessage());
			break;
		case IMAGE: { // 图片消息
			String filePath = ((EMImageMessageBody) msg.getBody())
					.getLocalUrl();
			if (filePath != null) {
				sendImage(filePath);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 发送视频消息
	 * 
	 * @param videoPath
	 * @param thumbPath
	 * @param videoLength
	 * @param width
	 */
	protected void sendVideoMessage(String videoPath, String thumbPath,
			int videoLength, int width[]) {
		// The size array carries width at index 0 and height at index 1; both are stored as
		// attributes that forwardMessage reads back.
		EMMessage message = EMMessage.createVideoSendMessage(videoPath,
				thumbPath, videoLength, userId);
		message.setAttribute("width", width[0]);
		message.setAttribute("height", width[1]);
		lastContent = videoPath + ";" + thumbPath;
		sendMessage2(message);
	}

	/**
	 * 长按事件
	 */
	@Override
	public void onItemLongClick(final RecyclerView.ViewHolder holder,
			View view, final int position) {
		// Anchors the menu to the screen half the touch fell in. Example on 1080×1920: a touch at
		// (800, 400) is right-aligned with rightMargin 280 and top-aligned with topMargin 400.
		// Click listeners are replaced on each long press so they act on this message. Copy is
		// offered only for text, forward is hidden for voice, and delete removes the message from
		// the adapter's conversation.
		barMore.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int x = (int) messageList.getTouchDownPoint().x;
		int y = (int) messageList.getTouchDownPoint().y;
		int w = getScreenWidth();
		int h = getScreenHeight();
		if (x < w / 2) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.leftMargin = x;
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.rightMargin = w - x;
		}
		if (y < h / 2) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.topMargin = y;
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.bottomMargin = h - y;
		}

		barMoreItem.setLayoutParams(lp);
		final EMMessage msg = (EMMessage) adapter.getItem(position);
		if (msg.getType() == Type.TXT) {
			barMoreCopy.setVisibility(View.VISIBLE);
			barMoreCopy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard
							.setText(((EMTextMessageBody) msg.getBody())
									.getMessage());
					barMore.setVisibility(View.GONE);
				}
			});
		} else {
			barMoreCopy.setVisibility(View.GONE);
		}
		barMoreDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.getConversation().removeMessage(msg.getMsgId());
				adapter.refreshItem(position);
				barMore.setVisibility(View.GONE);
			}

		});
		if (msg.getType() == Type.VOICE) {
			barMoreForward.setVisibility(View.GONE);
		} else {
			barMoreForward.setVisibility(View.VISIBLE);
			barMoreForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					forwardMessage(msg);
				}
			});
		}

		// Withdraw is offered only for own messages sent within 2 * 60 * 1000 = 120000 ms. It
		// sends a CMD message whose body is JSON with action "msg_withdraw" and the message id.
		if (msg.direct() != Direct.RECEIVE) {
			if (System.currentTimeMillis() - msg.getMsgTime() <= (2 * 60 * 1000)) {
				barMoreWithdraw.setVisibility(View.VISIBLE);
				barMoreWithdraw.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EMMessage m = EMMessage
								.createSendMessage(Type.CMD);
						if (chatType == 1) {
							m.setChatType(ChatType.GroupChat);
						}
						JsonWrapper jw = new JsonWrapper();
						jw.put("action", "msg_withdraw");
						jw.put("msg_id", msg.getMsgId());
						EMCmdMessageBody eMCmdMessageBody = new EMCmdMessageBody(
								jw.toString());
						m.setTo(userId);
						m.addBody(eMCmdMessageBody);
						EMClient.getInstance().chatManager().sendMessage(m);
					}
				});
			} else {
				barMoreWithdraw.setVisibility(View.GONE);
			}
		} else {
			barMoreWithdraw.setVisibility(View.GONE);
		}
	}

	/**
	 * 内部详细白发送消息
	 * 
	 * @param msg
	 */
	protected void sendRawMessage(EMMessage msg) {
		// add message to conversation and send it
		EMClient.getInstance().chatManager().sendMessage(msg);
	}

	@Override
	public void onVideoCaptured(String path) {
		// Captured clips go through the same size check and thumbnail step as picked videos.
		sendVideo(path);
	}

	/**
	 * 发送文件
	 * 
	 * @param filePath
	 */
	protected void sendFile(String filePath) {
		// Builds the message with the EMMessage file factory, so it goes through sendMessage2
		// rather than createMessage.
		EMMessage msg = EMMessage.createFileSendMessage(filePath, userId);
		lastContent = filePath;
		sendMessage2(msg);
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 抓住返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed on both down and up, and onBackPressed runs only on up, so
			// one press acts once; other keys pass through.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * 录音动画
	 */
	private int[] res = { R.drawable.record_animate_01,
			R.drawable.record_animate_02, R.drawable.record_animate_03,
			R.drawable.record_animate_04, R.drawable.record_animate_05,
			R.drawable.record_animate_06, R.drawable.record_animate_07,
			R.drawable.record_animate_08, R.drawable.record_animate_09,
			R.drawable.record_animate_10, R.drawable.record_animate_11,
			R.drawable.record_animate_12, R.drawable.record_animate_13,
			R.drawable.record_animate_14 };
	/**
	 * Picks an animation frame from the recorder's msg.what, wrapped into range: 16 % 14 = 2 shows
	 * the third frame.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			micImage.setImageResource(res[msg.what % res.length]);
		}
	};

	/**
	 * 录音触摸事件
	 * 
	 */
	private class RecordTouchListener implements OnTouchListener {
		/**
		 * Holding the button records and releasing it sends; sliding above the button cancels the
		 * recording.
		 */
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			switch (event.getAction()) {
			// Recording starts only after permission is granted, and only if the captured event
			// still reports ACTION_DOWN. Start-up stops any playing voice, holds the wake lock for
			// 10 * 60 * 1000 = 600000 ms and shows the overlay. On any failure all of this is
			// undone and a retry message is shown.
			case MotionEvent.ACTION_DOWN:
				requestRecordAudio(new PermissionActivity.PermissionRequest() {

					@Override
					public void proceed() {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							try {
								v.setPressed(true);
								wakeLock.acquire(10 * 60 * 1000);// 暂定录音时间10分钟
								if (VoicePlayer.playing) {
									VoicePlayer.currentPlayer.stopPlaying();
								}
								recordingContainer.setVisibility(View.VISIBLE);
								recordingHint.setText("手指上滑，取消发送");
								recordingHint.setBackgroundColor(0);

								voiceRecorder.startRecording(null, userId,
										getApplicationContext());
							} catch (Exception e) {
								e.printStackTrace();
								v.setPressed(false);
								if (wakeLock.isHeld())
									wakeLock.release();
								if (voiceRecorder != null)
									voiceRecorder.discardRecording();
								recordingContainer.setVisibility(View.INVISIBLE);
								showMessage("录音失败，请重试");
								return;
							}

						}
					}
				});
				return true;
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger is above the button's top edge, so the hint
				// switches to "release to cancel".
				if (event.getY() < 0) {
					recordingHint.setText("松开手指，取消发送");
					recordingHint
							.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText("手指上滑，取消发送");
					recordingHint.setBackgroundColor(0);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Up or cancel hides the overlay and releases the wake lock first. Then the
				// recording is discarded when the finger is above the button, or stopped and sent
				// when its length is positive; any other length shows a message instead.
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();

				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					try {
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoice(voiceRecorder.getVoiceFilePath(), length);
						} else if (length == 401) {
							showMessage("无录音权限");
						} else {
							showMessage("录音时间太短");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage("发送失败，请检查网络链接");
					}
				}
				return true;
			// Any other action discards the recording and lets the event go unhandled.
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
		}
	}

	/**
	 * Binds the expression pager to the input, creates the recorder and installs the record, focus
	 * and text listeners. Focusing the input opens the panel and shows the keyboard.
	 */
	protected void initInputViews() {
		ivEmoticonsNormal.setVisibility(View.VISIBLE);
		ivEmoticonsChecked.setVisibility(View.INVISIBLE);
		expressionPager.setup(inputEditText, this);
		voiceRecorder = new VoiceRecorder(voiceHandler);
		btnPressToSpeak.setOnTouchListener(new RecordTouchListener());

		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setMoreBarVisibility(View.VISIBLE);
					SystemBarHelper.showKeyboard(getContext(), inputEditText);
					ivEmoticonsNormal.setVisibility(View.VISIBLE);
					ivEmoticonsChecked.setVisibility(View.INVISIBLE);
				} else {
					SystemBarHelper.hideKeyboard(getContext(), inputEditText);
				}
			}
		});

		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text swaps the "more" button for the send button. In group chats, text
				// ending with "@" drops focus and opens AtActivity under request 1006.
				if (!TextUtils.isEmpty(s)) {
					btnMore.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.INVISIBLE);
				}
				if (chatType == 1 && !TextUtils.isEmpty(s)
						&& s.toString().endsWith("@")) {
					inputEditText.clearFocus();
					Intent i = new Intent(getContext(), AtActivity.class);
					i.putExtra("id", userId);
					startActivityForResult(i, 1006);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Deleting a single space that ends a mention removes the whole mention. Example:
				// "hi @Li x" with {u7:"Li"} has the space at index 6 deleted; the scan finds '@'
				// at 3, name "Li" matches, u7 is dropped and the text becomes "hi x". The scan
				// stops at the nearest '@' and needs at least one name character.
				if (!atUsers.isEmpty() && count == 1 && after == 0
						&& s.toString().charAt(start) == ' ') {
					for (int i = start - 1; i >= 0; i--) {
						if (s.toString().charAt(i) == '@' && start > i + 1) {
							String name = s.toString().substring(i + 1,
									start);
							for (Iterator<Map.Entry<String, String>> iterator = atUsers
									.entrySet().iterator(); iterator
									.hasNext();) {
								Map.Entry<String, String> entry = iterator
										.next();
								if (name.equals(entry.getValue())) {
									atUsers.remove(entry.getKey());
									String a = s.toString().substring(0, i);
									if (start + 1 < s.toString().length()) {
										a += s.toString().substring(
												start + 1);
									}
									inputEditText.setText(a);
									break;
								}
							}
							break;
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//软键盘高度
		UserPreferences preferences = new UserPreferences("keyboard");
		// A keyboard height stored under "height" in the "keyboard" preferences sizes the panel;
		// the default -1 leaves the layout height unchanged.
		if (moreContainer.getLayoutParams() != null) {
			int localHeight = preferences.getPrefs().getInt("height", -1);
			if (localHeight > 0) {
				moreContainer.getLayoutParams().height = localHeight;
			}
		}
		
	}

	@Override
	protected void initViews() {
		// Input views come first because initData may already send a text that reads and clears
		// inputEditText.
		initInputViews();
		initData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_chat;
	}

	@Override
	protected String[] getIntentActions() {
		// These actions are the ones onBroadcastReceived branches on; adding a branch there also
		// needs its action here.
		return new String[] { BroadcastActions.getAction("recvNewEMMeg"),
				BroadcastActions.getAction("updateChatList"),
				BroadcastActions.getAction("psUpdate"),
				BroadcastActions.getAction("updateLastChatList"),
				BroadcastActions.getAction("updateGroupNameSuccess"),
				BroadcastActions.getAction("sureGroupApply"),
				BroadcastActions.getAction("quiteGroup") };
	}

	@Override
	protected void onStartupReady() {
		// Does nothing for chat rooms, which have no adapter.
		if (this.adapter != null) {
			this.adapter.cancelPending();
		}
	}

	/**
	 * 加载会话信息
	 */
	protected void loadConversation() {
		// Passing true creates the conversation if it does not exist yet. Opening the chat clears
		// notifications and marks messages read. If fewer than 20 messages are in memory but more
		// exist, 20 older ones are loaded; for example, with 1 in memory and 50 stored, 20 are
		// loaded before that one.
		if (userId != null && !"".equals(userId)) {
			if (chatType == 1) {
				conversation = EMClient.getInstance().chatManager()
						.getConversation(userId, EMConversationType.GroupChat,
								true);
			} else if (chatType == 2) {
				conversation = EMClient.getInstance().chatManager()
						.getConversation(userId, EMConversationType.ChatRoom,
								true);
			} else {
				conversation = EMClient.getInstance().chatManager()
						.getConversation(userId, EMConversationType.Chat, true);
			}

			if (conversation != null) {
				NotifyConfig.getInstance().getNotifier().resetNotifications();
				conversation.markAllMessagesAsRead();
				final List<EMMessage> msgs = conversation.getAllMessages();
				int msgCount = msgs != null ? msgs.size() : 0;
				if (msgCount < conversation.getAllMsgCount()
						&& msgCount < 20) {
					String msgId = null;
					if (msgs != null && msgs.size() > 0) {
						msgId = msgs.get(0).getMsgId();
					}
					if (chatType == 0) {
						conversation.loadMoreMsgFromDB(msgId, 20);
					} else {
						conversation.loadMoreMsgFromDB(msgId, 20);
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file path across recreation.
		outState.putString("cameraImagePath", cameraImagePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A path already set in this instance wins over the saved one.
		if (cameraImagePath == null) {
			cameraImagePath = savedInstanceState.getString("cameraImagePath");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				// 发送图片
				if (data != null) {
					// "uris" and "types" are parallel arrays; entries typed "video" go to
					// sendVideo and all others are treated as images.
					String paths[] = data.getStringArrayExtra("uris");
					String types[] = data.getStringArrayExtra("types");
					if (paths != null) {
						for (int i = 0; i < paths.length; i++) {
							if ("video".equals(types[i])) {
								sendVideo(paths[i]);
							} else {
								sendImageFromUri(paths[i]);
							}
						}
					}
				}
			} else if (requestCode == 1002) {
				// The camera wrote the photo to cameraImagePath through EXTRA_OUTPUT, so the
				// result intent carries no data to read.
				if (cameraImagePath != null) {
					sendImageFromUri(cameraImagePath);
				}
			} else if (requestCode == 1007) {
				// 选择文件
				String files[] = data.getStringArrayExtra("files");
				for (String s : files) {
					sendFile(s);
				}
			} else if (requestCode == 4) {
				// 发送位置
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				// A missing or empty address is rejected rather than sending bare coordinates.
				if (locationAddress != null && !locationAddress.equals("")) {
					sendLocation(latitude, longitude, locationAddress);
				} else {
					showMessage("无法获取位置信息");
				}
			} else if (requestCode == 1004) {
				onFileTransferResult(data);
			} else if (requestCode == 1006) {
				// 艾特
				String datas = data.getStringExtra("data");
				try {
					JSONObject o = new JSONObject(datas);
					// The user has already typed "@", so appending "nick " produces the "@nick "
					// form that createMessage and the delete handler match.
					inputEditText.append(o.getString("nick") + " ");
					inputEditText.requestFocus();
					atUsers.put(o.getString("userid"), o.getString("nick"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 2008) {
				onFileTransferResult(data);
			}
		}
	}

	/**
	 * 事件点击
	 */
	@Override
	public void onClick(View v) {
		// Handles the action-bar button, input mode switches, panel toggles, sending, media
		// pickers and menu dismissal.
		switch (v.getId()) {
		case R.id.actionBarRightRl:
			if (chatType == 1) {
				// 群聊详情
				Intent intent = new Intent(this, GroupInfoActivity.class);
				intent.putExtra("id", userId);
				startActivity(intent);
			} else {
				// 个人信息
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("userid", userId);
				startActivity(intent);
			}
			break;
		// Voice mode hides the text layout and panel and shows the hold-to-speak button; keyboard
		// mode reverses this and picks send or "more" from whether there is a draft.
		case R.id.btn_set_mode_voice:// 按住说话
			inputEditText.clearFocus();
			setMoreBarVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			btnSetModeKeyboard.setVisibility(View.VISIBLE);
			btnSend.setVisibility(View.INVISIBLE);
			btnMore.setVisibility(View.VISIBLE);
			btnPressToSpeak.setVisibility(View.VISIBLE);
			ivEmoticonsNormal.setVisibility(View.VISIBLE);
			ivEmoticonsChecked.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_set_mode_keyboard:// 键盘
			inputEditText.requestFocus();
			setMoreBarVisibility(View.VISIBLE);
			editLayout.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
			btnSetModeVoice.setVisibility(View.VISIBLE);
			btnPressToSpeak.setVisibility(View.GONE);
			if (TextUtils.isEmpty(inputEditText.getText())) {
				btnMore.setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.INVISIBLE);
			} else {
				btnMore.setVisibility(View.GONE);
				btnSend.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.et_sendmessage:
			ivEmoticonsNormal.setVisibility(View.VISIBLE);
			ivEmoticonsChecked.setVisibility(View.INVISIBLE);
			faceContainer.setVisibility(View.GONE);
			btnContainer.setVisibility(View.GONE);
			break;
		case R.id.iv_emoticons_normal:// 显示表情控件
			inputEditText.clearFocus();
			setMoreBarVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.VISIBLE);
			ivEmoticonsNormal.setVisibility(View.INVISIBLE);
			ivEmoticonsChecked.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_emoticons_checked:// 隐藏表情控件
			inputEditText.requestFocus();
			setMoreBarVisibility(View.VISIBLE);
			btnContainer.setVisibility(View.VISIBLE);
			ivEmoticonsNormal.setVisibility(View.VISIBLE);
			ivEmoticonsChecked.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_more:// 显示附加功能控件
			// When the button panel is already open without input focus, this acts as a toggle
			// back to keyboard mode by clicking that button programmatically.
			if (moreContainer.getVisibility() == View.VISIBLE
					&& btnContainer.getVisibility() == View.VISIBLE
					&& !inputEditText.isFocused()) {
				btnSetModeKeyboard.callOnClick();
			} else {
				inputEditText.clearFocus();
				setMoreBarVisibility(View.VISIBLE);
				btnContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_send:// 发送消息
			sendTextMessage(inputEditText.getText().toString());
			// Cleared only after sending, because createMessage reads the mentions while building
			// the message.
			atUsers.clear();
			break;
		case R.id.btn_picture:
			requestStorage(new PermissionActivity.PermissionRequest() {
				@Override
				public void proceed() {
					// 照片墙
					Intent intent = new Intent(EMChatActivity.this,
							MultiPicWallActivity.class);
					startActivityForResult(intent, 1001);
				}
			});
			break;
		case R.id.btn_take_picture:
			// Saves the target path before launching the camera. API 24 and later need a content
			// URI from FileProvider with read permission granted; older versions use a plain file
			// URI.
			requestCameraStorage(new PermissionActivity.PermissionRequest() {
				@Override
				public void proceed() {
					// 拍照
					String cachePath = StoragePaths.getPath("cache");
					File folder = new File(cachePath);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File file = new File(cachePath, System.currentTimeMillis()
							+ ".jpg");
					cameraImagePath = file.getPath();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri cacheUri;
					// 适配Android 7.0文件权限，通过FileProvider创建一个content类型的Uri
					if (Build.VERSION.SDK_INT >= 24) {
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						cacheUri = FileProvider
								.getUriForFile(getContext().getApplicationContext(),
										"com.dw.yzh.fileprovider", file);
					} else {
						cacheUri = Uri.fromFile(file);
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cacheUri);
					startActivityForResult(intent, 1002);
				}
			});
			break;
		case R.id.btn_file:
			requestStorage(new PermissionActivity.PermissionRequest() {
				@Override
				public void proceed() {
					// 文件选择
					Intent intent = new Intent(EMChatActivity.this,
							FilesActivity.class);
					startActivityForResult(intent, 1007);
				}
			});
			break;
		case R.id.btn_location: // 位置
			requestLocation(new PermissionActivity.PermissionRequest() {
				@Override
				public void proceed() {
					Intent i = new Intent(EMChatActivity.this,
							MapSendActivity.class);
					startActivityForResult(i, 4);
				}
			});
			break;
		case R.id.btn_video: // 小视屏
			requestCameraStorageAudio(new PermissionActivity.PermissionRequest() {
				@Override
				public void proceed() {
					// 拍小视频
					VideoCapture.open(getSupportFragmentManager(), EMChatActivity.this,
							EMChatActivity.this);
				}
			});
			break;
		case R.id.achat_new_msg_num:// 新消息提示
			clearUnreadBadge();
			break;
		case R.id.bar_more_l:
			barMore.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String newUserId = intent.getStringExtra("userId");
		// The same peer keeps this screen. A different peer finishes it and starts a fresh one, so
		// all per-chat state is rebuilt.
		if (userId.equals(newUserId)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen releases the wake lock, stops voice playback and discards any
		// recording in progress.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (VoicePlayer.playing && VoicePlayer.currentPlayer != null) {
			VoicePlayer.currentPlayer.stopPlaying();
		}
		try {
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Redraws on return so status or read changes made elsewhere are shown.
			adapter.requestRefresh();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 初始化聊天列表视图
	 */
	protected void initMessageList() {
		// Any touch-down on the list collapses the panel and keyboard, and returning false still
		// lets the list handle the touch.
		adapter = new MessageAdapterV7(this, messageList, userId, photoUrl);
		clearUnreadBadge();
		messageList.setAdapter(adapter);
		messageList.setOnInterceptTouchEventListener(new OnInterceptTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					inputEditText.clearFocus();
					setMoreBarVisibility(View.GONE);
					ivEmoticonsNormal.setVisibility(View.VISIBLE);
					ivEmoticonsChecked.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});
		// On each scroll-state change, if the last row is not visible while the badge shows, the
		// badge is hidden with empty text; updateUnreadBadge later counts from 0.
		messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager llm = (LinearLayoutManager) messageList
						.getLayoutManager();
				int position = llm.findLastVisibleItemPosition();
				if (position < adapter.getItemCount() - 1) {
					if (newMsgNumView.getVisibility() == View.VISIBLE) {
						newMsgNumView.setText("");
						newMsgNumView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Compared against the "username" extra of new-message broadcasts.
	 */
	public String getChatUserId() {
		return userId;
	}

	/**
	 * 按下了系统返回键事件
	 */
	@Override
	public boolean allowBackPressed() {
		// The first back press only closes an open panel and keeps the screen; with the panel
		// closed, the base class decides.
		if (moreContainer.getVisibility() == View.VISIBLE) {
			inputEditText.clearFocus();
			setMoreBarVisibility(View.GONE);
			if (faceContainer.getVisibility() == View.VISIBLE) {
				ivEmoticonsNormal.setVisibility(View.VISIBLE);
				ivEmoticonsChecked.setVisibility(View.INVISIBLE);
			}
			return false;
		} else {
			return super.allowBackPressed();
		}
	}
}
