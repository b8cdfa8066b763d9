/*
 * Turns the answer screen into the calling side. initViews runs the parent setup, dials the id
 * passed as the "emid" extra, hides answer and reject, and fills name and photo from the "nick"
 * and "photo" extras. Call state callbacks are reposted to the UI thread and drive the screen:
 * acceptance shrinks the local preview, starts a once-per-second timer and sets connected, while a
 * disconnect or a rejection shows a message and closes after one second. The destroyed and
 * connected flags are shared between those callbacks, the timer thread and onDestroy.
 */
package com.dw.yzh.t_01_msg.chat.video;

import android.view.View;
import android.widget.TextView;

import com.dw.yzh.MainApp;
import com.dw.yzh.R;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.app.api._ViewInject;
import com.z.api.util.DateUtils2;
import com.z.api.util.ThreadUtils;
import com.z.api.view.BaseDraweeView;

/**
 * 
 * 视频电话的信息处理
 *
 */
public class VideoLaunchActivity extends VideoAnswerActivity {

    @_ViewInject(R.id.avl_photo)
    private BaseDraweeView photoView;
    @_ViewInject(R.id.avl_name)
    private TextView nameView;
    @_ViewInject(R.id.avl_end_tv)
    private TextView endView;
    @_ViewInject(R.id.avl_state)
    private TextView stateView;

    /**
     * Wall-clock millisecond at which the call was accepted; every timer tick measures elapsed
     * time from here.
     */
    private long startTime;
    /**
     * Set in onDestroy; the timer thread checks it once per loop, so it stops within about a
     * second after the screen goes away.
     */
    private boolean destroyed = false;
    /**
     * Becomes true only on ACCEPTED, and lets DISCONNECTED tell a dropped call from one that never
     * connected.
     */
    private boolean connected = false;

    /**
     * Dims and disables the hang-up button so it cannot be pressed again, then finishes after one
     * second on a background thread, which leaves the status message visible meanwhile; the
     * inherited finish also ends the call.
     */
    private void finishAfterDelay() {
        findViewById(R.id.avl_end_l).setAlpha(0.5f);
        findViewById(R.id.avl_end_l).setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleep(1000L);
                finish();
            }
        }).start();
    }

    @Override
    protected void initViews() {
        super.initViews();
        try {
            // A missing "emid" extra gives null here; if the service is not ready, the exception
            // is only printed and the screen stays open without a call.
            EMClient.getInstance().callManager().makeVideoCall(getIntent().getStringExtra("emid"));
        } catch (EMServiceNotReadyException e) {
            e.printStackTrace();
        }
        findViewById(R.id.avl_cancel_l).setVisibility(View.GONE);
        findViewById(R.id.avl_ok_l).setVisibility(View.GONE);
        findViewById(R.id.avl_end_l).setVisibility(View.VISIBLE);
        findViewById(R.id.avl_title_l).setVisibility(View.VISIBLE);
        photoView.setImageURI(getIntent().getStringExtra("photo"));
        nameView.setText(getIntent().getStringExtra("nick"));
        // The end button reads cancel until the callee answers; ACCEPTED switches it to hang up.
        endView.setText("取消");
    }

    @Override
    public void onCallStateChanged(final CallState callState, final CallError error) {
        // callState and error are final so the posted Runnable can still read them after this
        // callback returns.
        getHandler().post(new Runnable() {//必须到UI线程操作

            @Override
            public void run() {
                switch (callState) {
                    // On acceptance the local preview shrinks to 150 by 267 dp, converted through
                    // MainApp.dpUnit; with a dpUnit of 3 that is 450 by 801 pixels.
                    case ACCEPTED:
                        /**
                         * 当对方接电话时,会修改UI上的显示UI
                         */
                        localSurface.getLayoutParams().width = (int) (150 * MainApp.dpUnit);
                        localSurface.getLayoutParams().height = (int) (267 * MainApp.dpUnit);
                        endView.setText("挂断");
                        findViewById(R.id.avl_title_l).setVisibility(View.GONE);
                        timeView.setText("00:00");
                        // startTime is recorded before the timer thread begins, so the first tick
                        // shows roughly zero elapsed.
                        startTime = System.currentTimeMillis();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each loop posts a UI update and then sleeps one second; elapsed
                                // time is recomputed from startTime on every tick, so late ticks
                                // do not make the clock drift.
                                while (!destroyed) {
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The millisecond difference fits in an int for calls
                                            // shorter than about 24.8 days.
                                            int time = (int) (System.currentTimeMillis() - startTime);
                                            timeView.setText(DateUtils2.formatMinutesSeconds(time));
                                        }
                                    });
                                    ThreadUtils.sleep(1000L);
                                }
                            }
                        }).start();
                        connected = true;
                        break;
                    // Example: if the callee never answers, connected is still false and the
                    // offline message is shown; after an accepted call, the call-ended message is
                    // shown instead. Both cases close after one second.
                    case DISCONNECTED:
                        /**
                         * 处理通话断开
                         */
                        if (connected) {
                            stateView.setText("电话已断开");
                        } else {
                            stateView.setText("对方不在线");
                        }
                        finishAfterDelay();
                        break;
                    // Only REJECTED closes the screen; every other listed error only updates the
                    // status text, and an error that is not listed leaves the text unchanged.
                    case NETWORK_UNSTABLE:
                        /**
                         * 网络不稳定或无响应或断开
                         */
                        switch (error) {
                            case ERROR_NONE:
                                stateView.setText("拨号错误");
                                break;
                            case ERROR_TRANSPORT:
                                stateView.setText("错误传输");
                                break;
                            case REJECTED:
                                stateView.setText("对方拒接");
                                finishAfterDelay();
                                break;
                            case ERROR_NORESPONSE:
                                stateView.setText("对方无应答");
                                break;
                            case ERROR_BUSY:
                                stateView.setText("对方占线");
                                break;
                            case ERROR_NO_DATA:
                                stateView.setText("网络不稳定");
                                break;
                            case ERROR_UNAVAILABLE:
                                stateView.setText("不可用");
                                break;
                            case ERROR_LOCAL_SDK_VERSION_OUTDATED:
                                stateView.setText("本地版本不支持");
                                break;
                            case ERROR_REMOTE_SDK_VERSION_OUTDATED:
                                stateView.setText("对方版本不支持");
                                break;
                        }
                        break;
                    // A return to a normal network clears any earlier status message.
                    case NETWORK_NORMAL:
                        stateView.setText("");
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; the timer thread sees it on its next check and exits.
        destroyed = true;
    }

}
