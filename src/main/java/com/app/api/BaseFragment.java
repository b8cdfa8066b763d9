/*
 * Base for support-library fragments that inflates its layout once and reuses that view on later
 * onCreateView calls. When the host is a BaseActivity, the fragment registers with it for
 * lifecycle callbacks, back-press interception and receivers. Text, data and refresh events go
 * through a MessageHandler. onCreateView builds a StateHelper from the saved bundle. That helper
 * later receives activity results and saves state, so those callbacks depend on onCreateView
 * having run. onDestroy undoes the lifecycle and back-press registrations.
 */
package com.app.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z.api.util.SystemBarHelper;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;

/**
 * A BaseFragment that contains some common methods that makes work
 * encapsulated
 */
public abstract class BaseFragment extends Fragment implements BackHandler,ActivityListener {

    protected FragmentInitializer initializer;
    protected ActionBarController helper = new ActionBarController(this);
    /**
     * Created in onCreateView; onActivityResult and onSaveInstanceState dereference it.
     */
    private StateHelper stateHelper;
    /**
     * Kept across onCreateView calls, so the inflated view and its bindings survive view
     * recreation.
     */
    protected View rootView;
    protected Bundle savedState;
    protected MessageHandler handler = new MessageHandler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the state helper without calling the superclass implementation.
        stateHelper.onActivityResult(requestCode,resultCode,data);
    }

    public void onIntentReceived(Context context, Intent intent) {

    }


    protected abstract void bindViews(View view);

    /**
     * Sets click listener for the views that are passed
     * as arguments
     */
    protected void setClickListeners(View.OnClickListener ls, int... ids) {
        // Null ids do nothing. An id with no view is skipped, which includes every id when
        // rootView has not been inflated yet.
        if (ids != null) {
            for (int i : ids) {
                View v = findViewById2(i);
                if (v != null) v.setOnClickListener(ls);
            }
        }
    }

    protected void postRefreshEvent(SwipeRefreshEvent event) {
        // Sends the event as the message object with what set to 3; it is handled on the handler's
        // thread.
        handler.obtainMessage(3, event).sendToTarget();
    }

    protected void postText(CharSequence msg) {
        // Converts the text to a String first, so a null message throws here rather than in the
        // handler.
        handler.obtainMessage(1, msg.toString()).sendToTarget();
    }

    public void postData(Object data) {
        handler.dispatch(data);
    }

    public void postPair(Object data, Object data2) {
        handler.dispatch(data, data2);
    }

    protected void onViewRecreated(View v) {

    }

    public View findViewById2(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * Layout resource inflated as the fragment's root view
     */
    protected abstract int getLayoutId();


    /**
     * Inflates a view from the given layout resource
     */
    public View inflate2(int resource) {
        // Inflates with no parent, so the layout parameters of the layout's root element are not
        // generated.
        return LayoutInflater.from(getContext()).inflate(resource, null);
    }

    protected String[] getPermissions() {
        // Passed to addReceivers when the host is a BaseActivity; null by default.
        return null;
    }

    @Override
    public void onViewReady() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateHelper = new StateHelper(this,savedInstanceState);
        // The instanceof test already fails for null, so fragments hosted by other activities skip
        // registration.
        if(getActivity() != null && getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).addLifecycleListener(this);
            ((BaseActivity)getActivity()).addBackInterceptor(this);
            ((BaseActivity)getActivity()).addReceivers(this, getPermissions());
        }
        // The initializer runs on every onCreateView call, including those that reuse the existing
        // rootView.
        if (initializer != null) initializer.initialize(this);
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // savedState is captured only on first inflation; later recreations keep the earlier
            // bundle.
            savedState = savedInstanceState;
            getHelper().adjustForStatusBar();
            InjectHelper.injectView(this);
            // Views are bound only once, right after inflation, status-bar adjustment and view
            // injection.
            bindViews(rootView);
        } else {
            // Later calls skip inflation and binding and hand the kept view to this hook.
            onViewRecreated(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if(getActivity() != null && getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).removeLifecycleListener(this);
            ((BaseActivity)getActivity()).removeBackInterceptor(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean allowBackPressed() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reapplies the system bar settings to the activity each time the fragment pauses.
        SystemBarHelper.apply(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Any exception from saving state is printed and swallowed, so saving never throws
            // from this callback.
            stateHelper.saveState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ActionBarController getHelper() {
        return helper;
    }

    public Intent getActivityIntent() {
        return getActivity() == null ? null : getActivity().getIntent();
    }

    protected Handler getHandler(){
        return handler;
    }
}
