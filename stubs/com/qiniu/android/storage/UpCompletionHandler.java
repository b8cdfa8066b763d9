// Stand-in for the Qiniu upload SDK's UpCompletionHandler: complete(key, info, response) is called
// on the main thread when an upload ends.
package com.qiniu.android.storage;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response);
}
