/*
 * A two-button message dialog from a fixed layout: content text plus confirm and cancel buttons,
 * each changed through small setters that look up the child view by id. initViews sizes the window
 * to 85% of the screen width. It gives each button a close-only listener unless one is already
 * attached, so listeners set before the first show() survive, while listeners set later replace
 * the default.
 */
package com.z.api.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.app.api.AppBase;

public class MessageDialog extends BaseDialog
{
    public MessageDialog(Context context)
    {
        super(context);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_alert_6_0;
    }

    public void setOkTextColor(int color)
    {
        TextView tv = (TextView) findViewById(R.id.da6_ok);
        tv.setTextColor(color);
    }

    public void setOkClickListener(View.OnClickListener listener)
    {
        findViewById(R.id.da6_ok).setOnClickListener(listener);
    }

    public void setOkText(CharSequence text)
    {
        TextView tv = (TextView) findViewById(R.id.da6_ok);
        tv.setText(text);
    }

    public void setContentText(String text)
    {
        TextView tv = (TextView) findViewById(R.id.da6_content);
        tv.setText(text);
    }

    @Override
    protected void initViews()
    {
        // For a screen 1080 pixels wide this gives (int)(0.85 * 1080) = 918 pixels.
        setDialogWidth((int)(0.85f * AppBase.getScreenWidth()));
        // This test is what keeps a caller's listener. Subclasses that call super.initViews() and
        // then set their own listener overwrite the default instead.
        if(!findViewById(R.id.da6_ok).hasOnClickListeners())
            findViewById(R.id.da6_ok).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancel();
                }
            });

        if(!findViewById(R.id.da6_cancel).hasOnClickListeners())
            findViewById(R.id.da6_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancel();
                }
            });
    }

    /**
     * Takes a View visibility constant; UpdateDialog passes View.GONE so that only the confirm
     * button is left.
     */
    public void setCancelVisibility(int visibility)
    {
        findViewById(R.id.da6_cancel).setVisibility(visibility);
    }

    public void setCancelClickListener(View.OnClickListener listener)
    {
        findViewById(R.id.da6_cancel).setOnClickListener(listener);
    }

    public void setCancelText(CharSequence text)
    {
        TextView tv = (TextView) findViewById(R.id.da6_cancel);
        tv.setText(text);
    }

    public TextView getContentTextView()
    {
        TextView tv = (TextView) findViewById(R.id.da6_content);
        return tv;
    }
}
