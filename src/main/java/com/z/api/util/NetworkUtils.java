/*
 * Describes the active connection as its type name and subtype name joined by a space, or an empty
 * string when no network is active.
 */
package com.z.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.api.AppBase;

@SuppressWarnings("deprecation")
public class NetworkUtils {
	public static String getNetworkType(){
		ConnectivityManager cm = (ConnectivityManager) AppBase.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null) {
			return "";
		}
		return network.getTypeName() + " " + network.getSubtypeName();
	}
}
