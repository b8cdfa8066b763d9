/*
 * A dialog sized to the full screen that loads a given URL into a BaseWebView with a transparent
 * background and hands that view a JsBridge listener.
 */
package com.z.api.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dw.yzh.R;
import com.app.api.AppBase;
import com.z.api.view.BaseWebView;
import com.z.api.view.JsBridge;

public class WebDialog extends Dialog
{
    private String url;
    public WebDialog(Context context, int theme, String url)
    {
        super(context, theme);
        this.url = url;
    }

    public WebDialog(Context context, String url)
    {
        this(context, R.style.style_dialog, url);
    }

    private JsBridge jsListener;
    /**
     * Must be set before the first show(), because onCreate passes the listener to the web view
     * only once.
     */
    public void setJsListener(JsBridge listener)
    {
        jsListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_web);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wl.width = AppBase.getScreenWidth();
        wl.height = AppBase.getScreenHeight();
        window.setAttributes(wl);

        BaseWebView web = (BaseWebView) findViewById(R.id.dw_web);
        web.loadUrl(url);
        // 0 is a fully transparent colour, so whatever lies behind the web view shows through.
        web.setBackgroundColor(0);
        web.setJsListener(jsListener);
    }
}
