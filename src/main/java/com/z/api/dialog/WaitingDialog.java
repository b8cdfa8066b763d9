/*
 * A spinning wait dialog that closes itself after about 30 seconds unless it is cancelled first.
 * show() starts a background timer thread that sleeps one second at a time. Both cancel() and a
 * timeout close the dialog by posting to a Handler bound to the thread that built it. The volatile
 * fields, together with the synchronized show, cancel and end-of-timer block, let only the thread
 * stored in timerThread count as the live timer.
 */
package com.z.api.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dw.yzh.R;

public class WaitingDialog extends BaseDialog
{
    interface TimeoutListener
    {
        void onTimeout();
    }

    private TimeoutListener timeoutListener=null;
    private volatile Thread timerThread=null;
    private volatile boolean cancelled=false;
    private Handler dismissHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            try
            {
                WaitingDialog.super.cancel();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public WaitingDialog(Context context)
    {
        super(context);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_waiting;
    }

    @Override
    protected void initViews()
    {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_anim);
        findViewById(R.id.dw_icon).startAnimation(anim);
    }

    @Override
    public synchronized void cancel()
    {
        cancelled=true;
        timerThread=null;
        // Clearing timerThread makes the running timer fail its identity check and stop within
        // about a second, without reporting a timeout.
        dismissHandler.obtainMessage().sendToTarget();
    }

    @Override
    public synchronized void show()
    {
        super.show();

        // A second show() while the timer is running starts no new timer. The thread clears this
        // field when it ends, and cancel() clears it at once.
        if(timerThread ==null)
        {
            cancelled=false;
            timerThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    int sec=30;//超时时间设置
                    // The identity check matters when cancel() and a new show() both happen within
                    // one sleep. The old thread then sees a different timerThread and exits
                    // instead of timing out the new showing.
                    while(!cancelled && timerThread==Thread.currentThread() && sec>0)
                    {
                        sec--;
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    boolean timedOut;
                    // Decided under the dialog's lock, so a cancel() racing with the last second
                    // either wins fully or comes after the timeout has been recorded.
                    synchronized (WaitingDialog.this)
                    {
                        timedOut=!cancelled && timerThread==Thread.currentThread();
                        if(timerThread==Thread.currentThread())
                        {
                            timerThread =null;
                        }
                    }
                    if(timedOut)
                    {
                        // This code runs on the timer thread, so closing goes through the handler
                        // rather than calling Dialog.cancel directly.
                        dismissHandler.obtainMessage().sendToTarget();
                        if(timeoutListener!=null)
                        {
                            timeoutListener.onTimeout();
                        }
                    }
                }
            });
            timerThread.start();
        }
    }
}
