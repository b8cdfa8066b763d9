/*
 * Builds a QQ share request from the static ShareInfo fields and sends it through the Tencent SDK,
 * creating a new Tencent instance on the application context for each call.
 */
package com.dw.yzh.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqShare {

    private static Tencent createTencent(Context context) {
        return Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }

    public static void shareToQq(Context context, IUiListener listener) {
        Tencent tencent = createTencent(context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", ShareInfo.title);
        params.putString("summary", ShareInfo.summary);
        params.putString("targetUrl", ShareInfo.targetUrl);
        params.putString("imageUrl", ShareInfo.imageUrl);
        params.putString("appName", ShareInfo.appName);
        // The cast requires the caller's context to be an Activity; any other Context type throws
        // ClassCastException here.
        tencent.shareToQQ((Activity) context, params, listener);
    }

}
