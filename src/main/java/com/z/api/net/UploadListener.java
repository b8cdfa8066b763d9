/*
 * Callbacks for a Qiniu upload: progress per file, each finished file with its response, then the
 * batch outcome with all responses.
 */
package com.z.api.net;

import org.json.JSONArray;
import org.json.JSONObject;

public interface UploadListener
{
    void onUploadProgress(String key, double percent, int index, int total);
    void onItemUploaded(String key, com.qiniu.android.http.ResponseInfo ii, JSONObject response, int index, int total);
    void onAllUploaded(boolean ok, JSONArray responses);
}
