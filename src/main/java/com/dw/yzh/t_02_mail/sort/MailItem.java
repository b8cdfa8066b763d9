/*
 * Wraps either a Friends record or a MailData entry behind the SortItem contract, and each
 * accessor branches on the runtime type of data. Friends rows supply the id, a "name(hospital)"
 * title, the small photo and the display name used for letter sorting. MailData rows supply the
 * title, a res-scheme icon URI, the layout type, the count and the section-head flag. The team
 * helpers re-parse MailData.json with org.json on every call and fall back to null, false or an
 * empty string when data is not MailData or parsing fails.
 */
package com.dw.yzh.t_02_mail.sort;

import android.net.Uri;

import com.z.api.database.Friends;

import org.json.JSONObject;

public class MailItem extends SortItem {
    public MailItem(Object data) {
        super(data);
    }

    public MailItem(Object data, int state) {
        super(data, state);
    }

    /**
     * Returns the raw JSON value for field, such as a number or a string; a missing key or bad
     * json is caught and yields null.
     */
    public Object getJsonField(String field) {
        if (data instanceof MailData) {
            try {
                JSONObject json = new JSONObject(((MailData) data).json);
                return json.get(field);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getId() {
        if (data instanceof Friends) {
            return ((Friends) data).getFriendUserId();
        } else {
            // MailData does not override toString, so its id is Object's identity-based string and
            // differs for each instance.
            return data.toString();
        }
    }

    @Override
    public String getTitle() {
        if (data instanceof Friends) {
            return ((Friends) data).getDisplayName() + "(" + ((Friends) data).getHospitalName() + ")";
        } else if (data instanceof MailData) {
            return ((MailData) data).title;
        } else {
            return "";
        }
    }

    @Override
    public String getPhoto() {
        if (data instanceof Friends) {
            return ((Friends) data).getPhotoSmall();
        } else if (data instanceof MailData) {
            // The resource id becomes the path of a res-scheme URI for the drawee view; an id of 0
            // gives null.
            return ((MailData) data).photoResId == 0 ? null : (new Uri.Builder()).scheme("res")
                    .path(String.valueOf(((MailData) data).photoResId)).build().toString();
        } else {
            return "";
        }
    }

    @Override
    public String getType() {
        return data instanceof MailData ? ((MailData) data).type : null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public int getCount() {
        return data instanceof MailData ? ((MailData) data).count : 0;
    }

    @Override
    public boolean isSectionHead() {
        return data instanceof MailData ? ((MailData) data).sectionHead : super.isSectionHead();
    }

    @Override
    public String getSortSource() {
        // Only Friends have a sort source; any other data gives an empty string, which
        // updateLetter files under "#".
        return data instanceof Friends ? ((Friends) data).getDisplayName() : "";
    }

    /**
     * A missing "is_auth" key or unparsable json gives false.
     */
    public boolean isAuth() {
        if (data instanceof MailData) {
            try {
                JSONObject json = new JSONObject(((MailData) data).json);
                return json.getBoolean("is_auth");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * A state other than "done" gives "审核中"; "done" gives "已通过" or "未通过" from is_pass. For
     * example, {"state":"done","is_pass":false} gives "未通过", and bad json gives "".
     */
    public String getReviewState() {
        if (data instanceof MailData) {
            try {
                JSONObject json = new JSONObject(((MailData) data).json);
                String reviewState = json.getString("state");
                if (!"done".equals(reviewState)) {
                    return "审核中";
                } else {
                    return json.getBoolean("is_pass") ? "已通过" : "未通过";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getTeamId() {
        if (data instanceof MailData) {
            try {
                JSONObject json = new JSONObject(((MailData) data).json);
                return json.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getJson() {
        return data instanceof MailData ? ((MailData) data).json : null;
    }
}
