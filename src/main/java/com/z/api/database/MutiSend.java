/*
 * Stores one group-send record per row, keyed by id and owner user id. Each row holds the
 * recipient ids as one comma-joined string, plus the recipient names, content, type and creation
 * time. listAll returns rows newest first by creation date.
 */
package com.z.api.database;

import java.util.List;

/**
 * 群发消息
 * 
 */
public class MutiSend extends BaseDbModel {
	@SerializedDbInfo(colName = "id", dataType = "String", isKey = true)
	private String mId;
	@SerializedDbInfo(colName = "date_create", dataType = "long", isKey = false)
	private long mDate;
	@SerializedDbInfo(colName = "ids", dataType = "String", isKey = false)
	private String mIds;
	@SerializedDbInfo(colName = "names", dataType = "String", isKey = false)
	private String mNames;
	@SerializedDbInfo(colName = "content", dataType = "String", isKey = false)
	private String mContent;
	@SerializedDbInfo(colName = "type", dataType = "int", isKey = false)
	private int mType;
	@SerializedDbInfo(colName = "userid", dataType = "String", isKey = true)
	private String mUserId = User.getCurrentUserId();

	public static List<MutiSend> listAll() {
		return BaseDbModel.findAllOrdered(MutiSend.class, "date_create", "desc");
	}

	public void setType(int type) {
		mType = type;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public void setNames(String names) {
		mNames = names;
	}

	public void setIds(String[] ids) {
		// Joins the ids with commas and drops the final comma: {"a","b"} gives "a,b", and an empty
		// array gives "".
		String str = "";

		for (String id : ids) {
			str += id + ",";
		}

		if (str.length() > 0) {
			str = str.substring(0, str.length() - 1);
		}

		mIds = str;
	}

	public long getDate() {
		return mDate;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getNames() {
		return mNames;
	}

	public void setId(String id) {
		mId = id;
	}

	public String[] getIds() {
		// Reverses setIds by splitting on commas. A stored "" gives a one-element array holding
		// "", and ids that contain commas split apart.
		return mIds.split(",");
	}

	public String getContent() {
		return mContent;
	}

	public int getType() {
		return mType;
	}

	@Override
	public String tableName() {
		return "MutiSend";
	}
}
