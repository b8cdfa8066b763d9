/*
 * Answers each notification question by reading one switch from the NotifySettings singleton,
 * which the constructor initialises with the given context, so the queries depend on construction
 * having run first. getProcessName looks through the running processes for the entry whose pid is
 * this process and returns that entry's name.
 */
package com.dw.yzh.t_01_msg.chat.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dw.yzh.t_01_msg.chat.notify.settings.NotifySettings;

import java.util.Iterator;
import java.util.List;

public class DefaultNotifyPolicy extends NotifyPolicy {
	
	/**
	 * Held for getProcessName and handed to NotifySettings.init in the constructor.
	 */
	protected Context context = null;
	public DefaultNotifyPolicy(Context context){
		this.context = context;
		NotifySettings.init(this.context);
	}
	
	@Override
	public boolean isNotifyEnabled(){
		return NotifySettings.getInstance().isMsgRemindEnabled();
	}
	
	@Override
	public boolean isSoundEnabled(){
		return NotifySettings.getInstance().isVoiceRemindEnabled();
	}
	
	@Override
	public boolean isVibrateEnabled(){
		return NotifySettings.getInstance().isVibrateRemindEnabled();
	}
	
	@Override
	public boolean isForegroundNotifyEnabled(){
		return NotifySettings.getInstance().isPushEnabled();
	}
	
	/**
	 * The whitelist answer is the stranger-enabled setting, which NotificationHelper ORs with the
	 * ResourceMappings alias check.
	 */
	@Override
	public boolean isUserWhitelisted(){
		return NotifySettings.getInstance().isStrangerEnabled();
	}
	
	@Override
    public boolean isDoNotDisturb() {
        return NotifySettings.getInstance().isInNoDisturbTime();
    }
	@Override
	public String getProcessName(){
		Context context = this.context;
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);

		// 获得系统里正在运行的所有进程  
		List<ActivityManager.RunningAppProcessInfo> processInfoList =  am.getRunningAppProcesses();
		
		PackageManager pm = context.getPackageManager();   
		Iterator<ActivityManager.RunningAppProcessInfo> cur = processInfoList.iterator();  
		while(cur.hasNext()){  
			try{
				ActivityManager.RunningAppProcessInfo pi = (ActivityManager.RunningAppProcessInfo)cur.next();
				// Only the entry for the current pid is used; an exception on any entry, such as
				// its process name not resolving as a package, moves on to the next entry.
				if(pi.pid != android.os.Process.myPid())  continue;
				
				ApplicationInfo ai = pm.getApplicationInfo(pi.processName, PackageManager.GET_META_DATA);
				pm.getApplicationLabel(ai);
				return pi.processName;
				 
			}catch(Exception e){
			}
			
		}  
		// Reached when no entry has the current pid or each matching entry threw.
		return null;
	 } 

}
