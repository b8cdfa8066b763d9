// Stand-in for an unidentified short-video recorder (com.media.video.VideoCapture). The camera is
// a device: open() records nothing, so onVideoCaptured is never called.
package com.media.video;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public final class VideoCapture {

    private VideoCapture() {
    }

    public static void open(FragmentManager fragmentManager, Activity activity, OnCaptureListener listener) {
    }

    public interface OnCaptureListener {
        /** path of the recorded video file */
        void onVideoCaptured(String path);
    }
}
