/*
 * Draws a vertical index of the entries in indexLetters and reports which one the finger is over.
 * dispatchTouchEvent maps the touch y to a row; on a change of row it tells the listener, updates
 * the optional hint TextView and stores lastIndex. onDraw then highlights that row with a circle
 * in the theme color. Both methods use the same layout: rows share 86% of the view height and
 * start 7% from the top. Releasing or cancelling the touch clears the highlight and hides the
 * hint.
 */
package com.dw.yzh.t_02_mail.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.yzh.R;

public class SideBar extends View {
    /**
     * Public and mutable; both the touch mapping and the drawing divide by its length, so it must
     * never be empty.
     */
    public static String[] indexLetters = {"☆", "#", "A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * -1 means no row is highlighted. It is also compared with each new index, so the listener
     * fires only when the row changes.
     */
    private int lastIndex = -1;
    private OnTouchingLetterChangedListener listener;
    private int textSize = 30;
    private Paint paint = new Paint();
    private TextView hintView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = lastIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // letters take up 86% of the view height, in rows of onDraw's height below its 7% top
        // offset
        final int index = (int) ((y - (int) (getHeight() * 0.07)) / ((int) (getHeight() * 0.86f) / indexLetters.length));
        // Example: height 1000 gives rows of 860/28 = 30 below an offset of 70. y=500 gives
        // (500-70)/30 = 14, which is "M". A small negative value truncates to 0.
        switch (action) {
            // Resetting lastIndex to -1 means touching the same letter again is reported anew.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                lastIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Any other action, such as down or move, shows the pressed background. An
                // out-of-range index, for example from a touch below the last row, is ignored and
                // the previous highlight stays.
                setBackgroundResource(R.drawable.mi_sidebar_background);
                if (oldIndex != index) {
                    if (index >= 0 && index < indexLetters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(indexLetters[index]);
                        }
                        if (hintView != null) {
                            hintView.setText(indexLetters[index]);
                            hintView.setVisibility(View.VISIBLE);
                        }

                        lastIndex = index;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event, so the view keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = (int) (getHeight() * 0.86f);
        int width = getWidth();
        int singleHeight = height / indexLetters.length;
        for (int i = 0; i < indexLetters.length; i++) {
            paint.setColor(Color.parseColor("#333333"));
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float xPos = width / 2 - paint.measureText(indexLetters[i]) / 2;
            // yPos is the baseline at the bottom of row i. With height 1000 the rows are 30 high,
            // so row 0's baseline is 30 + 70 = 100.
            float yPos = singleHeight * i + singleHeight + (int) (getHeight() * 0.07);
            if (i == lastIndex) {
                paint.setColor(getResources().getColor(R.color.themeColor));
                // The circle sits on the letter's horizontal middle, raised by half the text
                // width, with radius textSize.
                canvas.drawCircle(xPos + paint.measureText(indexLetters[i]) / 2, yPos - paint.measureText(indexLetters[i]) / 2, textSize, paint);
                paint.setColor(Color.parseColor("#ffffff"));
            }
            canvas.drawText(indexLetters[i], xPos, yPos, paint);
            // reset clears color, anti-aliasing and size, which is why all three are set again on
            // every pass.
            paint.reset();
        }

    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; when null, touches still reach the listener and only the hint display is skipped.
     */
    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
