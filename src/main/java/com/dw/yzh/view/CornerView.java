/*
 * Draws a diagonal ribbon badge across one corner of a view. A centred vertical container holds a
 * coloured TextView above an empty spacer; the container is rotated by the chosen CornerLocation
 * and, once attached, given negative side margins equal to this view's width. Colour, padding,
 * text size and text come from XML attributes or the setters, and setLocation re-applies the
 * rotation.
 */
package com.dw.yzh.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.yzh.R;

public class CornerView extends RelativeLayout {
    private LinearLayout contentLayout; //角标的容器
    private TextView cornerText; //角标内容显示控件
    private View spacerView; //填充控件的空位，主要用来控制布局大小

    /**
     * Applied at the end of initCorner and again by each setLocation call.
     */
    private CornerLocation location = CornerLocation.RIGHT_BOTTOM; //角标出现的位置

    public CornerView(Context context) {
        super(context);
        initCorner(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCorner(context, attrs);
    }

    public CornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCorner(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CornerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCorner(context, attrs);
    }

    /**
     * 更新角标旋转属性
     */
    private void updateCornerRotation() {
        cornerText.setScaleX(1);
        cornerText.setScaleY(1);
        // Each corner gets its own angle, 90 degrees apart: -45, 45, -135 and 135, turning the
        // container about its centre.
        switch (location) {
            case LEFT_TOP:
                contentLayout.setRotation(-45);
                break;
            case RIGHT_TOP:
                contentLayout.setRotation(45);
                break;
            case LEFT_BOTTOM:
                contentLayout.setRotation(-135);
                break;
            case RIGHT_BOTTOM:
                contentLayout.setRotation(135);
                // At 135 degrees the text would read upside down, so it is flipped back. This
                // scale is reset before each location is applied.
                cornerText.setScaleX(-1);
                cornerText.setScaleY(-1);
                break;
        }
    }


    /**
     * Reads the CornerView attributes by index (0 colour, 1 padding, 2 text size, 3 text), each
     * with a default, then builds the badge views and applies the current rotation.
     */
    private void initCorner(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerView);
        int normalColor = 0;
        if (ta.hasValue(0)) {
            normalColor = ta.getColor(0, 0);
        } else {
            // Without a colour attribute a fixed default colour is used.
            normalColor = Color.parseColor("#fc485b");
        }
        int cornerPadding = 0;
        if (ta.hasValue(1)) {
            cornerPadding = ta.getDimensionPixelOffset(1, 0);
        }

        // The default 9 is applied below in pixels, not sp, matching the pixel value getDimension
        // returns for the attribute.
        float textSize = 9;
        if (ta.hasValue(2)) {
            textSize = ta.getDimension(2, 9);
        }

        String text = "";
        if (ta.hasValue(3)) {
            text = ta.getString(3);
        }
        // Every read above must come before recycle, since the array can't be used afterwards.
        ta.recycle();


        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        cornerText = new TextView(context);
        cornerText.setTextColor(Color.WHITE);
        cornerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cornerText.setText(text);
        cornerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        cornerText.setBackgroundColor(normalColor);
        // Padding goes only above and below the text, thickening the band.
        cornerText.setPadding(0, cornerPadding, 0, cornerPadding);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cornerText.setLayoutParams(contentParams);
        contentLayout.addView(cornerText);
        spacerView = new View(context);
        // The spacer sits below the text, so the text fills one half of the container that gets
        // rotated.
        contentLayout.addView(spacerView);

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Negative side margins let the container be wider than this view; onAttachedToWindow
        // replaces the -30 with the view's own width.
        contentLayoutParams.setMargins(-30, 0, -30, 0);
        contentLayoutParams.addRule(CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);

        addView(contentLayout);
        updateCornerRotation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Gives the spacer the same height setting as the text, pairing the text with an equal
        // slot below it.
        spacerView.getLayoutParams().height = cornerText.getLayoutParams().height;

        LayoutParams contentLayoutParams = (LayoutParams) contentLayout.getLayoutParams();
        // With a fixed width of 60px, both margins become -60, letting the container reach past
        // each side so the rotated band can cross the corner.
        contentLayoutParams.rightMargin = contentLayoutParams.leftMargin = -getLayoutParams().width;
        contentLayout.setLayoutParams(contentLayoutParams);
    }

    /**
     * 设置角标颜色
     */
    public void setCornerColor(int color) {
        // Only the text's background carries the colour, so this repaints the whole band.
        cornerText.setBackgroundColor(color);
    }

    /**
     * 设置角标在目标View上的相对位置(四个角的任意一个)
     */
    public void setLocation(CornerLocation location)
    {
        this.location = location;
        // The rotation is applied only once the views exist; the stored location is otherwise
        // picked up by initCorner.
        if (contentLayout != null)
        {
            updateCornerRotation();
        }
    }

    /**
     * 设置角标的文字描述(resId)
     */
    public void setText(int textId)
    {
        // textId is a string resource id.
        cornerText.setText(textId);
    }

    /**
     * 设置角标的文字描述(text)
     */
    public void setText(String text)
    {
        cornerText.setText(text);
    }

    /**
     * 角标的位置
     */
    public enum CornerLocation
    {
        /**
         * 位于目标控件的左上角
         */
        LEFT_TOP,
        /**
         * 位于目标控件的右上角
         */
        RIGHT_TOP,
        /**
         * 位于目标控件的左下角
         */
        LEFT_BOTTOM,
        /**
         * 位于目标控件的右下角
         */
        RIGHT_BOTTOM
    }
}
