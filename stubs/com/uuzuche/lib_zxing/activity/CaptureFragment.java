// Stand-in for lib_zxing's CaptureFragment. The camera is a device: the fragment shows an empty
// frame and never scans; a() restarts scanning.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaptureFragment extends Fragment {
    /** The camera never scans, so the callback is never called. */
    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
    }

    /** Restarts the preview after a result; without a camera there is nothing to restart. */
    public void a() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
