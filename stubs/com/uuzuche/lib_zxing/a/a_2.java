// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing.activity.CaptureFragment,
// obfuscated as com.uuzuche.lib_zxing.a.a_2). The camera is a device: the fragment shows an empty
// frame and never scans; a(callback) = setAnalyzeCallback, a() = restart scanning.
package com.uuzuche.lib_zxing.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 extends Fragment {
    /** The camera never scans, so the callback is never called. */
    public void a(b_2.a_2 callback) {
    }

    /** Restarts the preview after a result; without a camera there is nothing to restart. */
    public void a() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
