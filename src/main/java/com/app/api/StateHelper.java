package com.app.api;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Keeps a BaseFragment's saved state across recreations and hands activity results on to its
 * child fragments, which the platform does not reach.
 */
public class StateHelper {
    private final BaseFragment fragment;
    private final Bundle savedState;

    public StateHelper(BaseFragment fragment, Bundle savedState) {
        this.fragment = fragment;
        this.savedState = savedState;
    }

    public void saveState(Bundle outState) {
        if (savedState != null) {
            outState.putAll(savedState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragment.isAdded()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child != null) {
                    child.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
