package com.app.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dw.yzh.R;
import com.z.api.statusbar.StatusBarFontHelper;
import com.z.api.toast.GifToastProvider;
import com.z.api.toast.TitleToastProvider;
import com.z.api.util.SoftInputAdjuster;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
    private boolean hasFocused = false;
    /**
     * Private and never changed here, so always true.
     */
    private boolean setupStatusBar = true;
    private boolean finishWithAnim = false;
    /**
     * Private and never changed here, so onBackPressed never returns early on it.
     */
    private boolean backPressEnabled = true;

    private int closeEnterAnim;
    private int closeExitAnim;

    private boolean autoInject = true;
    private boolean fontHelperEnabled = false;
    private boolean immersive = true;
    protected Bundle savedInstanceState;

    protected int statusBarColor = Color.parseColor("#0d0d0d");

    /**
     * Views are found lazily, so the controller only works after setContentView.
     */
    private ActionBarController actionBarController = new ActionBarController(this);

    public ActionBarController getActionBarController() {
        return actionBarController;
    }

    private MessageHandler handler = new MessageHandler();

    /**
     * Get root handler
     *
     * @return the handler
     */
    public final Handler getHandler() {
        return handler;
    }

    /**
     * Intercept the receiving events. This method runs on UI thread
     *
     * @param context the context
     * @param intent  the intent
     */
    protected void onBroadcastReceived(Context context, Intent intent) {
    }


    /**
     * Get IntentFilter actions
     *
     * @return intent actions
     */
    protected String[] getIntentActions() {
        // null leaves the filter without actions until fragments add some through addReceiver.
        return null;
    }

    /**
     * Fired after the whole view hierarchy was ready
     */
    protected void onStartupReady() {
    }

    /**
     * Fired before the setContentView call
     */
    protected void onPreCreate() {
    }

    private void addActions(IntentFilter intentFilter, String[] actions) {
        if (actions != null) {
            for (String s : actions) {
                intentFilter.addAction(s);
            }
        }
    }

    /**
     * Called when the activity is made ready
     */
    protected abstract void initViews();

    /**
     * The main content layout
     *
     * @return the layout id
     */
    protected abstract int getLayoutId();

    /**
     * Registered listeners run before the subclass hook.
     */
    private void runStartupListeners(ArrayList<ActivityListener> listeners) {
        for (ActivityListener listener : listeners) {
            listener.onViewReady();
        }

        onStartupReady();
    }

    /**
     * Get the first path segment of the intent data
     *
     * @return the first path segment, or null if there is none
     */
    protected String getFirstPathSegment() {
        // null when the intent has no data or its path has no segments.
        if (getIntent().getData() != null) {
            List<String> pathSegments = getIntent().getData().getPathSegments();
            if (pathSegments.size() > 0) {
                return pathSegments.get(0);
            }
        }
        return null;
    }

    /**
     * Show message on the root view
     *
     * @param message the message to show
     */
    public void showMessage(String message) {
        // Queued on the handler rather than shown immediately.
        handler.obtainMessage(1, 0, 0, message).sendToTarget();
    }

    public void showMessageRes(int res) {
        showMessage(getString(res));
    }

    /**
     * Inflate a layout without a parent
     *
     * @param layoutId the layout id
     * @return the inflated view
     */
    public View inflateView(int layoutId) {
        // With a null parent, the root's layout attributes from XML are not applied.
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    /**
     * Intercept the current back press event
     *
     * @param handler the handler who wants to handle the back press event
     */
    public void addBackInterceptor(BackHandler handler) {
        this.backInterceptors.add(handler);
    }

    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        addActions(intentFilter, getIntentActions());
        return intentFilter;
    }

    protected void setWindowBackground(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    /**
     * The activity hook runs first, then the fragments registered for the action, in registration
     * order.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onBroadcastReceived(context, intent);
            if (intent != null) {
                if (actionReceivers.containsKey(intent.getAction())) {
                    List<BaseFragment> fgm = actionReceivers.get(intent.getAction());
                    for (int i = 0; i < fgm.size(); ++i) {
                        BaseFragment f = fgm.get(i);
                        f.onIntentReceived(context, intent);
                    }
                }
            }
        }
    }

    private IntentFilter intentFilter;
    private ActionReceiver receiver = new ActionReceiver();

    /**
     * Register a broadcast receiver for the activity
     *
     * @param fragment the fragment
     * @param action   the action
     */
    public void addReceiver(BaseFragment fragment, String action) {
        // Before onCreate builds the filter this is a no-op, so earlier registrations are lost.
        // Adding the same fragment twice for one action delivers each intent to it twice.
        if (this.intentFilter != null) {
            intentFilter.addAction(action);

            if (actionReceivers.containsKey(action)) {
                actionReceivers.get(action).add(fragment);
            } else {
                List<BaseFragment> list = new ArrayList<BaseFragment>();
                list.add(fragment);
                actionReceivers.put(action, list);
            }

            // Registered again with the grown filter; the old registration goes, or each
            // broadcast would arrive once per registration.
            unregisterReceiver(receiver);
            registerReceiver(receiver, intentFilter);
        }
    }

    public void addReceivers(BaseFragment fragment, String[] actions) {
        for (int i = 0; (actions != null) && (i < actions.length); ++i) {
            addReceiver(fragment, actions[i]);
        }
    }

    /**
     * Enable or disable the immersive mode
     *
     * @param immersive the state
     */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    @Override
    public boolean isImmersive() {
        return immersive;
    }

    /**
     * Finish the activity with animation.
     *
     * The default animations will be used if you enabled this function
     *
     * @param finishWithAnim the state
     */
    protected void setFinishWithAnim(boolean finishWithAnim) {
        this.finishWithAnim = finishWithAnim;
    }

    /**
     * Enable or disable the font helper
     *
     * @param fontHelperEnabled the state
     */
    protected void setFontHelperEnabled(boolean fontHelperEnabled) {
        this.fontHelperEnabled = fontHelperEnabled;
    }

    /**
     * Reads the theme's window animation style, then the close animations from that style. Each
     * TypedArray must be recycled after use.
     */
    private void loadAnimations() {
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int resId = a.getResourceId(0, 0);
        a.recycle();

        a = getTheme().obtainStyledAttributes(resId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        closeEnterAnim = a.getResourceId(0, 0);
        closeExitAnim = a.getResourceId(1, 0);
        a.recycle();
    }

    /**
     * Make the window background transparent
     */
    protected void setTransparentWindow() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * The transition override must follow super.finish() to replace the default close animation.
     * The ids come from loadAnimations and are 0 if the theme defines none.
     */
    @Override
    public void finish() {
        super.finish();
        if (finishWithAnim) {
            overridePendingTransition(closeEnterAnim, closeExitAnim);
        }
    }

    /**
     * Order matters. onPreCreate runs before the layout is set. The two toast views are added
     * after the content so they draw above it. Injection and initViews need the content views.
     * getIntentActions is read only once, after initViews. pushContext here pairs with popContext
     * in onDestroy.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onPreCreate();

        this.setContentView(getLayoutId());

        /**
         * add Toast View to activity
         */
        this.addContentView(TitleToastProvider.getInstance().getOrCreateView(this),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        this.addContentView(GifToastProvider.getInstance().getOrCreateView(this),
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        this.savedInstanceState = savedInstanceState;

        applyWindowBackground();
        InjectHelper.injectView(this);

        initViews();

        loadAnimations();

        if (immersive) {
            if (AppBase.isKitKatOrLater()) {
                // set transparent status bar
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                getActionBarController().adjustForStatusBar();

                if (setupStatusBar) {
                    SoftInputAdjuster.attach(this);
                }
            }
        }

        this.intentFilter = createIntentFilter();
        registerReceiver(receiver, this.intentFilter);

        AppBase.pushContext(this);

        if (autoInject) {
            org.a.a.b_2.a(this);
        }

        if (fontHelperEnabled) {
            StatusBarFontHelper.detectSystemType(this, true);
        }
    }

    /**
     * Show a fragment in the container
     *
     * @param fgm            the fragment
     * @param fragmentClass  the class of the fragment, in case if fgm is null
     * @param container      the container id
     */
    public <T extends Fragment> void showFragment(T fgm, Class<T> fragmentClass, int container) {
        // If fgm is null, a new one is made through fragmentClass's no-arg constructor. Any
        // failure returns without changing the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (fgm == null) {
            try {
                fgm = fragmentClass.newInstance();
            } catch (Exception e) {
                return;
            }
        }

        transaction.replace(container, fgm);
        transaction.commit();
    }

    /**
     * Set click listeners to views with specified ids
     *
     * @param listener the listeners to set
     * @param ids      view ids
     */
    protected void setClickListeners(OnClickListener listener, int... ids) {
        if (ids != null) {
            for (int id : ids) {
                View v = findViewById(id);
                if (v != null) {
                    v.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * Maps each action to the fragments listening for it. Nothing in this class removes entries,
     * so those fragments stay referenced as long as the activity.
     */
    private HashMap<String, List<BaseFragment>> actionReceivers = new HashMap<String, List<BaseFragment>>();

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first so none run against a torn-down activity. The
        // receiver registered in onCreate is unregistered before popContext and super.
        handler.removeCallbacksAndMessages(null);
        // 移除Toast View
        TitleToastProvider.getInstance().release(this);
        GifToastProvider.getInstance().release(this);
        unregisterReceiver(receiver);

        AppBase.popContext(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private ArrayList<BackHandler> backInterceptors = new ArrayList<BackHandler>();
    private ArrayList<ActivityListener> lifecycleListeners = new ArrayList<ActivityListener>();
    private ArrayList<View> maskViews = new ArrayList<View>();

    /**
     * 移除一个遮罩
     */
    public void removeMaskView(View view) {
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        maskViews.remove(view);
    }

    /**
     * Remove a back press interceptor
     *
     * @param handler the interceptor
     */
    public void removeBackInterceptor(BackHandler handler) {
        this.backInterceptors.remove(handler);
    }

    public void addLifecycleListener(ActivityListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(ActivityListener listener) {
        lifecycleListeners.remove(listener);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Startup listeners run only on the first gain of focus, once the view hierarchy is laid
        // out; later focus changes do nothing.
        if (hasFocus) {
            if (!hasFocused) {
                hasFocused = true;

                // Run lifecycle listeners here
                runStartupListeners(lifecycleListeners);
            }
        }
    }

    /**
     * Back handling runs in priority order: the disabled flag, each interceptor, an open search
     * view, the top mask, then allowBackPressed. Only if all pass does the default handling run.
     * Interceptors must not add or remove themselves during this loop, or the iteration throws
     * ConcurrentModificationException.
     */
    @Override
    public void onBackPressed() {
        if (!backPressEnabled) {
            return;
        }

        // an interceptor returning false consumes the back press
        for (BackHandler h : backInterceptors) {
            if (!h.allowBackPressed()) {
                return;
            }
        }
        if (actionBarController.isSearchViewAttached()) {
            actionBarController.removeSearchView();
            return;
        }

        // Detached masks are pruned first, so back only removes a mask still on screen.
        if (cleanMaskViews()) {
            removeLastMaskView();
            return;
        }

        if (allowBackPressed()) {
            super.onBackPressed();
        }
    }

    protected boolean allowBackPressed() {
        return true;
    }

    public int getScreenWidth() {
        return AppBase.getScreenWidth();
    }

    public int getScreenHeight() {
        return AppBase.getScreenHeight();
    }

    /**
     * Add a mask
     *
     * @param aView the mask view
     */
    public void addMaskView(View aView) {
        // Added on top of the content; the most recently added mask is the one back removes.
        addContentView(aView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        maskViews.add(aView);
    }

    /**
     * 移除最后一个遮罩
     */
    public void removeLastMaskView() {
        if (maskViews.size() > 0) {
            removeMaskView(maskViews.get(maskViews.size() - 1));
        }
    }

    /**
     * 移除已脱离的遮罩
     *
     * @return true for not emtpy
     */
    public boolean cleanMaskViews() {
        // Decrementing i re-checks the index that the next view shifted into. Example: for [A, B]
        // with A detached, A is removed at i = 0, i becomes -1 then 0, and B is checked.
        for (int i = 0; i < maskViews.size(); ++i) {
            View view = maskViews.get(i);
            if (view.getParent() == null) {
                maskViews.remove(view);
                --i;
            }
        }

        return maskViews.size() > 0;
    }

    /**
     * Apply window background
     */
    protected void applyWindowBackground() {
        setWindowBackground(statusBarColor);
    }

    public Context getContext() {
        return this;
    }

    /**
     * 发送移除刷新头的msg
     *
     * @param event the swipe refresh event
     */
    protected void postSwipeRefreshEnd(SwipeRefreshEvent event) {
        handler.obtainMessage(5, event).sendToTarget();
    }

    public void postSwipeMessage(SwipeRefreshEvent event) {
        handler.obtainMessage(3, event).sendToTarget();
    }

    public void postMessage(Object o) {
        handler.dispatch(o);
    }

    public void postMessageWithArg(Object o, Object arg) {
        handler.dispatch(o, arg);
    }
}
