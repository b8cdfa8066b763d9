/*
 * Wraps an org.json object; JSON errors are printed and swallowed, not thrown, so a missing key
 * reads as null. The string constructor keeps an empty object when parsing fails.
 */
package com.z.api.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
	private JSONObject json;

	public JsonWrapper() {
		json = new JSONObject();
	}

	public JsonWrapper(String time_line) {
		json = new JSONObject();
		try {
			json = new JSONObject(time_line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object get(String name) {
		if (json != null) {
			try {
				return json.get(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public JSONObject getJson() {
		return json;
	}

	/**
	 * Arrays are turned into a JSONArray through a Gson round trip; other values go straight to
	 * put, where a null value removes the key.
	 */
	public void put(String name, Object obj) {
		if (obj != null && obj.getClass().isArray()) {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			try {
				JSONArray jsonArray = new JSONArray(gson.toJson(obj));
				json.put(name, jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				json.put(name, obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public String toString() {
		return json.toString();
	}
}
