/*
 * Turns incoming chat messages into one status-bar notification, a launcher badge count and an
 * alert sound or vibration. notifyMessage is the entry point: it filters on visibility and the
 * per-user daily limit, then asks the NotifyConfig policy whether to post and plays the alert.
 * postNotificationWithUser finds a display name from the cached user, a user fetch or a group-info
 * HTTP call, and then calls showNotification, posting through MainApp.messageHandler when the name
 * arrives in a callback. showNotification reads and updates the shared unreadCount and senders,
 * and uses them to choose the text and tap target. init must run before any message so that
 * context, the managers and texts are set.
 */
package com.dw.yzh.t_01_msg.chat.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;

import com.dw.yzh.MainActivity;
import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.dw.yzh.t_01_msg.ChatUtils;
import com.dw.yzh.t_01_msg.chat.EMACChatActivity;
import com.dw.yzh.t_01_msg.chat.EMChatActivity;
import com.dw.yzh.t_01_msg.chat.EMSystemChatActivity;
import com.dw.yzh.t_01_msg.chat.ResourceMappings;
import com.dw.yzh.t_01_msg.chat.notify.config.NotifyConfig;
import com.dw.yzh.t_05_web.TWebViewActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.z.api.net.JsonResultListener;
import com.z.api.net.HttpTask;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;
import com.z.api.database.Expression2;
import com.z.api.database.OtherUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NotificationHelper {

	/**
	 * The two arrays are indexed in parallel: 0 text, 1 picture, 2 voice, 3 location, 4 video, 5
	 * file, 6 the summary template, where %1 is the sender count and %2 the message count.
	 */
	protected static final String[] DEFAULT_NOTIFY_TEXTS = new String[] { "sent a message", "sent a picture", "sent a voice", "sent location message",
			"sent a video", "sent a file", "%1 contacts sent %2 messages" };
	protected static final String[] CHINESE_NOTIFY_TEXTS = new String[] { "发来一条消息","发来一张图片","发来一段语音","发来位置信息","发来一个视频","发来一个文件","%1个联系人发来%2条消息" };

	/**
	 * NOTIFY_ID is both the id of the persistent notification and the PendingIntent request code.
	 * TEMP_NOTIFY_ID is a separate id for foreground posts, so that cancelling one of those leaves
	 * the persistent notification alone.
	 */
	protected static int NOTIFY_ID = 0x155;
	protected static int TEMP_NOTIFY_ID = NOTIFY_ID + 24;

	protected Context context;
	protected String packageName;
	protected String[] texts;
	protected long lastNotifyTime;
	protected AudioManager audioManager;
	protected Vibrator vibrator;
	/**
	 * Created lazily in playAlert and then reused; the delayed stop thread also reads it.
	 */
	Ringtone ringtone = null;
	protected NotificationManager notificationManager = null;
	/**
	 * Each key is "chatType_from", so the same id seen in a single chat and in a group counts as
	 * two senders. The size of this set decides between the single-sender and summary layouts.
	 */
	protected HashSet<String> senders = new HashSet();
	/**
	 * Grows only for unread messages posted while in the background; setUnreadCount and
	 * clearUnreadState overwrite it.
	 */
	protected int unreadCount = 0;

	private int pendingCount = 0;
	/**
	 * Clamps the count into 0..99, so 150 becomes 99 and -3 becomes 0. It then sends the badge
	 * through one of three vendor paths chosen by Build.MANUFACTURER; any other manufacturer gets
	 * no badge update.
	 */
	public static void updateBadge(Notification notification, Context context, int num) {
		int count = 0;
		if (num > 0)
			count = Math.max(0, Math.min(num, 99));
		// The first two branches need an exact case-insensitive match, while the third accepts the
		// vendor word anywhere in the lowercased manufacturer string.
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			setMiuiBadge(notification, context, count);
		} else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
			sendSonyBadge(context, count);
		} else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
			sendSamsungBadge(context, count);
		}
	}

	/**
	 Sony.
	 */
	private static void sendSonyBadge(Context context, int badgeCount) {
		// With a null launcher name nothing is broadcast. A count of 0 sends the show flag as
		// false, which hides the badge.
		String launcherClassName = getLauncherActivityName(context);
		if (launcherClassName == null)
			return;
		boolean isShowBadge = badgeCount != 0;
		Intent localIntent = new Intent();
		localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShowBadge);
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
		context.sendBroadcast(localIntent);
	}

	/**
	 * Builds and posts the notification for one message. It updates the unread counters, picks the
	 * activity that a tap opens, fills in the title, text and ticker, and pushes the same count to
	 * the badge. Any exception in these steps is printed and nothing is posted.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(String nickName, EMMessage message, boolean isForeground, boolean isUnread) {
		try {
			String applicationLabel = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
			Notification.Builder builder;
			// Everything same as old, just for Android O added channel.
			if (Build.VERSION.SDK_INT >= 26) {
				// Create the NotificationChannel, but only on API 26+
					String channelId = "c_acme_app";
					CharSequence channelName = "Acme app Channel";
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

					// Runs on every call on API 26+. Creating a channel with an id that already
					// exists does not add a second channel.
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.createNotificationChannel(notificationChannel);

					builder = new Notification.Builder(context, channelId)
							.setSmallIcon(R.mipmap.y_logo)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true);
			} else {
				builder = new Notification.Builder(context)
										.setSmallIcon(R.mipmap.y_logo)
										.setWhen(System.currentTimeMillis())
                                		.setAutoCancel(true);
			}

			// Foreground messages are shown with the existing count and never add to it.
			if (isUnread && !isForeground) {
				unreadCount++;
				senders.add(message.getChatType() + "_" + message.getFrom());
			}

			Intent intent;
			int senderCount = senders.size();
			// With two or more distinct senders a tap opens MainActivity on its MsgFragment tab.
			// Otherwise the activity is picked by the single-chat user names "1" and "2", then by
			// the literal sender id, and falls back to EMChatActivity.
			if (senderCount > 1) {
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("fragment", "MsgFragment");
			} else {
				if (message.getChatType() == EMMessage.ChatType.Chat && "1".equals(message.getUserName())) {
					intent = new Intent(context, EMACChatActivity.class);
				} else if (message.getChatType() == EMMessage.ChatType.Chat && "2".equals(message.getUserName())) {
					intent = new Intent(context, EMSystemChatActivity.class);
				} else if ("81588".equals(message.getFrom())) {
					intent = new Intent(context, TWebViewActivity.class);
					intent.putExtra("title", "新执业");
					intent.putExtra("url", "https://gate.app.example/doctor/app/main/#/tab1");
				} else {
					intent = new Intent(context, EMChatActivity.class);
				}
				intent.putExtra("chatType", EMChatActivity.chatTypeToCode(message.getChatType()));
				// Group chats are addressed by conversation id; every other chat type uses the
				// user name.
				intent.putExtra("userId", message.getChatType() == EMMessage.ChatType.GroupChat ? message.conversationId() : message.getUserName());
				intent.putExtra("nickName", nickName);
			}
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Because the request code is fixed and FLAG_UPDATE_CURRENT is set, each new post
			// replaces the extras of the previous pending intent instead of adding another.
			PendingIntent pIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			String notifyText;
			// Exactly one sender shows that message's own text; otherwise the summary template is
			// filled in. For example, 3 senders and 7 unread give "3 contacts sent 7 messages",
			// titled with the app label.
			if (senderCount == 1) {
				// A text body shows its message; any other body type shows the generic text.
				notifyText = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : texts[0];
				// With 4 unread messages from one sender the title becomes "name(4条消息)".
				if (unreadCount > 1) nickName = nickName + "(" + unreadCount + "条消息)";
			} else {
				notifyText = texts[6];
				notifyText = notifyText.replaceFirst("%1", Integer.toString(senderCount));
				notifyText = notifyText.replaceFirst("%2", Integer.toString(unreadCount));
				nickName = applicationLabel;
			}

			// In the single-sender path the intent extra still holds the nickname without the
			// count suffix. Message types outside the four cases add nothing after the space.
			String ticker = intent.getStringExtra("nickName") + " ";
			switch (message.getType()) {
			case TXT:
				ticker += texts[0];
				break;
			case IMAGE:
				ticker += texts[1];
				break;
			case VOICE:
				ticker += texts[2];

				break;
			case LOCATION:
				ticker += texts[3];
				break;
			}

			builder.setContentTitle(nickName);
			builder.setTicker(ticker);
			notifyText = Expression2.expandIntrText(notifyText);
			builder.setContentText(notifyText);
			builder.setContentIntent(pIntent);
			// The notification number and the badge both show unreadCount; the badge is
			// additionally clamped to 0..99.
			builder.setNumber(unreadCount);

			Notification notification = builder.build();
			updateBadge(notification, context, unreadCount);
			
			// In the foreground the notification is posted on the temporary id and cancelled right
			// away, so the post still happens but no entry stays in the bar and NOTIFY_ID is not
			// touched.
			if (isForeground) {
				notificationManager.notify(TEMP_NOTIFY_ID, notification);
				notificationManager.cancel(TEMP_NOTIFY_ID);
			} else {
				notificationManager.notify(NOTIFY_ID, notification);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean canNotify(String userName){
		// Both the policy's foreground-notify switch and the per-user allowance must hold. This
		// gates only the posted notification; playAlert runs its own checks.
		return NotifyConfig.getInstance().getPolicy().isForegroundNotifyEnabled() && isNotifyAllowed(userName);
	}

	/**
	 Gets the LauncherActivity class name.
	 */
	private static String getLauncherActivityName(Context context) {

		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setPackage(context.getPackageName());
		intent.addCategory("android.intent.category.LAUNCHER");

		// Resolves the MAIN/LAUNCHER activity of this package, first among default-only matches
		// and then among any match.
		ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null) info = pm.resolveActivity(intent, 0);
		return info.activityInfo.name;

	}

	/**
	 Updates MIUI badge.
	 */
	private static void setMiuiBadge(Notification notification, Context context, int num) {
		try {
			// Reads a vendor-specific extraNotification field by reflection and sets the message
			// count on it. On builds without that field or method the exception leads to the
			// broadcast fallback below.
			Field field = notification.getClass().getDeclaredField("extraNotification");

			Object extraNotification = field.get(notification);

			Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);

			method.invoke(extraNotification, num);
		} catch (Exception e) {
			e.printStackTrace();
			Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");

			String launcherClassName = getLauncherActivityName(context);
			localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + launcherClassName);

			// The ternary yields an Object, so 0 becomes "" and 5 becomes "5".
			localIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(num == 0 ? "" : num));

			context.sendBroadcast(localIntent);
		}
	}

	/**
	 Samsung
	 */
	private static void sendSamsungBadge(Context context, int count) {
		String launcherClassName = getLauncherActivityName(context);
		if (launcherClassName == null)
			return;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 Notifying is allowed if the policy whitelists users, or the user is accepted by the resource mappings.
	 * @param userName
	 * @return false if disallowed.
	 */
	private boolean isNotifyAllowed(String userName){
		// Under DefaultNotifyPolicy the whitelist flag is the stranger-enabled setting.
		return NotifyConfig.getInstance().getPolicy().isUserWhitelisted() || ResourceMappings.hasAlias(userName);
	}

	/**
	 * The texts array is Chinese when the default locale's language is "zh" and English otherwise.
	 * Returns this so the call can be chained.
	 */
	public NotificationHelper init(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		packageName = this.context.getApplicationInfo().packageName;
		if(Locale.getDefault().getLanguage().equals("zh")){
			this.texts = CHINESE_NOTIFY_TEXTS;
		}else{
			this.texts = DEFAULT_NOTIFY_TEXTS;
		}
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
		return this;
	}

	/**
	 * Clears the counters first, so the next background message starts again at a count of 1. Only
	 * the persistent id is cancelled.
	 */
	public void resetNotifications() {
		clearUnreadState();
		cancelNotification();
	}
	
	/**
	 * Sets the unread message count.
	 * @param unread the unread message count
	 */
	public void setUnreadCount(int unread) {
		// Sets the value that the next background showNotification increments and displays;
		// senders is left as it is.
		this.unreadCount = unread;
	}

	public static interface NotifyListener {
	}

	public void addListener(NotifyListener listener) {
	}

    /**
     * handles the message
     * @param message
     */
    public synchronized void notifyMessage(EMMessage message) {

    	// messages flagged to be ignored are not notified
		if (message.getBooleanAttribute("em_ignore_notification", false))
			return;
		// Visibility and the daily limit gate both the posted notification and the alert.
		// isDailyLimitReached writes a timestamp as it checks, so it runs only once per message.
		boolean isVisible = ChatUtils.isVisibleToCurrentUser(message);
		boolean isOverLimit = NotifyConfig.getInstance().getPolicy().isDailyLimitReached(message.getUserName());
        if(isVisible && !isOverLimit) {
            if(canNotify(message.getFrom())){
                // The foreground flag decides whether the unread count grows and which
                // notification id is used.
                if (!EasyUtils.isAppRunningForeground(context)) {//后台前台状态
                    EMLog.d("notify", "app is running in background");
                    postNotification(message, false);
                } else {
                    postNotification(message, true);
                }
            }
            playAlert(message);
        }
    }

	/**
	 * Posts the specified  message to the notification bar.
	 * @param message
	 * @param isForeground
	 */
	protected void postNotification(EMMessage message, boolean isForeground) {
		// Every message posted this way counts as unread.
		postNotificationWithUser(message, isForeground, true);
	}

    /**
     * Post messages to the notification bar.
     * @param message The message shown in the notification.
     * @param isForeground Tells whether the app is running in the foreground.
     * @param isUnread If true and the app is in the background, increase the unread message count by 1 and update the unread message senders.
     */
    protected void postNotificationWithUser(final EMMessage message, final boolean isForeground, final boolean isUnread) {
		
		// Only Chat and GroupChat messages lead to a notification; other chat types post nothing.
		if(message.getChatType() == EMMessage.ChatType.Chat){
			// A cached user is shown at once on the calling thread. Otherwise the fetched name, or
			// the message's "name" attribute, is posted through MainApp.messageHandler.
			OtherUser user = OtherUser.findByOtherUserId(message.getUserName());
			if(user==null){
				OtherUser.fetchUserInfo(message.getUserName(), new OtherUser.OnUserLoadedListener(){
	                @Override
	                public void onUserLoaded(final OtherUser user) {
	                    if(user!=null){
	                        MainApp.messageHandler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                showNotification(user.getDisplayName(), message, isForeground, isUnread);
	                            }
	                        });
	                    }else{
	                        try{
	                            // If reading the attribute throws, no notification is shown for
	                            // this message.
	                            final String uName = message.getStringAttribute("name");
	                            MainApp.messageHandler.post(new Runnable() {
	                                @Override
	                                public void run() {
	                                    showNotification(uName, message, isForeground, isUnread);
	                                }
	                            });
	                            
	                        }catch (Exception e){
	                            e.printStackTrace();
	                        }
	                        
	                    }

	                }
	            });
			}else{
				showNotification(user.getDisplayName(), message, isForeground, isUnread);
			}
		}else if(message.getChatType() == EMMessage.ChatType.GroupChat){
			// Asks the server endpoint getGroupInfoSimple about the group and uses group.name from
			// the reply as the title. An unsuccessful reply shows nothing.
			JsonWrapper wrapper = new JsonWrapper();
			wrapper.put("group", message.conversationId());
			HttpTask httpTask = new HttpTask(ApiClient.getUrl("getGroupInfoSimple"));
			httpTask.setParams(wrapper);
			httpTask.setListener(new JsonResultListener(){
	             @Override
	             public void onJsonResult(JSONObject response, boolean success) throws JSONException {
	                 if(success){
	                     final String groupName = response.getJSONObject("group").getString("name");
	                     MainApp.messageHandler.post(new Runnable() {
	                         @Override
	                         public void run() {
	                             showNotification(groupName, message, isForeground, isUnread);
	                         }
	                     });
	                 }
	             }
	         });
			httpTask.execute2();
		}
	}

	// clear the unread-state of the notification bar
	void clearUnreadState() {
        // Used by resetNotifications before it cancels the notification.
        unreadCount = 0;
        senders.clear();
	}

	/**
	 play chat alert sound for the message,
	 it does not invoke if the alert is in the do-not-disturb time,
	 or the user is not allowed.
     * @param message
	 */
	public void playAlert(EMMessage message){

		// The same ignore flag as notifyMessage, checked again here because playAlert is public
		// and can be called directly.
		if (message != null && message.getBooleanAttribute("em_ignore_notification", false))
			return;
		// The checks run in order: notifications enabled, not in do-not-disturb, user allowed,
		// notices enabled for this conversation, and then the one-second throttle.
		NotifyPolicy policy = NotifyConfig.getInstance().getPolicy();
		if(!policy.isNotifyEnabled())
            return;
		if(policy.isDoNotDisturb())
			return;

		assert message != null;
		if(!isNotifyAllowed(message.getUserName()))
			return;

		if(!ChatUtils.isNoticeEnabledFor(message.getChatType(), message.getTo()))
			return;
		
		// lastNotifyTime changes only when a call passes this check. With messages 900 ms apart,
		// the first plays, the second is skipped because 900 < 1000, and the third plays because
		// it is 1800 ms after the first.
		long now = System.currentTimeMillis();
		//avoid to play the sound too frequently.
		if(now - lastNotifyTime < 1000) {
		    // received new messages within 1 second, skip play sound and vibrate
			return;
		}
		try{
			// The stamp is taken before the silent-mode check, so a call in silent mode still
			// restarts the one-second window.
			lastNotifyTime = System.currentTimeMillis();
			//in silence mode, do nothing
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				EMLog.e("notify", "in slient mode now");
			}else{
				if(policy.isVibrateEnabled()){
					// The pattern waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms;
					// -1 plays it once without repeating.
					long[] pattern = new long[] { 0, 180, 80, 120 };
					vibrator.vibrate(pattern, -1); //-1不重复，非-1重复
				}
				if(policy.isSoundEnabled()){
					// If the default sound cannot be loaded the field stays null and the next
					// alert tries again; vibration has already run by then.
					if(ringtone == null){
						Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						ringtone = RingtoneManager.getRingtone(context, notificationSound);
						if(ringtone == null){
							EMLog.d("notify", "cant find ringtone at:" + notificationSound.getPath());
							return;
						}
					}
					// A ringtone that is still playing is not restarted.
					if(!ringtone.isPlaying()){
						String vendor = Build.MANUFACTURER;
						
						ringtone.play();
						// on samsung devices, stop the ringtone after 3s
						// if it is still playing
						if(vendor != null && vendor.toLowerCase().contains("samsung")){
							// A background thread waits 3 s and then stops the shared ringtone if
							// it is still playing.
							new Thread(){
								public void run() {
									try {
										Thread.sleep(3000);
										if (ringtone.isPlaying()) {
											ringtone.stop();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();

						}
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * cancel the notification bar notification
	 */
	void cancelNotification() {
		// Null until init has run, in which case there is nothing to cancel.
		if (notificationManager != null) {
			 notificationManager.cancel(NOTIFY_ID);
		}
	}
}
