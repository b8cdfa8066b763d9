package com.z.api.view.zoomableview;

import android.view.GestureDetector;

/**
 * Tap callbacks of a BaseZoomableDraweeView: onSingleTapConfirmed, onDoubleTap and onLongPress
 * (the long press only after setIsLongpressEnabled(true)). Override the ones needed.
 */
public class TapListener extends GestureDetector.SimpleOnGestureListener {
}
