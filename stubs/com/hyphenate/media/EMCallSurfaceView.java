// Stand-in for the Hyphenate chat SDK (not served): the local or remote video surface of a call.
// Calls never connect here, so it is a plain view (see com.superrtc.sdk.VideoView).
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;

import com.superrtc.sdk.VideoView;

public class EMCallSurfaceView extends VideoView {
    public EMCallSurfaceView(Context context) {
        super(context);
    }

    public EMCallSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
