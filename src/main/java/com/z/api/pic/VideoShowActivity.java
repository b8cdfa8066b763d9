/*
 * Sets the action bar title with a back button and, when the "uri" extra is present, attaches
 * playback controls and starts the video right away; without the extra the page shows no video.
 */
package com.z.api.pic;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dw.yzh.R;
import com.app.api.BaseActivity2;
import com.app.api._PageName;
import com.app.api._ViewInject;

/**
 * Plays the video named by the "uri" extra (e.g. "file:///sdcard/a.mp4") with playback controls.
 */
@_PageName("视频播放页面")
public class VideoShowActivity extends BaseActivity2 {
    @_ViewInject(R.id.avs_video)
    private VideoView videoView;

    @Override
    protected void initViews() {
        getActionBarController().setTitleContent("视频");
        getActionBarController().setBackButtonEnabled(true);
        if (getIntent().getStringExtra("uri") != null) {
            videoView.setMediaController(new MediaController(this));
            // The extra is read a second time here; Uri.parse takes any scheme, so file and
            // content URIs both reach the VideoView.
            videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
            videoView.start();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_show;
    }
}
