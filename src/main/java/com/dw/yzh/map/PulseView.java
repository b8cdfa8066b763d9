/*
 * ImageView that draws a pulsing dot. startAnimation starts a background thread that grows radius
 * by 3 every 40 ms and redraws with postInvalidate; onDraw paints a fading expanding circle and a
 * solid centre dot. The loop ends once stopAnimation clears the shared animating flag.
 */
package com.dw.yzh.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class PulseView extends ImageView {

    public PulseView(Context context) {
        super(context);
        init();
    }

    private void init() {

    }

    private boolean animating = false;

    public void startAnimation() {

        // The flag check keeps repeated calls from starting a second thread.
        if (!animating) {
            animating = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int time = 0;
                    while (animating) {
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Trace: after n ticks, time = 40n. The reset happens when 40n > 5000, at
                        // n = 126, when radius has reached 378.
                        radius += 3;
                        time += 40;
                        if(time > duration){
                            radius = 0;
                            time = 0;
                        }

                        // postInvalidate is used because this loop does not run on the UI thread.
                        postInvalidate();
                    }
                }
            }).start();
        }
    }

    public void stopAnimation() {
        animating = false;
        // With animating false, onDraw draws only the ImageView's own content.
        postInvalidate();
    }


    private int color = Color.parseColor("#3091fd");
    private int radius = 0;
    /**
     * Measured in the same units the loop adds each tick (40 per sleep).
     */
    private long duration = 5000;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            int width = Math.min(getWidth(), getHeight());
            float cx = getWidth() / 2F;
            float cy = getHeight() / 2F;
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            int circleRadius = width / 2;

            //绘制渐变效果的圆形
            paint.setColor(color);
            // The circle is drawn only while radius is at most half the shorter side. Alpha falls
            // linearly from 155 to 0; for example, circleRadius 60 and radius 30 give (1 - 0.5) *
            // 155 = 77. For the rest of the cycle nothing is drawn until the reset.
            if (radius <= circleRadius) {
                paint.setAlpha((int) ((1 - ((float) radius) / circleRadius) * 155));
                canvas.drawCircle(cx, cy, radius, paint);
            }

            //最中心的小圆
            paint.setAlpha(255);
            // The centre dot is one sixth of circleRadius, at full opacity.
            canvas.drawCircle(cx, cy, circleRadius / 6F, paint);
        }


    }
}
