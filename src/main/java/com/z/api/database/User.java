/*
 * Stores the logged-in user's account as a database row with the server's profile JSON in one data
 * column, and tracks which user is current for the whole process. The current user is kept in
 * sCurrentUser and, by id, in shared preferences. getCurrentUser loads it lazily, save makes a
 * record current when none is set or the ids match, and logout clears both. refreshCurrentUser and
 * uploadCurrentUserInfo exchange the profile with the server through HttpTask. Most getters parse
 * mData on every call and return a fallback when a key is missing or the JSON does not parse.
 */
package com.z.api.database;

import android.content.Context;
import android.content.Intent;

import com.app.api.AppBase;
import com.z.api.net.FinishListener;
import com.z.api.net.HttpTask;
import com.z.api.net.ResultListener;
import com.z.api.util.ApiClient;
import com.z.api.util.BroadcastActions;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class User extends BaseDbModel {

    private static final String TABLE_NAME = "User";

    /**
     * Cached current user; it is null until getCurrentUser finds a stored id, and null again after
     * logout.
     */
    private static User sCurrentUser = null;

    @SerializedDbInfo(colName = "userid", dataType = "String", isKey = true)
    private String mUserId;

    /**
     * logout sets this to an empty string and saves it that way.
     */
    @SerializedDbInfo(colName = "token", dataType = "String", isKey = false)
    private String mToken;
    
    @SerializedDbInfo(colName = "date", dataType = "long", isKey = false)
    private long mDate;

    @SerializedDbInfo(colName = "data", dataType = "String", isKey = false)
    private String mData;

    /**
     * When there is no current user this does nothing and never calls the listener. Otherwise the
     * listener is called after the reply is handled, whether the update succeeded or not.
     */
    public static void refreshCurrentUser(final FinishListener listener) {
        final User currentUser = getCurrentUser();
        if (currentUser != null) {
            HttpTask task = new HttpTask(ApiClient.getUrl("getUserInfo"));
            task.setListener(new ResultListener() {
                @Override
                public void onResult(String url, Intent intent, String result, boolean success) {
                    try {
                        // The reply is parsed whatever the success flag says. A failed or
                        // malformed answer ends in the catch and leaves the stored data unchanged.
                        JSONObject json = new JSONObject(result);
                        JSONObject userinfo = json.getJSONObject("userinfo");
                        // The top-level host flag is copied into the profile so that isHost can
                        // read it from the stored data.
                        if (json.has("host")) {
                            userinfo.put("host", json.getBoolean("host"));
                        }
                        // Only while the same login is current: a user who logged out, or
                        // logged in again, meanwhile is not brought back by a late answer.
                        if (User.sCurrentUser == currentUser) {
                            currentUser.setData(userinfo.toString());
                            currentUser.save();
                            // Saving comes first, so receivers of the userInfoUpdate broadcast
                            // read the new data.
                            Intent intent1 = new Intent(BroadcastActions.getAction("userInfoUpdate"));
                            AppBase.getAppContext().sendBroadcast(intent1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
            task.execute2();
        }
    }

    public static User findByUserId(String id) {
        return findOne(User.class, "userid", (Object) id);
    }

    public static void saveUserId(String userId) {
        // apply writes the preference in the background.
        AppBase.getAppContext().getSharedPreferences("currentUser", Context.MODE_PRIVATE)
                .edit().putString("userId", userId).apply();
    }

    public static void refreshCurrentUserSilently() {
        refreshCurrentUser((FinishListener) null);
    }

    /**
     * Sends the stored profile JSON as the request body with no listener, so the result is not
     * observed.
     */
    public static void uploadCurrentUserInfo() {
        User user = getCurrentUser();
        if (user != null) {
            HttpTask task = new HttpTask(ApiClient.getUrl("updateUserInfo"));
            task.setBody(user.getData());
            task.execute2();
        }
    }

    public static User getCurrentUser() {
        // An id with no matching row leaves the cache null, so the lookup is tried again on the
        // next call.
        if (sCurrentUser == null) {
            sCurrentUser = findByUserId(AppBase.getAppContext()
                    .getSharedPreferences("currentUser", Context.MODE_PRIVATE)
                    .getString("userId", ""));
        }
        return sCurrentUser;
    }

    public static String getCurrentUserId() {
        User am = getCurrentUser();
        if (am == null) {
            // OtherUser uses this value as part of its row key, so its rows made while nobody is
            // logged in share the key "unknown".
            return "unknown";
        } else {
            return am.getUserId();
        }
    }

    public String getEmPassword() {
        String password;
        try {
            JSONObject json = new JSONObject(mData);
            password = json.getString("empassword");
        } catch (Exception e) {
            e.printStackTrace();
            password = "";
        }
        return password;
    }

    public String getSex() {
        String sex = "";
        try {
            JSONObject json = new JSONObject(mData);
            sex = json.getString("sex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sex;
    }

    public String getJob() {
        String job;
        try {
            JSONObject json = new JSONObject(mData);
            job = json.getString("job");
        } catch (JSONException e) {
            e.printStackTrace();
            job = "";
        }
        return job;
    }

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

    public boolean isProfessor() {
        boolean professor;
        try {
            JSONObject json = new JSONObject(mData);
            professor = json.getBoolean("is_professor");
        } catch (JSONException e) {
            e.printStackTrace();
            professor = false;
        }
        return professor;
    }

    /**
     * refreshCurrentUser copies host into the data; without that key this returns false.
     */
    public boolean isHost() {
        boolean host;
        try {
            JSONObject json = new JSONObject(mData);
            host = json.getBoolean("host");
        } catch (JSONException e) {
            e.printStackTrace();
            host = false;
        }
        return host;
    }

    public boolean isFriend() {
        boolean friend;
        try {
            JSONObject json = new JSONObject(mData);
            friend = json.getBoolean("friend");
        } catch (JSONException e) {
            e.printStackTrace();
            friend = false;
        }
        return friend;
    }

    public String getHospitalAndDepartment() {
        String hospitalAndDept;
        try {
            JSONObject json = new JSONObject(mData);
            // For hospital "A" and department "B" this gives "A B"; a missing key makes the whole
            // result "".
            hospitalAndDept = json.getString("hospital_name") + " " +
                    json.getString("department");
        } catch (JSONException e) {
            e.printStackTrace();
            hospitalAndDept = "";
        }
        return hospitalAndDept;
    }

    public String getAuthTitle() {
        String authTitle;
        try {
            JSONObject json = new JSONObject(mData);
            authTitle = json.getString("auth_title");
        } catch (JSONException e) {
            e.printStackTrace();
            authTitle = "";
        }
        return authTitle;
    }

    public String getAuthType() {
        String type;
        try {
            JSONObject json = new JSONObject(mData);
            type = json.getString("auth_type");
            // A value is derived only when auth_type is empty and the user is authenticated;
            // otherwise the stored value, possibly "", is returned as it is.
            if ("".equals(type)) {
                if (isAuth()) {
                    String[] types;
                    // The job is read from the current user, while the auth title below comes from
                    // this object. The job picks one of five four-entry lists, and the last list
                    // repeats a single fixed text.
                    if ("医生".equals(getCurrentUser().getJob())) {
                        types = new String[] {"主任医师", "副主任医师", "主治医师", "住院医师"};
                    } else if ("护士".equals(getCurrentUser().getJob())) {
                        types = new String[] {"主任护师", "副主任护师", "主管护师", "护师"};
                    } else if ("药师".equals(getCurrentUser().getJob())) {
                        types = new String[] {"主任药师", "副主任药师", "主管药师", "药师"};
                    } else if ("医技师".equals(getCurrentUser().getJob())) {
                        types = new String[] {"主任技师", "副主任技师", "主管技师", "技师"};
                    } else {
                        types = new String[] {"未定级（含研究生在读）", "未定级（含研究生在读）",
                                "未定级（含研究生在读）", "未定级（含研究生在读）"};
                    }
                    // The auth title picks the index within the list. For example, a 副高级职称 title
                    // with a job of 护士 yields index 1 of the second list, 副主任护师. An unrecognised
                    // title gives the same fixed text as the last list, whatever the job.
                    if ("正高级职称".equals(getAuthTitle())) {
                        type = types[0];
                    } else if ("副高级职称".equals(getAuthTitle())) {
                        type = types[1];
                    } else if ("中级职称".equals(getAuthTitle())) {
                        type = types[2];
                    } else if ("初级职称".equals(getAuthTitle())) {
                        type = types[3];
                    } else {
                        type = "未定级（含研究生在读）";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            type = "";
        }
        return type;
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

    public String getAuthJob() {
        String authJob;
        try {
            JSONObject json = new JSONObject(mData);
            authJob = json.getString("auth_job");
        } catch (JSONException e) {
            e.printStackTrace();
            authJob = "";
        }
        return authJob;
    }

    public String getEmail() {
        String email;
        try {
            JSONObject json = new JSONObject(mData);
            email = json.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
            email = "";
        }
        return email;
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

    public String getDepartment() {
        String dept;
        try {
            JSONObject json = new JSONObject(mData);
            dept = json.getString("department");
        } catch (JSONException e) {
            e.printStackTrace();
            dept = "";
        }
        return dept;
    }

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Rewrites mData with one field added or replaced but does not save. If mData does not parse,
     * nothing changes.
     */
    public void putField(String name, Object value) {
        try {
            JSONObject json = new JSONObject(mData);
            json.put(name, value);
            setData(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUserId() {
        // A record that has only data takes its id from the userid key the first time the id is
        // asked for, then keeps it in mUserId.
        if (mUserId == null && mData != null) {
            try {
                mUserId = new JSONObject(mData).getString("userid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mUserId;
    }

    /**
     * Order matters here. save can make this record current again and store its id, so the stored
     * id and the cache are cleared only afterwards.
     */
    public void logout() {
        setToken("");
        save();
        saveUserId("");
        sCurrentUser = null;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }

    /**
     * Falls back to getPhoto when photo_s is empty, absent or unreadable.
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

    @Override
    public boolean save() {
        // Saving a record for another id leaves the current user unchanged. mUserId must be set
        // while a current user exists, because it is compared with equals.
        if (sCurrentUser == null || mUserId.equals(sCurrentUser.mUserId)) {
            sCurrentUser = this;
            saveUserId(mUserId);
        }
        return super.save();
    }

    public String getPhoto() {
        String photo;
        try {
            JSONObject json = new JSONObject(mData);
            photo = json.getString("photo");
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike OtherUser.getPhoto, a failure here gives an empty string rather than a
            // default image.
            photo = "";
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

    public String getMobile() {
        String mobile;
        try {
            JSONObject json = new JSONObject(mData);
            mobile = json.getString("mobile");
        } catch (Exception e) {
            e.printStackTrace();
            mobile = "";
        }
        return mobile;
    }

    public String getDisplayName() {
        // A non-empty remark is shown in place of the nick.
        if ("".equals(getRemark())) {
            return getNick();
        } else {
            return getRemark();
        }
    }

    public String getEmid() {
        String emid;
        try {
            JSONObject json = new JSONObject(mData);
            emid = json.getString("emid");
        } catch (Exception e) {
            e.printStackTrace();
            emid = "";
        }
        return emid;
    }
}
