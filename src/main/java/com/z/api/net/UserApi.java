/*
 * Static entry points for the session. authenticate calls the auth endpoint and, on success,
 * refreshes the current user, logs in the chat client and caches the activity types in
 * preferences. On failure it may log the user out. getApiKey supplies the value that HttpGetTask
 * and FileDownloadTask send as their key header.
 */
package com.z.api.net;

import com.dw.yzh.t_01_msg.ChatUtils;
import com.z.api.util.ApiClient;
import com.z.api.util.AppUtils;
import com.z.api.database.User;
import com.z.api.storage.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi
{
    private static String apiKey = "";
    private static String cachedKey ="";

    public static String echo(String message)
    {
        return message;
    }

    public static void authenticate()
    {
        HttpTask task = new HttpTask(ApiClient.getUrl("auth"));
        task.setListener(new JsonResultListener()
        {
            @Override
            public void onJsonResult(JSONObject oc, boolean ok)
            {
                if (ok)
                {
                    User.refreshCurrentUserSilently();

                    ChatUtils.loginChatClient();

                    fetchActivityTypes();
                }
                else
                {
                    // oc is null when the reply did not parse as JSON, so only a parsed reply
                    // judged not ok logs out a signed-in user.
                    if (User.getCurrentUser() != null && oc != null)
                    {
                        AppUtils.logout();
                    }
                }
            }
        });
        task.execute2();
    }

    public static String getApiKey()
    {
        return cachedKey;
    }

    private static void fetchActivityTypes()
    {
        HttpTask task = new HttpTask(ApiClient.getUrl("getAcTypes"));
        task.setListener(new JsonResultListener() {
            @Override
            public void onJsonResult(JSONObject oc, boolean ok) throws JSONException
            {
                if(ok)
                {
                    // A missing list throws JSONException, which JsonResultListener catches and
                    // prints, leaving the stored types unchanged.
                    JSONArray ja = oc.getJSONArray("list");
                    UserPreferences up = new UserPreferences("activity");
                    up.edit().putString("types", ja.toString()).apply();
                }
            }
        });
        task.execute2();
    }
}
