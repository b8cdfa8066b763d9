// Stand-in for Fresco's SimpleDraweeView: an ImageView whose
// setImageURI(Uri|String) really loads the image. res:/<id> is shown at once; file paths,
// file://, content://, asset:/// and http(s) URLs are fetched and decoded by the stand-in image
// pipeline on a worker thread and set on the main thread, unless another image was set meanwhile.
// On failure the hierarchy's failure image, if any, is shown.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.Executor;

public class SimpleDraweeView extends ImageView {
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

    private GenericDraweeHierarchy hierarchy;
    private PipelineDraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
        init(null);
    }

    public SimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
        init(hierarchy);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fresco's SimpleDraweeView builds its hierarchy from the layout's Fresco attributes
        // (failure and placeholder images, scale types). These constructors ignore them, so a view
        // inflated from XML has no failure image.
        init(null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(null);
    }

    private void init(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy != null ? hierarchy : new GenericDraweeHierarchy();
        // Fresco's SimpleDraweeView throws when Fresco.initialize has not run first. Here the view
        // initializes the pipeline with a default config itself.
        Fresco.ensureInitialized(getContext());
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public PipelineDraweeController getController() {
        return controller;
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(uri == null ? null
                : Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(uri)).build());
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

    public void setController(final PipelineDraweeController newController) {
        controller = newController;
        setImageDrawable(null);
        if (newController == null || newController.getImageRequest() == null) {
            return;
        }
        Uri uri = newController.getImageRequest().getSourceUri();
        // res: images are set at once on the calling thread and never pass through the pipeline.
        // Fresco fetches and decodes them in the background like any other source.
        if ("res".equals(uri.getScheme())) {
            try {
                super.setImageResource(Integer.parseInt(uri.getSchemeSpecificPart().replaceFirst("^/+", "")));
            } catch (RuntimeException notAResource) {
                showFailure(newController);
            }
            return;
        }
        AbstractDataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchDecodedImage(newController.getImageRequest(), getContext());
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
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
            public void onFailureImpl(com.facebook.datasource.DataSource<CloseableReference<CloseableImage>> dataSource) {
                showFailure(newController);
            }
        }, MAIN_EXECUTOR);
    }

    private void showFailure(PipelineDraweeController failed) {
        if (controller == failed && hierarchy.getFailureImage() != 0) {
            super.setImageResource(hierarchy.getFailureImage());
        }
    }
}
