package com.dw.yzh.t_01_msg.chat.notify.config;

import android.content.Context;

import com.dw.yzh.MainApp;
import com.dw.yzh.t_01_msg.chat.notification.DefaultNotifyPolicy;
import com.dw.yzh.t_01_msg.chat.notification.NotificationHelper;
import com.dw.yzh.t_01_msg.chat.notification.NotifyPolicy;

/**
 * Process-wide notification config: the notifier that posts new-message notifications and the
 * policy (user settings) it asks. Built on first use with the application context.
 */
public class NotifyConfig {

	private static NotifyConfig instance;

	private NotificationHelper notifier;
	private NotifyPolicy policy;

	private NotifyConfig(Context context) {
		// The policy initialises NotifySettings, which the notifier's checks read.
		policy = new DefaultNotifyPolicy(context);
		notifier = new NotificationHelper().init(context);
	}

	public synchronized static NotifyConfig getInstance() {
		if (instance == null) {
			instance = new NotifyConfig(MainApp.getAppContext());
		}
		return instance;
	}

	public NotificationHelper getNotifier() {
		return notifier;
	}

	public NotifyPolicy getPolicy() {
		return policy;
	}
}
