// Stand-in for Fresco's SimpleDraweeView (obfuscated as com.facebook.e.h.e): an ImageView whose
// setImageURI(Uri|String) really loads the image. res:/<id> is shown at once; file paths,
// file://, content://, asset:/// and http(s) URLs are fetched and decoded by the stand-in image
// pipeline on a worker thread and set on the main thread, unless another image was set meanwhile.
// On failure the hierarchy's failure image, if any, is shown.
package com.facebook.e.h;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.c.c;
import com.facebook.common.g.a_2;
import com.facebook.e.a.a.b_2;

import java.util.concurrent.Executor;

public class e extends ImageView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                MAIN.post(command);
            }
        }
    };

    private com.facebook.e.e.a_2 hierarchy;
    private b_2 controller;

    public e(Context context) {
        super(context);
        init(null);
    }

    public e(Context context, com.facebook.e.e.a_2 hierarchy) {
        super(context);
        init(hierarchy);
    }

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null);
    }

    public e(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(null);
    }

    public e(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(null);
    }

    private void init(com.facebook.e.e.a_2 hierarchy) {
        this.hierarchy = hierarchy != null ? hierarchy : new com.facebook.e.e.a_2();
        com.facebook.e.a.a.a_2.ensureInitialized(getContext());
    }

    public com.facebook.e.e.a_2 getHierarchy() {
        return hierarchy;
    }

    public b_2 getController() {
        return controller;
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(uri == null ? null
                : com.facebook.e.a.a.a_2.a().b(com.facebook.imagepipeline.k.a_2.a(uri)).j());
    }

    public void setImageURI(String uri) {
        setImageURI(uri == null ? null : Uri.parse(uri));
    }

    @Override
    public void setImageResource(int resId) {
        controller = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        controller = null;
        super.setImageBitmap(bm);
    }

    public void setController(final b_2 newController) {
        controller = newController;
        setImageDrawable(null);
        if (newController == null || newController.getImageRequest() == null) {
            return;
        }
        Uri uri = newController.getImageRequest().getSourceUri();
        if ("res".equals(uri.getScheme())) {
            try {
                super.setImageResource(Integer.parseInt(uri.getSchemeSpecificPart().replaceFirst("^/+", "")));
            } catch (RuntimeException notAResource) {
                showFailure(newController);
            }
            return;
        }
        c<a_2<com.facebook.imagepipeline.g.c>> source = com.facebook.e.a.a.a_2.c()
                .b(newController.getImageRequest(), getContext());
        source.a(new com.facebook.imagepipeline.e.b_2() {
            @Override
            public void a(Bitmap bitmap) {
                if (controller != newController) {
                    return;
                }
                if (bitmap != null) {
                    setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                } else {
                    showFailure(newController);
                }
            }

            @Override
            public void f(c<a_2<com.facebook.imagepipeline.g.c>> dataSource) {
                showFailure(newController);
            }
        }, MAIN_EXECUTOR);
    }

    private void showFailure(b_2 failed) {
        if (controller == failed && hierarchy.getFailureImage() != 0) {
            super.setImageResource(hierarchy.getFailureImage());
        }
    }
}
