/*
 * Banner that slides in, stays for a delay and slides out. show posts to the UI thread, then a
 * background thread sleeps for the delay and sleeps again for as long as remainingCount is
 * positive; resetRemaining sets it when a message arrives mid-display. After that the thread hides
 * the banner. remainingCount is shared between the two threads, with writes under lock. Visibility
 * is the signal to the provider: it turns GONE only after the hide animation ends, and a GONE
 * banner means call show rather than resetRemaining.
 */
package com.z.api.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.z.api.view.BaseRelativeLayout;
import com.dw.yzh.R;

public class TitleToastView extends BaseRelativeLayout {
    /**
     * -1 and 0 both mean no extension; resetRemaining sets 1 and the timer counts it down. With a
     * 1500 ms delay: a message at 500 ms sets 1, and the timer wakes at 1500, drops it to 0 and
     * sleeps to 3000. Another message at 2000 sets 1 again, so the banner hides after 4500.
     */
    private int remainingCount=-1;
    private final Object lock = new Object();
    /** Delay of the latest show call, reused when a message arrives during the hide animation. */
    private long lastDelay;
    /** Set when the timer thread, not a tap, hides the toast. */
    private volatile boolean timerDone;

    public TitleToastView(Context context) {
        super(context);

    }

    public TitleToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.titletoast;
    }

    /**
     * Posted, so any thread may call it; the text is queued ahead of the runnable that show posts,
     * so it is set before the banner appears.
     */
    public void setToast(final CharSequence text) {
        post(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.toastTv)).setText(text);
            }
        });

    }

    /**
     * Unlike setToast, these setters touch views directly and so belong on the UI thread.
     */
    public void setToastBackgroundColor(int color){
        findViewById(R.id.toastBg).setBackgroundColor(color);
    }


    public void setToastHeight(int height){
        findViewById(R.id.toastBg).getLayoutParams().height = height;
    }

    public void setToastTextSize(float size){
        ((TextView)findViewById(R.id.toastTv)).setTextSize(size);
    }

    public void setToastTextColor(int color){
        ((TextView)findViewById(R.id.toastTv)).setTextColor(color);
    }

    @Override
    protected void initViews() {
        // Starting GONE makes the first message take the show path.
        hide();
    }

    protected void hide() {
        setVisibility(View.GONE);
    }

    public void show(final long delay) {
        post(new Runnable() {
            @Override
            public void run() {
                lastDelay = delay;
                // Cleared at the start of each cycle so a tap hide is not mistaken for a timer
                // hide left over from an earlier cycle.
                timerDone = false;
                showWithAnimation();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        while (remainingCount>0) {
                            synchronized (lock) {
                                remainingCount--;
                            }
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Set before hiding so onAnimationEnd can tell this hide from a tap.
                        timerDone = true;
                        hideWithAnimation();
                    }
                }).start();
            }
        });

    }

    public void showWithAnimation(){
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.toast_show));
    }

    public void hideWithAnimation(){
        if(getVisibility()==View.VISIBLE){
            post(new Runnable() {
                @Override
                public void run() {
                    Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.toast_hide);
                    hideAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE only after the hide animation ends, so the provider sees the
                            // toast as hidden and starts a fresh show cycle next time.
                            // A reset during the timer's hide means a new message arrived, so show
                            // again; a tap hides it for good.
                            synchronized (lock) {
                                if (timerDone && remainingCount > 0) {
                                    // Cleared before re-showing so the new timer does not add an
                                    // extra delay for the message that triggered it.
                                    remainingCount = 0;
                                    show(lastDelay);
                                    return;
                                }
                            }
                            setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    startAnimation(hideAnim);
                }
            });

        }
    }

    public void resetRemaining() {
        synchronized (lock) {
            // Set, not incremented: any number of messages within one delay buy a single extra
            // delay.
            remainingCount=1;
        }
    }
}
