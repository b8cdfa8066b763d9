/*
 * Each showMessage call adds its own row, a GIF view beside white HTML-rendered text, and moves it
 * with a translate animation. That row is removed once its animation ends, so several messages can
 * be in flight at once.
 */
package com.z.api.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GifToastView extends RelativeLayout {

    public GifToastView(Context context) {
        super(context);
    }

    public void showMessage(CharSequence str, long startOffset, long duration, Point from, Point to) {
        final LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        pl.droidsonroids.gif.GifImageView gif = new pl.droidsonroids.gif.GifImageView(getContext());
        final TextView msgView = new TextView(getContext());
        // The string is parsed as HTML, so tags in the message are rendered rather than shown as
        // text.
        msgView.setText(Html.fromHtml(str.toString()));
        msgView.setTextColor(Color.WHITE);
        msgView.setTextSize(14);
        container.addView(gif);
        container.addView(msgView);
        // No layout rules are given, so every row sits at the layout's top-left and only the
        // translation places it.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TranslateAnimation animation = new TranslateAnimation(from.x, to.x, from.y, to.y);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted so the parent is not changed from inside the animation
                // callback, which runs during drawing.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(container);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(animation);
    }

}
