/*
 * Opens named SharedPreferences files, either per user (prefixed with the current user id) or
 * shared across users. Each opened name is recorded in one of two registry files, so clearAll can
 * later wipe every file of that kind. The per-user registry's name is fixed when the class is
 * first loaded.
 */
package com.z.api.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.api.AppBase;
import com.z.api.database.User;

import java.util.Map;

public class UserPreferences {
	private static SharedPreferences userPrefs = AppBase.getInstance().getSharedPreferences(userKey("user_sp"),
			Context.MODE_PRIVATE);
	private static SharedPreferences comPrefs = AppBase.getInstance().getSharedPreferences("com_sp",
			Context.MODE_PRIVATE);

	private SharedPreferences prefs;
	private boolean shared;

	public UserPreferences(String name) {
		open(name, false);
	}

	public UserPreferences(String name, boolean shared) {
		open(name, shared);
	}

	private static String userKey(String key) {
		User user = User.getCurrentUser();

		if (user != null) {
			// For user id "42" and key "chat" the result is "42_chat"; with no current user, the
			// fixed prefix is used instead.
			return user.getUserId() + "_" + key;
		} else {
			return "nobady_" + key;
		}
	}

	private void open(String name, boolean shared) {
		this.shared = shared;
		prefs = AppBase.getInstance().getSharedPreferences(shared ? name : userKey(name), Context.MODE_PRIVATE);

		if (shared) {
			// The registry key is the file name just opened, with the open time as its value;
			// clearAll relies on these keys.
			comPrefs.edit().putLong(name, System.currentTimeMillis()).apply();
		} else {
			userPrefs.edit().putLong(userKey(name), System.currentTimeMillis()).apply();
		}
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public SharedPreferences.Editor edit() {
		return prefs.edit();
	}

	public static void clearAll(boolean shared) {
		Map<String, ?> map = shared ? comPrefs.getAll() : userPrefs.getAll();

		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// Each registry key names a preferences file to empty; the registry itself is emptied
			// last.
			AppBase.getInstance().getSharedPreferences(entry.getKey(), Context.MODE_PRIVATE).edit().clear().apply();
		}

		if (shared) {
			comPrefs.edit().clear().apply();
		} else {
			userPrefs.edit().clear().apply();
		}
	}
}
