/*
 * Receives a request's URL, an Intent of extras including resultCode, the raw body and a success
 * flag.
 */
package com.z.api.net;

import android.content.Intent;

public interface ResultListener
{
    void onResult(String url, Intent intent, String result, boolean ok);
}
