/*
 * Runs the receiving side of a video call through the Hyphenate call manager. initViews binds the
 * local and remote surfaces and registers this activity for call state changes, and onDestroy
 * unregisters it, so the listener lasts only as long as the activity. Four buttons map to answer,
 * reject, hang up and camera switch, and each makes a single call-manager call. Every path through
 * finish also tries to end the call.
 */
package com.dw.yzh.t_01_msg.chat.video;

import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.media.EMCallSurfaceView;
import com.superrtc.sdk.VideoView;
import com.app.api.BaseActivity2;
import com.app.api._ViewInject;

/**
 * 
 * 视频电话的服务处理
 *
 */
public class VideoAnswerActivity extends BaseActivity2 implements View.OnClickListener, EMCallStateChangeListener {

    @_ViewInject(R.id.avl_me)
    protected EMCallSurfaceView localSurface;
    @_ViewInject(R.id.avl_to)
    protected EMCallSurfaceView remoteSurface;
    @_ViewInject(R.id.avl_time)
    protected TextView timeView;

    @Override
    public void finish() {
        super.finish();
        // Ending the call after the framework finish means closing the screen also hangs up; if no
        // call is active, the exception is only printed.
        try {
            EMClient.getInstance().callManager().endCall();
        } catch (EMNoActiveCallException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        // 接听、拒绝、挂断、摄像头
        setClickListeners(this, R.id.avl_ok_l, R.id.avl_cancel_l, R.id.avl_end_l, R.id.avl_camera_l);

        // Binds the two injected surfaces as the local and remote video outputs; the listener
        // added next is removed again in onDestroy, so each registration is paired.
        EMClient.getInstance().callManager().setSurfaceView(localSurface, remoteSurface);
        EMClient.getInstance().callManager().addCallStateChangeListener(this);

        // Aspect fill scales video to cover the whole surface while keeping its proportions,
        // cropping what does not fit.
        localSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        remoteSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_launch;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the call manager from calling back into a
        // destroyed activity.
        EMClient.getInstance().callManager().removeCallStateChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCallStateChanged(CallState callState, CallError error) {
        switch (callState) {
            case NETWORK_UNSTABLE:
                if (error == CallError.ERROR_NO_DATA) {

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avl_ok_l:// 接听
                try {
                    EMClient.getInstance().callManager().answerCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.avl_cancel_l:// 拒绝
                try {
                    EMClient.getInstance().callManager().rejectCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.avl_end_l:// 挂断
                // finish only runs when endCall does not throw, since an exception skips it;
                // finish then calls endCall a second time, with its exception caught there.
                try {
                    EMClient.getInstance().callManager().endCall();
                    finish();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.avl_camera_l:// 摄像头
                try {
                    // Catches any Exception, not only the no-active-call one, so a failed camera
                    // switch leaves the screen as it is.
                    EMClient.getInstance().callManager().switchCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


}
