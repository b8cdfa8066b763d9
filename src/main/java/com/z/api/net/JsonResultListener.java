/*
 * Adapts ResultListener to JSON: it parses the reply as an object, calls onJsonResult, and always
 * finishes with onEnd.
 */
package com.z.api.net;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResultListener implements ResultListener
{
    public void onEnd()
    {
    }

    @Override
    public void onResult(String url, Intent intent, String result, boolean ok)
    {
        try
        {
            JSONObject oc = new JSONObject(result);

            // Exceptions from onJsonResult are caught here, so they never trigger the second, null
            // call below.
            try
            {
                onJsonResult(oc, ok);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Reached only when parsing fails, for example on a body that is not a JSON object;
            // the subclass then gets null and false.
            try
            {
                onJsonResult(null, false);
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
        finally
        {
            onEnd();
        }
    }

    public abstract void onJsonResult(JSONObject oc, boolean ok) throws JSONException;
}
