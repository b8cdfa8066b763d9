/*
 * Drives the page's shared action bar by finding each bar view by id through a host, which may be
 * an Activity, a View or a BaseFragment. Every setter looks its view up again on each call and
 * does nothing when the view is missing, so calls made before the layout exists are silently
 * ignored. setLeftContent records the last back text, icon or ButtonInfo, and setBackButtonEnabled
 * replays it through applyLeftContent according to the static displayMode. The search view is
 * tracked in searchOption and is checked and removed against the parent of the root container.
 * BaseActivity's onBackPressed uses that check before it consumes the back press.
 */
package com.app.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dw.yzh.R;
import com.z.api.util.SystemBarHelper;

/**
 * An utility class to adjust the global action bar that comes with the page.
 *
 */
public class ActionBarController {

    /**
     * Button information in the view
     */
    public static class ButtonInfo {
        /**
         * A drawable resource id, applied to the left image view when setLeftContent receives this
         * ButtonInfo.
         */
        public int icon;
        public String text;

        /**
         * Package-private, so only this package can pick the icon; the default backButton field is
         * built with it from backText and backIcon.
         */
        ButtonInfo(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }

        /**
         * Specify {@link ButtonInfo} to be used in {@link ActionBarController#setLeftContent(Object)}
         *
         * @param text the text
         */
        public ButtonInfo(String text) {
            // The public constructor always pairs the caller's text with the default back
            // drawable, so outside callers can change only the label.
            this.icon = R.drawable.action_bar_back_u;
            this.text = text;
        }
    }

    /**
     * Chooses which remembered back content applyLeftContent replays: WORD uses backText, PIC uses
     * backIcon and BOTH uses backButton.
     */
    private enum DisplayMode {
        PIC,
        WORD,
        BOTH
    }

    /**
     * Static, so one value is shared by every controller instance. The default PIC makes
     * applyLeftContent show backIcon.
     */
    private static DisplayMode displayMode = DisplayMode.PIC;
    /**
     * The search view placed on the page. removeSearchView detaches it from the parent of the root
     * container and resets it to null, and isSearchViewAttached reports false while it is null.
     */
    private ActionBarSearchOption searchOption;
    private int mode = 3;
    /**
     * When true, a non-null click listener also gets the c_action_bar background. A null listener
     * clears the background whatever this value is.
     */
    private boolean rippleEnabled = true;

    /**
     * Looks up the platform dimension named status_bar_height. It returns 0 below API 19, or when
     * the lookup yields id 0, meaning the resource was not found.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        //获取状态栏高度的资源id
        if (Build.VERSION.SDK_INT >= 19) {
            int resourceId = AppBase.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = AppBase.getAppContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private Object host;
    /**
     * Back-button defaults. setLeftContent overwrites backText or backIcon only when the matching
     * view is found, but it stores backButton whenever it gets a ButtonInfo. applyLeftContent
     * therefore replays the last value that was recorded.
     */
    private String backText = AppBase.getAppContext().getString(R.string.back);
    private int backIcon = R.drawable.action_bar_back_u;
    /**
     * Java runs field initializers in textual order, so backIcon and backText already hold their
     * defaults when this ButtonInfo is built.
     */
    private  ButtonInfo backButton = new ButtonInfo(backIcon,backText);
    /**
     * The host is kept untyped. findView returns null for any type other than Activity, View or
     * BaseFragment, which makes every view-based method a no-op.
     */
    public ActionBarController(Object host) {
        this.host = host;
    }

    private void setViewVisibility(int id, int visibility) {
        View v = findView(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Each host type is resolved through its own lookup: findViewById on an Activity or View, and
     * findViewById2 on a BaseFragment.
     */
    private View findView(int id) {
        if (host instanceof Activity) {
            return  ((Activity) host).findViewById(id);
        } else if (host instanceof View) {
            return ((View) host).findViewById(id);
        } else if (host instanceof BaseFragment) {
            return ((BaseFragment) host).findViewById2(id);
        }
        return null;
    }

    /**
     * An Activity host gets its own back handling, so BaseActivity's interceptors, search view and
     * masks apply. A Fragment host forwards to its activity only while getActivity() is non-null.
     * Any other host, such as a View, ignores the click.
     */
    private OnClickListener createBackClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host instanceof Activity) {
                    ((Activity) host).onBackPressed();
                } else if (host instanceof android.support.v4.app.Fragment) {
                    if (((android.support.v4.app.Fragment) host).getActivity() != null) {
                        ((android.support.v4.app.Fragment) host).getActivity().onBackPressed();
                    }
                }
            }
        };
    }

    /**
     * On API 19 and later, pushes the root child below the translucent status bar with a top
     * margin. It then watches the title's layout so the side areas can be resized toward a centred
     * title.
     */
    public void adjustForStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            View child = getRootChild();
            if (child != null) {
                int padding = getStatusBarHeight();
                // The root child must sit in a RelativeLayout; with another parent type this cast
                // throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child.getLayoutParams();
                // setMargins replaces all four margins, so any left, right or bottom margin from
                // the layout becomes 0.
                layoutParams.setMargins(0, padding, 0, 0);
                child.setLayoutParams(layoutParams);
            }
        }
        View actionBarTitleLl = findView(R.id.actionBarTitleRl);
        if (actionBarTitleLl != null) {
            actionBarTitleLl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The title is centred exactly when its left and right edges sum to the screen
                    // width, so an equal sum skips all work.
                    if (left + right != AppBase.getScreenWidth()) {
                        View leftRl = findView(R.id.actionBarLeftRl);
                        View rightRl = findView(R.id.actionBarLeftRl);
                        // Compares how far each edge lies from the screen centre. Example: with a
                        // screen of 1080 and a title at 300..700, 540-300=240 is greater than
                        // 700-540=160, so the left area's width becomes 1080-700=380, the gap on
                        // the right.
                        if (AppBase.getScreenWidth() / 2 - left > right - AppBase.getScreenWidth() / 2) {
                            if (leftRl != null && leftRl.getLayoutParams() != null) {
                                leftRl.getLayoutParams().width = AppBase.getScreenWidth() - right;
                            }
                        } else {
                            if (rightRl != null && rightRl.getLayoutParams() != null) {
                                rightRl.getLayoutParams().width = left;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The view is cast to ImageView and shown if it was hidden, so setting an image also reveals
     * the search back button.
     */
    public void setSearchBackImage(int resId) {
        View searchBack = findView(R.id.actionBarSearchBack);
        if (searchBack != null) {
            ((ImageView) searchBack).setImageResource(resId);
            if (searchBack.getVisibility() != View.VISIBLE) {
                searchBack.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the width and height straight into the existing LayoutParams in pixels. Nothing
     * changes if the view has no params yet.
     */
    public void setRight2IconSize(int width, int height) {
        View right2 = findView(R.id.actionBarIvRight2);
        if (right2 != null) {
            if (right2.getLayoutParams() != null) {
                right2.getLayoutParams().width = width;
                right2.getLayoutParams().height = height;
            }
        }
    }

    /**
     * Each call adds one more watcher, and none are removed here, so repeated calls stack watchers
     * on the same EditText.
     */
    public void addSearchTextWatcher(TextWatcher watcher) {
        View editSearch = findView(R.id.actionBarSearchEt);
        if (editSearch != null) {
            ((EditText) editSearch).addTextChangedListener(watcher);
        }
    }

    /**
     * A null listener also clears the background (resource 0), so an inactive left area shows no
     * pressed state. The right-side listener setters follow the same pattern.
     */
    public void setLeftClickListener(OnClickListener listener) {
        View left = findView(R.id.actionBarLeftRl);
        if (left != null) {

            if (listener == null) {
                left.setBackgroundResource(0);
            } else if (rippleEnabled) {
                left.setBackgroundResource(R.drawable.c_action_bar);
            }
            left.setOnClickListener(listener);
        }
    }

    public void setSearchEditorActionListener(OnEditorActionListener listener) {
        View editSearch = findView(R.id.actionBarSearchEt);
        if (editSearch != null) {
            ((EditText) editSearch).setOnEditorActionListener(listener);
        }
    }

    public void setSearchButtonText(CharSequence c) {
        TextView btnSearch = (TextView) findView(R.id.actionBarSearchBtn);
        if (btnSearch != null) {
            btnSearch.setText(c);
        }
    }

    /**
     * Set left button content
     *
     * @param content the content
     */
    public void setLeftContent(Object content) {
        // hide names the view the final step hides: the text view when an icon is set, and the
        // icon when text is set. In the other branches it stays 0.
        int hide = 0;

        // An Integer is a drawable id here. It is remembered in backIcon only when the image view
        // exists.
        if (content instanceof Integer) {
            View iv = findView(R.id.actionBarIvLeft);
            if (iv != null) {
                ((ImageView) iv).setImageResource((int) content);
                backIcon = (int)content;
                if (iv.getVisibility() != View.VISIBLE) {
                    iv.setVisibility(View.VISIBLE);
                }
            }

            hide = R.id.actionBarTvLeft;
        } else if (content instanceof CharSequence) {
            View tv = findView(R.id.actionBarTvLeft);
            if (tv != null) {
                ((TextView) tv).setText((CharSequence) content);
                backText = content.toString();
                if (tv.getVisibility() != View.VISIBLE) {
                    tv.setVisibility(View.VISIBLE);
                }
            }

            hide = R.id.actionBarIvLeft;
        } else if (content instanceof ButtonInfo) {
            View iv = findView(R.id.actionBarIvLeft);
            if (iv != null) {
                ((ImageView) iv).setImageResource(((ButtonInfo) content).icon);
                if (iv.getVisibility() != View.VISIBLE) {
                    iv.setVisibility(View.VISIBLE);
                }
            }

            View tv = findView(R.id.actionBarTvLeft);
            if (tv != null) {
                ((TextView) tv).setText(((ButtonInfo) content).text);
                if (tv.getVisibility() != View.VISIBLE) {
                    tv.setVisibility(View.VISIBLE);
                }
            }
            backButton = (ButtonInfo)content;

        } else {
            View iv = findView(R.id.actionBarIvLeft);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }

            View tv = findView(R.id.actionBarTvLeft);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        // Runs after every branch, so switching from text to icon, or from icon to text, hides the
        // view that was showing before.
        View d = findView(hide);
        if (d != null) {
            d.setVisibility(View.GONE);
        }
    }

    /**
     * false maps to INVISIBLE rather than GONE, so the right area keeps its space and the title
     * does not shift.
     */
    public void setRightVisible(boolean show) {
        setRightVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The argument is a drawable id. Showing the second right icon also hides its text view, so
     * the two never show at once after this call.
     */
    public void setRight2Icon(int markRemove) {
        View right2 = findView(R.id.actionBarIvRight2);
        if (right2 != null) {
            ((ImageView) right2).setImageResource(markRemove);
            if (right2.getVisibility() != View.VISIBLE) {
                right2.setVisibility(View.VISIBLE);
            }
            View right2text = findView(R.id.actionBarTvRight2);
            if (right2text != null) {
                right2text.setVisibility(View.GONE);
            }
        }
    }

    public void setRightIconSize(int width, int height) {
        View right = findView(R.id.actionBarIvRight);
        if (right != null) {
            if (right.getLayoutParams() != null) {
                right.getLayoutParams().width = width;
                right.getLayoutParams().height = height;
            }
        }
    }

    /**
     * Set click listener to right button
     *
     * @param listener the listener
     */
    public void setRightClickListener(OnClickListener listener) {
        View right = findView(R.id.actionBarRightRl);
        if (right != null) {
            if (listener == null) {
                right.setBackgroundResource(0);
            } else if (rippleEnabled) {
                right.setBackgroundResource(R.drawable.c_action_bar);
            }
            right.setOnClickListener(listener);
        }
    }

    public void setSearchHint(CharSequence c) {
        View et = findView(R.id.actionBarSearchEt);
        if (et != null) {
            ((EditText) et).setHint(c);
        }
    }

    /**
     * Set right button content
     *
     * @param content the content
     */
    public void setRightContent(Object content) {
        // null hides both right views. An Integer shows the icon and hides the text, and a
        // CharSequence shows the text and hides the icon. Other types are ignored, and each hide
        // step happens only when the shown view was found.
        if (content == null) {
            View iv = findView(R.id.actionBarIvRight);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }

            View tv = findView(R.id.actionBarTvRight);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        } else if (content instanceof Integer) {
            View iv = findView(R.id.actionBarIvRight);
            if (iv != null) {
                ((ImageView) iv).setImageResource((int) content);
                if (iv.getVisibility() != View.VISIBLE) {
                    iv.setVisibility(View.VISIBLE);
                }
                View right2text = findView(R.id.actionBarTvRight);
                if (right2text != null) {
                    right2text.setVisibility(View.GONE);
                }
            }
        } else if (content instanceof CharSequence) {
            View tv = findView(R.id.actionBarTvRight);
            if (tv != null) {
                ((TextView) tv).setText((CharSequence) content);
                if (tv.getVisibility() != View.VISIBLE) {
                    tv.setVisibility(View.VISIBLE);
                }
                View right2 = findView(R.id.actionBarIvRight);
                if (right2 != null) {
                    right2.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Enabling restores the remembered left content and wires the back handling. Disabling only
     * removes the listener and background, so the icon or text stays visible.
     */
    public void setBackButtonEnabled(boolean enable) {
        if (enable) {
            applyLeftContent();

            setLeftClickListener(createBackClickListener());
        } else {

            setLeftClickListener(null);
        }
    }

    /**
     * Hides the whole bar container, the parent of the root child, rather than only the bar
     * contents.
     */
    public void hideRoot() {
        View rootParent = getRootParent();
        if (rootParent != null) {
            rootParent.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is checked and changed on the icon's parent, which is cast to View, so the whole
     * third right slot appears.
     */
    public void setRight3Icon(int resId) {
        View right2 = findView(R.id.actionBarIvRight3);
        if (right2 != null) {
            ((ImageView) right2).setImageResource(resId);
            if (((View) right2.getParent()).getVisibility() != View.VISIBLE) {
                ((View) right2.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRight01ClickListener(OnClickListener listener) {
        View right = findView(R.id.actionBarRightRl01);
        if (right != null) {
            if (listener == null) {
                right.setBackgroundResource(0);
            } else if (rippleEnabled) {
                right.setBackgroundResource(R.drawable.c_action_bar);
            }
            right.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the left and right setters, an Integer here is a string resource passed to setText,
     * and a Bitmap goes to the title image. Showing one kind does not hide the other, and unknown
     * types are ignored.
     */
    public void setTitleContent(Object content) {
        if (content == null) {
            View iv = findView(R.id.actionBarIvTitle);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }

            View tv = findView(R.id.actionBarTvTitle);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        } else if (content instanceof Integer) {
            View tv = findView(R.id.actionBarTvTitle);
            if (tv != null) {
                ((TextView) tv).setText((int) content);
                if (tv.getVisibility() != View.VISIBLE) {
                    tv.setVisibility(View.VISIBLE);
                }
            }
        } else if (content instanceof Bitmap) {
            View iv = findView(R.id.actionBarIvTitle);
            if (iv != null) {
                ((ImageView) iv).setImageBitmap((Bitmap) content);
                if (iv.getVisibility() != View.VISIBLE) {
                    iv.setVisibility(View.VISIBLE);
                }
            }
        } else if (content instanceof CharSequence) {
            View tv = findView(R.id.actionBarTvTitle);
            if (tv != null) {
                ((TextView) tv).setText((CharSequence) content);
                if (tv.getVisibility() != View.VISIBLE) {
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Entering search mode swaps the button row for the search layout and gives the search back
     * area the same back handling as the left button. Leaving it only restores visibility and
     * keeps that listener.
     */
    public void setSearchMode(boolean searchMode) {
        if (searchMode) {
            setViewVisibility(R.id.actionBarBtnRl, View.GONE);
            setViewVisibility(R.id.actionBarSearchL, View.VISIBLE);

            View b = findView(R.id.actionBarSearchBackRl);
            if (b != null) {
                b.setOnClickListener(createBackClickListener());
            }

        } else {
            setViewVisibility(R.id.actionBarBtnRl, View.VISIBLE);
            setViewVisibility(R.id.actionBarSearchL, View.GONE);
        }
    }

    /**
     * Returns null when there is no root child, or when its parent is not a View, as at the top of
     * a window.
     */
    public View getRootParent() {
        View r = getRootChild();
        if (r == null) {
            return null;
        }
        if (r.getParent() == null) {
            return null;
        }
        if (r.getParent() instanceof  View) {
            return (View) r.getParent();
        }
        return null;
    }

    /**
     * The colour moves to the container, and the child's background becomes 0 (transparent) so the
     * container colour shows through.
     */
    public void setRootBackgroundColor(int color) {
        View p = getRootParent();
        if (p != null) {
            p.setBackgroundColor(color);

            View child = getRootChild();
            if (child != null) {
                child.setBackgroundColor(0);
            }
        }
    }

    public void setRight02ClickListener(OnClickListener listener) {
        View right = findView(R.id.actionBarRightRl02);
        if (right != null) {
            if (listener == null) {
                right.setBackgroundResource(0);
            } else if (rippleEnabled) {
                right.setBackgroundResource(R.drawable.c_action_bar);
            }
            right.setOnClickListener(listener);
        }
    }

    /**
     * Besides toggling enabled, it recolours the button text with one of two fixed ARGB colours,
     * one for each state.
     */
    public void setSearchButtonEnabled(boolean enabled) {
        TextView view = (TextView) findView(R.id.actionBarSearchBtn);
        if (view != null) {
            view.setEnabled(enabled);
            if (enabled) {
                view.setTextColor(Color.parseColor("#FF00A7E5"));
            } else {
                view.setTextColor(Color.parseColor("#FFB2B2B2"));
            }
        }
    }

    public View getRootChild() {
        return findView(R.id.actionBarRootChild);
    }

    public void setRightVisibility(int visibility) {
        View right = findView(R.id.actionBarRightRl);
        if (right != null) {
            right.setVisibility(visibility);
        }
    }

    public void setRight03ClickListener(OnClickListener listener) {
        View right = findView(R.id.actionBarRightRl03);
        if (right != null) {
            if (listener == null) {
                right.setBackgroundResource(0);
            } else if (rippleEnabled) {
                right.setBackgroundResource(R.drawable.c_action_bar);
            }
            right.setOnClickListener(listener);
        }
    }

    public void setSearchBackVisible(boolean visible) {
        View searchBack = findView(R.id.actionBarSearchBack);
        if (searchBack != null) {
            if (visible) {
                searchBack.setVisibility(View.VISIBLE);
            } else {
                searchBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replays the remembered value through setLeftContent, which records the same value again. Any
     * later change to displayMode affects every controller, because the field is static.
     */
    public void applyLeftContent() {
        switch (displayMode) {
            case WORD:
                setLeftContent(backText);
                break;
            case PIC:
                setLeftContent(backIcon);
                break;
            case BOTH:
                setLeftContent(backButton);
                break;
        }
    }

    public void setMode(int mode){
        this.mode = mode;
    }


    public void setSearchClickListener(OnClickListener listener) {
        View search = findView(R.id.actionBarSearchBtn);
        if (search != null) {
            search.setOnClickListener(listener);
        }
    }

    /**
     * Returns an empty string rather than null when the title view is missing, so callers can
     * compare it without a null check.
     */
    public String getTitle() {
        View title = findView(R.id.actionBarTvTitle);
        if (title != null) {
            return ((TextView) title).getText().toString();
        }
        return "";
    }

    /**
     * Reports false both when the button is disabled and when it cannot be found.
     */
    public boolean isSearchEnabled() {
        TextView view = (TextView) findView(R.id.actionBarSearchBtn);
        if (view != null) {
            if (view.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public String getSearchText() {
        View title = findView(R.id.actionBarSearchEt);
        if (title != null) {
            return ((EditText) title).getText().toString();
        }
        return "";
    }


    /**
     * 移除searchview
     */
    public void removeSearchView() {
        // Removes the view from the same ViewGroup that isSearchViewAttached inspects, and
        // refreshes the system bars for the host's activity. searchOption is kept when no parent
        // is found, and a View host gets no refresh.
        if (isSearchViewAttached()) {

            View root = getRootParent();
            if (root != null) {
                ViewParent parent = root.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(searchOption);

                    searchOption = null;

                    if (host instanceof Activity) {
                        SystemBarHelper.refresh((Activity) host);
                    } else if (host instanceof BaseFragment) {
                        SystemBarHelper.refresh(((BaseFragment) host).getActivity());
                    }
                }
            }
        }
    }

    /**
     * 是否已经添加searchview
     * @return true if the search view is attached
     */
    public boolean isSearchViewAttached() {
        // Membership is tested with indexOfChild on the parent of the root container, the same
        // place removeSearchView removes from.
        if (searchOption != null) {
            View root = getRootParent();
            if (root != null) {
                ViewParent parent = root.getParent();
                if (parent != null) {
                    return ((ViewGroup) parent).indexOfChild(searchOption) >= 0;
                }
            }

            // failed to get root to test, we consider the view still attached in this case
            return true;
        }

        return false;
    }
}
