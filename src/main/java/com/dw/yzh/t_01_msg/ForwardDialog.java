/*
 * A confirmation dialog for forwarding a message, showing the sender's photo and nick plus either
 * text with emoticons or a picture preview. setContentText and showPictureContent switch the same
 * two areas in opposite ways, so whichever is called last decides what the dialog shows.
 */
package com.dw.yzh.t_01_msg;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.z.api.database.Expression2;
import com.z.api.dialog.MessageDialog;
import com.z.api.view.BaseDraweeView;

public class ForwardDialog extends MessageDialog {
    public ForwardDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_alert_forward;
    }

    @Override
    public void setContentText(String content) {
        findViewById(R.id.da6_content).setVisibility(View.VISIBLE);
        findViewById(R.id.da6_content_pic_rl).setVisibility(View.GONE);
        // Converts emoticon codes in the text into image spans; the text view is set as SPANNABLE
        // so the spans are kept.
        Spannable text = Expression2.toEmoticonSpannable(context, content, 1);
        ((TextView) findViewById(R.id.da6_content)).setText(text, TextView.BufferType.SPANNABLE);
    }

    public void showPictureContent(String uri, boolean showPlayIcon) {
        findViewById(R.id.da6_content).setVisibility(View.GONE);
        findViewById(R.id.da6_content_pic_rl).setVisibility(View.VISIBLE);
        ((BaseDraweeView)findViewById(R.id.da6_content_pic)).setImageURI(uri);
        // The play icon is shown over the preview only when the caller asks for it, e.g. for a
        // video thumbnail.
        if (showPlayIcon)
            findViewById(R.id.da6_video_icon).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.da6_video_icon).setVisibility(View.GONE);
    }

    public void setPhotoUrl(String url) {
        ((BaseDraweeView) findViewById(R.id.da6_photo)).setImageURI(url);
    }

    public void setNick(String text) {
        ((TextView) findViewById(R.id.da6_nick)).setText(text);
    }
}
