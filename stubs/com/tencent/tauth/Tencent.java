// Stand-in for QQ Connect's Tencent (com.tencent.tauth.Tencent). There is no QQ app here, so
// shareToQQ sends nothing and reports so: the listener's onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
