/*
 * Builds a Toast whose view is the inflated toast_top layout holding the given text. It is
 * returned unshown and with default gravity, so the caller must call show().
 */
package com.z.api.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.yzh.R;

public class TopToastMaker {
    public static Toast makeTopToast(Context context, String text, int duration){
        View view = LayoutInflater.from(context).inflate(R.layout.toast_top,null);
        ((TextView)view.findViewById(R.id.tt_text)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
