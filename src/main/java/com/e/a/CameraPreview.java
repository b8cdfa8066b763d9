package com.e.a;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.api.AppBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Swapped because preview sizes are listed in the sensor's landscape orientation while the
     * display is rotated 90 degrees.
     */
    private int previewWidth = AppBase.getScreenHeight();
    private int previewHeight = AppBase.getScreenWidth();
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Areas are computed as long so large sizes cannot overflow int. signum keeps the
            // result at -1, 0 or 1.
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    };

    public CameraPreview(Context context, Camera camera) {
        super(context);

        this.camera = camera;

        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 根据手机的分辨率选择一个理想的预览大小
     */
    private Camera.Size chooseOptimalSize(int width, int height, List<Camera.Size> choices) {
        //根据预览框的大小选择一个理想的预览大小
        Camera.Size res = choices.get(0);
        // Collect the supported resolutions with the same aspect ratio that are at least as big as the preview Surface
        List<Camera.Size> bigEnough = new ArrayList<>();
        // A size qualifies if it covers the target with the same aspect ratio in either
        // orientation. For a 1920x1080 target, 1920x1080 passes by cross-multiplication.
        for (Camera.Size option : choices) {
            if ((option.width >= width && option.height >= height
                    && option.width * height == option.height * width)
                    ||
                    (option.height >= width
                            && option.width >= height
                            && option.width * width == option.height * height)) {
                bigEnough.add(option);
            }
        }
        Camera.Size optimalSize;
        // Pick the smallest of those, assuming we found any
        if (bigEnough.isEmpty()) {
            // If there is no perfect-matching resolution, pick the first one that is at least as big as the preview Surface.

            for (Camera.Size option : choices) {
                // Takes the first fitting size in list order, not the smallest.
                if (option.width >= width && option.height >= height) {
                    optimalSize = option;
                    return optimalSize;
                }
            }
        } else {
            // There is a perfect-matching resolutions found, pick the smallest.
            optimalSize = java.util.Collections.min(bigEnough, sizeComparator);
            return optimalSize;
        }

        // If there is no big enough resolution, fall back to the first one.
        return res;
    }

    private void applyPreviewSize(int w, int h) {
        // Screen dimensions of 0 skip configuration. An empty size list would throw in
        // chooseOptimalSize.
        if(camera != null && w > 0) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> choices = camera.getParameters().getSupportedPreviewSizes();
                Camera.Size size = chooseOptimalSize(w, h, choices);
                Log.i("wtf", "opPreviewSize-> " + size.width + " " + size.height);
                parameters.setPreviewSize(size.width, size.height);
                // Continuous-picture focus is only requested when the camera supports it.
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * 设置闪光灯模式
     */
    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public void surfaceChanged(SurfaceHolder surfacehHolder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        try {
            camera.setPreviewDisplay(holder);
            // start preview with new settings
            camera.setDisplayOrientation(90);
            // The surface's own width and height are ignored; the size always comes from the
            // screen dimensions.
            applyPreviewSize(previewWidth, previewHeight);
        } catch (Exception e) {
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            if(camera != null) {
                camera.setPreviewDisplay(holder);
                applyPreviewSize(previewWidth, previewHeight);
            }
        } catch (IOException e) {
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
