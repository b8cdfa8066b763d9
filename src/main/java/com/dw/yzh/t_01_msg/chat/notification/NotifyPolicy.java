/*
 * Declares the switches a notifier consults. Subclasses supply the abstract ones, while silent
 * mode, light, preview and compact mode have fixed defaults here. isDailyLimitReached keeps a
 * timestamp for each user in the "limit" preferences.
 */
package com.dw.yzh.t_01_msg.chat.notification;

import com.dw.yzh.t_01_msg.chat.ResourceMappings;
import com.z.api.storage.UserPreferences;

import java.util.Date;

public abstract class NotifyPolicy {
	public abstract boolean isNotifyEnabled();
	public boolean isSilentMode(){return false;}
	public abstract boolean isSoundEnabled();
	public abstract boolean isDoNotDisturb();
	public abstract boolean isVibrateEnabled();
	public abstract boolean isForegroundNotifyEnabled();

	/**
	 * Users without a ResourceMappings flag are never limited. For a flagged user, the first call
	 * stores the current time and returns false. Later calls return true until the current year,
	 * month or day-of-month is greater than the stored one; that call returns false and stores the
	 * current time again. Each check is therefore a read and a write.
	 */
	public boolean isDailyLimitReached(String userName){
		boolean result = false;
		if(ResourceMappings.hasFlag(userName)){
			UserPreferences limitPrefs = new UserPreferences("limit");
			long limitTime = limitPrefs.getPrefs().getLong(userName, -1);
			if(limitTime != -1){
				Date currentDate = new Date(System.currentTimeMillis());
				Date recordedDate = new Date(limitTime);
				if(currentDate.getYear() > recordedDate.getYear() || currentDate.getMonth() > recordedDate.getMonth() || currentDate.getDate() > recordedDate.getDate()){
					result = false;
					limitPrefs.edit().putLong(userName, currentDate.getTime()).apply();
				}else{
					result = true;
				}
			}else{
				result = false;
				limitPrefs.edit().putLong(userName, System.currentTimeMillis()).apply();
			}
		}
		return result;
	}
	public abstract boolean isUserWhitelisted();
	
	public boolean isLightEnabled(){return true;}
	public boolean isShowPreview(){return true;}
	public boolean isCompactMode(){return false;}

	public abstract String getProcessName();
}
