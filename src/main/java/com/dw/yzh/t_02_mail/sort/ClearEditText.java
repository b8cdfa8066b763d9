/*
 * Adds a tap-to-clear icon to an EditText, in its right compound-drawable slot. init takes the
 * icon from a right drawable set in the layout, or else from a built-in resource, then registers
 * the view as its own focus and text listener. Focus changes and text changes toggle the icon, and
 * onTouchEvent clears the text when a touch is released over it.
 */
package com.dw.yzh.t_02_mail.sort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dw.yzh.R;

public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right slot, in the order left, top, right,
        // bottom.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(
                    R.drawable.mi_emotionstore_progresscancelbtn);
        }
        // setCompoundDrawables draws drawables at their own bounds, so the bounds are fixed once
        // here to the intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test runs only while the icon is shown, because setClearIconVisible puts null
        // into that slot when it is hidden.
        if (getCompoundDrawables()[2] != null) {
            // touch lies on the clear icon at the right edge
            boolean rectX = (event.getX() > (getWidth() - getPaddingRight() - clearDrawable
                    .getIntrinsicWidth()))
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            // Only the release clears the text. The event still goes to super so normal cursor and
            // focus handling continue.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (rectX) {
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        // The other three slots are read back and passed unchanged, so only the right drawable
        // changes.
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // Shows the icon for any non-empty text even without focus, for example after setText from
        // code.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
