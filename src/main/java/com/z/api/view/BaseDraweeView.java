package com.z.api.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.e.h.e;
import com.facebook.imagepipeline.c.d;

public class BaseDraweeView extends e {
    private String uriString;//路径
    private String uriType;//路径类型

    public BaseDraweeView(Context context) {
        super(context);
    }

    public BaseDraweeView(Context context, com.facebook.e.e.a_2 hierarchy) {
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

    public static String resUriFromId(int resid) {
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resid)).build();
        return uri.toString();
    }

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

        if(getWidth() != 0 && getHeight() != 0) {
            w = getWidth();
            h = getHeight();
        } else if(getLayoutParams() != null) {
            w = getLayoutParams().width;
            h = getLayoutParams().height;
        }

        if(w <= 0 || h <= 0) {
        } else {
            com.facebook.imagepipeline.k.a_2 qualityRequest = com.facebook.imagepipeline.k.b_2.
                    a(uri).
                    a(new d(w, h)).
                    l();
            com.facebook.e.a.a.b_2 controller = (com.facebook.e.a.a.b_2) ((com.facebook.e.a.a.c) com.facebook.e.a.a.a_2.
                    a().b(qualityRequest)).j();
            setController(controller);
            return;
        }
        setImageURI(uri);
    }

    public void setAdaptationImageURI(String url) {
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

        com.facebook.imagepipeline.k.a_2 request = com.facebook.imagepipeline.k.b_2.a(uri).a(true).l();
        com.facebook.e.a.a.b_2 controller = (com.facebook.e.a.a.b_2) ((com.facebook.e.a.a.c) com.facebook.e.a.a.a_2.
                a().b(request)).j();
        setController(controller);
    }

    public void setFailureImage(int resId) {
        try {
            getHierarchy().a(resId);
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
