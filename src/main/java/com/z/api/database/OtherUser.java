/*
 * Caches another user's profile as a database row keyed by the logged-in user's id plus the other
 * user's id, with the server's JSON kept whole in one data column. fetchUserInfo and
 * searchByMobile send requests through HttpTask and pass the parsed, saved result, or null, to an
 * OnUserLoadedListener. fromJson builds and saves a row from one user object. The getters parse
 * the stored JSON again on every call and return a fallback when a key is missing or the text does
 * not parse.
 */
package com.z.api.database;

import android.content.Intent;

import com.z.api.net.HttpTask;
import com.z.api.net.JsonResultListener;
import com.z.api.net.ResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class OtherUser extends BaseDbModel {

    /**
     * Filled at construction from User.getCurrentUserId, so each row belongs to whoever was logged
     * in then, or to "unknown" when nobody was.
     */
    @SerializedDbInfo(colName = "userid", dataType = "String", isKey = true)
    private String mUserId = User.getCurrentUserId();

    @SerializedDbInfo(colName = "other_userid", dataType = "String", isKey = true)
    private String mOtherUserId;

    /**
     * Local time at which fromJson built the row; it is separate from the time value inside the
     * data JSON.
     */
    @SerializedDbInfo(colName = "date", dataType = "long", isKey = false)
    private long mDate;

    @SerializedDbInfo(colName = "data", dataType = "String", isKey = false)
    private String mData;

    public interface OnUserLoadedListener {
        void onUserLoaded(OtherUser user);
    }

    /**
     * The whole object is kept as data, not only the known fields, so the getters can read any key
     * later. A missing userid key gives null instead of a row, and nothing is saved in that case.
     */
    public static OtherUser fromJson(JSONObject json) {
        OtherUser user = null;
        try {
            user = new OtherUser();
            user.setOtherUserId(json.getString("userid"));
            user.setData(json.toString());
            user.setDate(System.currentTimeMillis());
            user.save();
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * The listener gets the saved user on success, and null when the request fails or the reply
     * lacks a parsable userinfo object.
     */
    public static void fetchUserInfo(String userId, final OnUserLoadedListener listener) {
        JsonWrapper params = new JsonWrapper();
        params.put("userid", userId);
        HttpTask task = new HttpTask(ApiClient.getUrl("getUserInfo"));
        task.setParams(params);
        task.setListener(new ResultListener() {
            @Override
            public void onResult(String url, Intent intent, String result, boolean success) {
                OtherUser other = null;
                try {
                    if (success) {
                        JSONObject json = new JSONObject(result);
                        other = OtherUser.fromJson(json.getJSONObject("userinfo"));
                        assert other != null;
                        other.save();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onUserLoaded(other);
                }
            }
        });
        task.execute2();
    }

    public static void searchByMobile(String mobile, final OnUserLoadedListener listener) {
        JsonWrapper params = new JsonWrapper();
        params.put("mobile", mobile);
        HttpTask task = new HttpTask(ApiClient.getUrl("searchUsers"));
        task.setParams(params);
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject json, boolean success) {
                OtherUser other = null;
                try {
                    if (success) {
                        JSONArray array = json.getJSONArray("users");
                        // Only a single match counts: zero users and several users both give null
                        // to the listener.
                        if (array.length() == 1) {
                            json = array.getJSONObject(0);
                            other = OtherUser.fromJson(json);
                            assert other != null;
                            other.save();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onUserLoaded(other);
                }
            }
        });
        task.execute2();
    }

    public static OtherUser findByOtherUserId(String id) {
        // Passes only the other_userid column as the condition, not the owning userid.
        return findOne(OtherUser.class, "other_userid", (Object) id);
    }

    @Override
    public String tableName() {
        return "OtherUser";
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setOtherUserId(String otherUserId) {
        mOtherUserId = otherUserId;
    }

    public String getOtherUserId() {
        return mOtherUserId;
    }

    public void setData(String data) {
        mData = data;
    }

    /**
     * Falls back to the full photo when photo_s is empty or absent, or when the data does not
     * parse.
     */
    public String getSmallPhoto() {
        String photo;
        try {
            JSONObject json = new JSONObject(mData);
            photo = json.getString("photo_s");
            if ("".equals(photo)) {
                photo = getPhoto();
            }
        } catch (Exception e) {
            e.printStackTrace();
            photo = getPhoto();
        }
        return photo;
    }

    public String getPhoto() {
        String photo;
        try {
            JSONObject json = new JSONObject(mData);
            photo = json.getString("photo");
        } catch (Exception e) {
            e.printStackTrace();
            // Default image reference used when there is no photo key or the data does not parse.
            photo = "res:/2130903223";
        }
        return photo;
    }

    /**
     * Same lookup as getPhoto, but it yields null instead of a default, so callers can tell that
     * no photo is stored.
     */
    public String getRawPhoto() {
        String photo;
        try {
            JSONObject json = new JSONObject(mData);
            photo = json.getString("photo");
        } catch (Exception e) {
            e.printStackTrace();
            photo = null;
        }
        return photo;
    }

    public String getNick() {
        String nick;
        try {
            JSONObject json = new JSONObject(mData);
            nick = json.getString("nick");
        } catch (Exception e) {
            e.printStackTrace();
            nick = "";
        }
        return nick;
    }

    /**
     * A non-empty remark wins over the nick; a missing remark reads as "" and falls through to
     * getNick.
     */
    public String getDisplayName() {
        if ("".equals(getRemark())) {
            return getNick();
        } else {
            return getRemark();
        }
    }

    public String getHospitalName() {
        String hospitalName;
        try {
            JSONObject json = new JSONObject(mData);
            hospitalName = json.getString("hospital_name");
        } catch (JSONException e) {
            e.printStackTrace();
            hospitalName = "";
        }
        return hospitalName;
    }

    public String getRemark() {
        String remark;
        try {
            JSONObject json = new JSONObject(mData);
            remark = json.getString("remark");
        } catch (JSONException e) {
            e.printStackTrace();
            remark = "";
        }
        return remark;
    }

    public String getMobile() {
        String mobile;
        try {
            JSONObject json = new JSONObject(mData);
            mobile = json.getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
            mobile = "";
        }
        return mobile;
    }

    public String getHospitalAndDepartment() {
        String hospitalAndDept;
        try {
            JSONObject json = new JSONObject(mData);
            // Both keys must exist. For hospital "A" and department "B" the result is "A B"; if
            // either key is missing, the whole result is "".
            hospitalAndDept = json.getString("hospital_name") + " " +
                    json.getString("department");
        } catch (JSONException e) {
            e.printStackTrace();
            hospitalAndDept = "";
        }
        return hospitalAndDept;
    }

    /**
     * A missing or non-boolean is_auth reads as false.
     */
    public boolean isAuth() {
        boolean isAuth;
        try {
            JSONObject json = new JSONObject(mData);
            isAuth = json.getBoolean("is_auth");
        } catch (JSONException e) {
            e.printStackTrace();
            isAuth = false;
        }
        return isAuth;
    }

    /**
     * Reads time from the stored JSON and gives 0 when it is absent; this value is not mDate.
     */
    public long getTime() {
        long time;
        try {
            JSONObject json = new JSONObject(mData);
            time = json.getLong("time");
        } catch (JSONException e) {
            e.printStackTrace();
            time = 0;
        }
        return time;
    }
}
