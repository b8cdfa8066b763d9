/*
 * Provides one process-wide object answering chat notification questions from the "setting"
 * preferences store. init must run before getInstance, which throws otherwise. Each getter opens a
 * new UserPreferences and reads one flag, which defaults to true when never stored.
 * isInNoDisturbTime compares the current minute of the day with a stored start and end, including
 * windows that wrap past midnight.
 */
package com.dw.yzh.t_01_msg.chat.notify.settings;

import android.content.Context;

import com.dw.yzh.MainApp;
import com.z.api.storage.UserPreferences;

import java.util.Date;

public class NotifySettings {

	private static NotifySettings instance;
	/**
	 * Taken from MainApp when the class loads, then replaced by the context given to init.
	 */
	private static Context appContext = MainApp.getAppContext();


	private String notificationKey = "shared_key_setting_notification";
	private String soundKey = "shared_key_setting_sound";
	private String vibrateKey = "shared_key_setting_vibrate";
	private String speakerKey = "shared_key_setting_speaker";
	private String disabledGroupsKey = "shared_key__setting_disabled_groups";
	private String disabledIdsKey = "shared_key_setting_disabled_ids";
	private String chatroomOwnerLeaveKey = "shared_key_setting_chatroom_owner_leave";

	private NotifySettings(Context context) {
		appContext = context;
	}

	public static NotifySettings getInstance() {
		if (instance == null) {
			throw new RuntimeException("please init first!");
		}
		
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls keep the
	 * first context.
	 */
	public synchronized static void init(Context context) {
		if (instance == null) {
			instance = new NotifySettings(context);
		}
	}

	private static UserPreferences getPrefs() {
		return new UserPreferences("setting");
	}


	public boolean isMsgRemindEnabled()
	{
		return getPrefs().getPrefs().getBoolean("isMsgRemind",true);
	}

	public boolean isVoiceRemindEnabled()
	{
		return getPrefs().getPrefs().getBoolean("isVoiceRemind",true);
	}

	public boolean isVibrateRemindEnabled()
	{
		return getPrefs().getPrefs().getBoolean("isVibrateRemind",true);

	}

	public boolean isPushEnabled()
	{
		return getPrefs().getPrefs().getBoolean("isPushEnabled",true);
	}

	public boolean isStrangerEnabled()
	{
		return getPrefs().getPrefs().getBoolean("isStrangerEnabled",true);
	}


	/**
	 * 免打扰
	 * @return  isInNoDisturbTime
     */
	public boolean isInNoDisturbTime()
	{
		boolean isInNoDisturbTime	= false;
		// If nothing is stored, do-not-disturb is on from 22:00 to 08:00.
		boolean isNoDisturb			= getPrefs().getPrefs().getBoolean("isNoDisturb",true);
		if (isNoDisturb)
		{
			Date date	= new Date(System.currentTimeMillis());
			int noDisturbStartHour	= getPrefs().getPrefs().getInt("noDisturbStartHour", 22);
			int noDisturbStartMinute= getPrefs().getPrefs().getInt("noDisturbStartMinute", 0);
			int noDisturbEndHour	= getPrefs().getPrefs().getInt("noDisturbEndHour", 8);
			int noDisturbEndMinute	= getPrefs().getPrefs().getInt("noDisturbEndMinute", 0);
			// Times are minutes since midnight, so 22:00 is 1320 and 08:00 is 480.
			int startTime			= noDisturbStartHour*60 + noDisturbStartMinute;
			int endTime				= noDisturbEndHour*60 + noDisturbEndMinute;
			// Date.getHours and getMinutes read the device's local time.
			int nowTime				= date.getHours()*60 + date.getMinutes();
			// Both ends are inclusive. For the wrapping window 1320 to 480, 23:30 (1410) is
			// inside. 12:00 (720) is outside, because it lies between the end and the start.
			if ((startTime <= endTime && nowTime >= startTime && nowTime <= endTime)
					|| (startTime > endTime && !(nowTime < startTime && nowTime > endTime)))
			{
				isInNoDisturbTime	= true;
			}
		}
		return isInNoDisturbTime;
	}
}
