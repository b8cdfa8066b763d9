/*
 * Image view built on Fresco's SimpleDraweeView that adds helpers for loading images from resource
 * ids, assets and URIs, optionally resized to the view's size or auto-rotated by orientation.
 * Resized and rotated loads build an ImageRequest and install a new pipeline controller, while
 * plain loads go through setImageURI. A separate type and path pair can be stored and read back,
 * but none of the loading methods read it.
 */
package com.z.api.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;

public class BaseDraweeView extends SimpleDraweeView {
    private String uriString;//路径
    private String uriType;//路径类型

    public BaseDraweeView(Context context) {
        super(context);
    }

    public BaseDraweeView(Context context, com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public BaseDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public BaseDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

    /**
     * Builds a URI with the res scheme and the resource id as its path, the same form that
     * setImageURI(int) passes to Fresco.
     */
    public static String resUriFromId(int resid) {
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resid)).build();
        return uri.toString();
    }

    /**
     * Only records the pair for the getters below; it does not load or change the displayed image.
     */
    public void setUriInfo(String type, String path) {
        this.uriString = path;
        this.uriType = type;
    }

    public String getUriString() {
        return uriString;
    }

    public String getUriType() {
        return uriType;
    }


    /**
     * 按BaseDraweeView尺寸缩放解码图片，尺寸未知时直接加载
     */
    public void setAdaptationImageURI(Uri uri){
        int w = 0;
        int h = 0;

        // The measured size is used when both sides are known, but it is zero before layout, so
        // the declared layout params are tried instead.
        if(getWidth() != 0 && getHeight() != 0) {
            w = getWidth();
            h = getHeight();
        } else if(getLayoutParams() != null) {
            w = getLayoutParams().width;
            h = getLayoutParams().height;
        }

        // Layout params may hold MATCH_PARENT or WRAP_CONTENT, which are negative. For example, a
        // 200 by WRAP_CONTENT view gets h = -2 and falls through to an unresized load, while a
        // measured 300 by 150 view is decoded with ResizeOptions(300, 150).
        if(w <= 0 || h <= 0) {
        } else {
            com.facebook.imagepipeline.request.ImageRequest qualityRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.
                    newBuilderWithSource(uri).
                    setResizeOptions(new ResizeOptions(w, h)).
                    build();
            com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.
                    newDraweeControllerBuilder().setImageRequest(qualityRequest)).build();
            // Returning here skips the plain setImageURI below, which would replace this
            // controller.
            setController(controller);
            return;
        }
        setImageURI(uri);
    }

    public void setAdaptationImageURI(String url) {
        // A null url is passed on as a null Uri rather than parsed.
        Uri uri = null;
        if(url != null) {
            uri = Uri.parse(url);
        }
        setAdaptationImageURI(uri);
    }

    /**
     * 根据图片方向自动旋转
     */
    public void setAutoRotateImageURI(Uri uri) {

        // Auto-rotation makes the pipeline rotate the decoded image by its orientation metadata,
        // such as EXIF in a camera JPEG.
        com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri).setAutoRotateEnabled(true).build();
        com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.
                newDraweeControllerBuilder().setImageRequest(request)).build();
        setController(controller);
    }

    public void setFailureImage(int resId) {
        // Any exception from the hierarchy is printed and swallowed, so callers never see a
        // failure here.
        try {
            getHierarchy().setFailureImage(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setImageURI(int resId) {
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
        super.setImageURI(uri);
    }

    public void setImageURIAssets(String path) {
        Uri uri = Uri.parse("asset:///" + path);
        super.setImageURI(uri);
    }
}
