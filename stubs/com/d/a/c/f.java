// Stand-in for the Qiniu upload SDK's UpCompletionHandler (obfuscated as com.d.a.c.f):
// a(key, info, response) = complete, called on the main thread when an upload ends.
package com.d.a.c;

import org.json.JSONObject;

public interface f {
    void a(String key, com.d.a.b.j info, JSONObject response);
}
