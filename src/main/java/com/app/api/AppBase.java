/*
 * Keeps process-wide static state for an Android application: the application context, the window
 * manager, the application instance and a registry of contexts. onCreate calls initialize before
 * the superclass onCreate. initialize fills those statics, opens the database helper, sets up the
 * Fresco image pipeline with downsampling and then calls the subclass hook onReady. Contexts are
 * added with pushContext and dropped with popContext. getCurrentContext returns the last one still
 * registered, and findContextByClass searches them by exact class. The toast helpers post their
 * work to one shared Handler, so the toast is built on that Handler's looper rather than on the
 * caller's thread.
 */
package com.app.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;

import com.z.api.database.AppHelper;
import com.z.api.toast.TopToastMaker;
import com.z.api.util.ResourceUtils;

import java.util.ArrayList;

/**
 * Contains the reference of application context,any class in the application
 * can access it through it. See {@link #getAppContext()} method for access of app
 * context.
 */
public abstract class AppBase extends android.support.multidex.MultiDexApplication {

    /**
     * Null until initialize has run, so the toast helpers and anything else reading it depend on
     * onCreate having finished that step.
     */
    protected static Context appContext;
    protected static WindowManager windowManager;
    protected static AppBase instance;
    /**
     * Holds each context once, in push order; the last element is treated as the top.
     */
    protected static ContextStack<Context> contextStack = new ContextStack<>();
    /**
     * A Handler built with no argument binds to the Looper of the thread that loads this class,
     * and every toast runnable runs there.
     */
    private static Handler mainHandler = new Handler();

    /**
     * A stack that acts like an ordered set: push ignores an element already present by equals,
     * and remove takes out the first equal element wherever it sits. Example: push A, push B, push
     * A leaves [A, B], so peek gives B.
     */
    public static class ContextStack<T> {
        private ArrayList<T> items = new ArrayList<>();

        protected ContextStack(){

        }
        public T peek(){
            // Returns null on an empty stack instead of throwing.
            return this.items.size() > 0 ? this.items.get(this.items.size() - 1) : null;
        }

        void push(T context){
            // Linear scan, so pushing costs time in proportion to the number of registered
            // contexts.
            for(int i = 0;i < this.items.size();++i){
                if(context.equals(this.items.get(i))){
                    return;
                }
            }
            this.items.add(context);
        }

        /**
         * Returns the removed element, or null when no element equals the argument.
         */
        T remove(T context){
            for(int i = 0;i < this.items.size();++i){
                if(context.equals(this.items.get(i))){
                    return this.items.remove(i);
                }
            }
            return null;
        }

        public ArrayList<T> getStackItems() {
            // Returns the backing list itself, so any change a caller makes to it alters the
            // stack.
            return this.items;
        }

        public boolean isEmpty() {
            return this.items.size() == 0;
        }
    }

    /**
     * Finds any context by given class type
     */
    public static Context findContextByClass(Class clazz) {
        ArrayList<Context> contexts = contextStack.getStackItems();
        for (int i = 0; i < contexts.size(); i++) {
            Context ctx = contexts.get(i);
            // Compares classes with ==, so an instance of a subclass does not match. When several
            // contexts match, the earliest pushed one is returned.
            if(ctx.getClass() == clazz){
                return ctx;
            }
        }
        return null;
    }

    public static void showShortToastResource(final int resId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The resource id is resolved inside the runnable, on the Handler's thread, not at
                // the time of the call.
                TopToastMaker.makeTopToast(appContext, ResourceUtils.getString2(resId),
                        0).show();
            }
        });
    }

    public static void pushContext(Context context) {
        contextStack.push(context);
    }

    public static void showLongToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TopToastMaker.makeTopToast(appContext, msg,
                        1).show();
            }
        });

    }

    public static void popContext(Context context) {
        // Removes the context from any position, not just the top. A context that was never pushed
        // is ignored.
        contextStack.remove(context);
    }

    public static void showShortToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TopToastMaker.makeTopToast(appContext, msg,
                        0).show();
            }
        });
    }

    /**
     * Screen dimensions are fetched from here
     */
    public static int getScreenWidth() {
        // Needs initialize to have set windowManager; before that this call fails with a null
        // dereference.
        return windowManager.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        return windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Application context accessor
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static Context getCurrentContext() {
        return contextStack.peek();
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static AppBase getInstance() {
        return instance;
    }

    protected abstract void onReady();

    public void initialize(Context context) {
        // The statics are assigned first because the code below and onReady read them through the
        // static accessors.
        instance = AppBase.this;
        appContext = context;

        windowManager = (WindowManager) AppBase.appContext.getSystemService(Context.WINDOW_SERVICE);
        // Initializes the application database
        AppHelper.init(context);
        AppHelper.getInstance().open();
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this, com.facebook.imagepipeline.core.ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build());
        // Called last, so subclass setup can rely on the context, window manager, database and
        // image pipeline all being ready.
        onReady();
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the static state already exists when the framework's own
        // onCreate work runs.
        initialize(getApplicationContext());
        super.onCreate();
    }
}
