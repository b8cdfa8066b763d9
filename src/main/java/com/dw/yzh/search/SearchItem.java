/*
 * Plain data holder for one row of the search list; its fields are public and read directly by the
 * activities.
 */
package com.dw.yzh.search;

public class SearchItem
{
	public String logo;
	public String title;
	public String subtitle;
	/**
	 * Stays 0 unless setLayoutId is called; HospitalSearchActivity sets it only for its "其他" row.
	 */
	public int layoutId = 0;
	/**
	 * Stays -1 unless the four-argument constructor sets it.
	 */
	public int type = -1;
	/**
	 * Payload read back in onResultClick: a PoiItem in LocationSearchActivity and the raw
	 * JSONObject in TeamSearchActivity.
	 */
	public Object data;
	public String tag;
	
	public SearchItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public SearchItem(int type, String logo, String title, String subtitle) {
		this.logo = logo;
		this.title = title;
		this.subtitle = subtitle;
		this.type = type;
	}

	public SearchItem(String logo, String title, String subtitle) {
		this.logo = logo;
		this.title = title;
		this.subtitle = subtitle;
	}
	
	public SearchItem(String title) {
		this.title = title;
	}

	public void setLayoutId(int id) {
		this.layoutId = id;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
}
