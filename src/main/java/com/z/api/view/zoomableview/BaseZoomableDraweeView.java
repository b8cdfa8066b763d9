package com.z.api.view.zoomableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.z.api.view.BaseDraweeView;

/**
 * Image view that zooms by pinch or zoomTo and pans by drag. The zoom is a transform drawn over
 * the image as the view itself fits it; scale 1.0 shows the image as loaded.
 * Limit flags (setLimitType) keep the image on screen: LIMIT_TRANSLATION_X / _Y keep it centred
 * when smaller than the view and leave no gap at an edge when larger; LIMIT_SCALE keeps the scale
 * between MIN_SCALE and MAX_SCALE.
 */
public class BaseZoomableDraweeView extends BaseDraweeView {
    public static final int LIMIT_NONE = 0;
    public static final int LIMIT_TRANSLATION_X = 1;
    public static final int LIMIT_TRANSLATION_Y = 2;
    public static final int LIMIT_SCALE = 4;

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix transform = new Matrix();
    private int limitType = LIMIT_NONE;
    private Uri imageUri;
    private TapListener tapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public BaseZoomableDraweeView(Context context) {
        super(context);
        initGestures(context);
    }

    public BaseZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public BaseZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    private void initGestures(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || e2.getPointerCount() > 1) {
                    return false;
                }
                transform.postTranslate(-distanceX, -distanceY);
                applyLimits();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener != null && tapListener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener != null && tapListener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onLongPress(e);
                }
            }
        });
        // Off until a caller turns it on, so a long hold does not interrupt dragging.
        gestureDetector.setIsLongpressEnabled(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getScaleFactor();
                float target = limitScale(current * detector.getScaleFactor());
                transform.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                applyLimits();
                invalidate();
                return true;
            }
        });
    }

    /**
     * Loads the image at uri (a uri string such as "file:///sdcard/a.jpg") at scale 1.0.
     */
    public void setImageWithURI(String uri) {
        imageUri = Uri.parse(uri);
        transform.reset();
        setImageURI(imageUri);
        invalidate();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * An OR of LIMIT_TRANSLATION_X, LIMIT_TRANSLATION_Y and LIMIT_SCALE, or LIMIT_NONE.
     */
    public void setLimitType(int limitType) {
        this.limitType = limitType;
        applyLimits();
        invalidate();
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setIsLongpressEnabled(boolean enabled) {
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    /**
     * The current zoom; 1.0 when not zoomed.
     */
    public float getScaleFactor() {
        float[] values = new float[9];
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The image's rectangle on screen, in this view's coordinates, with the zoom applied.
     */
    public RectF getTransformedImageBounds() {
        RectF bounds = getImageBounds();
        transform.mapRect(bounds);
        return bounds;
    }

    /**
     * Zooms to scale so that imagePoint, given as fractions of the image's width and height (0.5,
     * 0.5 is its centre), lands on viewPoint, in this view's coordinates.
     */
    public void zoomTo(float scale, PointF imagePoint, PointF viewPoint) {
        scale = limitScale(scale);
        RectF bounds = getImageBounds();
        float px = bounds.left + imagePoint.x * bounds.width();
        float py = bounds.top + imagePoint.y * bounds.height();
        transform.setScale(scale, scale);
        transform.postTranslate(viewPoint.x - scale * px, viewPoint.y - scale * py);
        applyLimits();
        invalidate();
    }

    /**
     * The image's rectangle as the view draws it unzoomed; the whole view when no image is set.
     */
    private RectF getImageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getBounds().isEmpty()) {
            return new RectF(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        RectF bounds = new RectF(drawable.getBounds());
        getImageMatrix().mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    private float limitScale(float scale) {
        if ((limitType & LIMIT_SCALE) != 0) {
            return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        }
        return scale;
    }

    private void applyLimits() {
        if ((limitType & LIMIT_SCALE) != 0) {
            float current = getScaleFactor();
            float limited = limitScale(current);
            if (limited != current) {
                transform.postScale(limited / current, limited / current, getWidth() / 2f, getHeight() / 2f);
            }
        }
        RectF image = getTransformedImageBounds();
        float dx = 0;
        float dy = 0;
        if ((limitType & LIMIT_TRANSLATION_X) != 0) {
            dx = limitOffset(image.left, image.right, 0, getWidth());
        }
        if ((limitType & LIMIT_TRANSLATION_Y) != 0) {
            dy = limitOffset(image.top, image.bottom, 0, getHeight());
        }
        transform.postTranslate(dx, dy);
    }

    /**
     * The shift that centres [start, end] in [viewStart, viewEnd] when it is shorter, or else
     * closes a gap at either edge.
     */
    private static float limitOffset(float start, float end, float viewStart, float viewEnd) {
        if (end - start <= viewEnd - viewStart) {
            return (viewStart + viewEnd) / 2f - (start + end) / 2f;
        }
        if (start > viewStart) {
            return viewStart - start;
        }
        if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
