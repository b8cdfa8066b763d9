// Stand-in for Fresco's ImagePipeline: fetchDecodedImage. Each fetch
// runs on a worker thread: http(s) images are downloaded into the main disk cache (or taken from
// it), file paths, content://, res:/<id> and asset:/// sources are read directly; the bytes are
// decoded with BitmapFactory (sampled down to the request's ResizeOptions when downsampling is
// on, turned upright from EXIF when auto-rotate is asked).
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.AbstractDataSource;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ImagePipeline {
    private final ImagePipelineConfig config;
    private final FileCache diskCache;
    private final ExecutorService workers = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "image-pipeline");
            t.setDaemon(true);
            return t;
        }
    });

    ImagePipeline(ImagePipelineConfig config, FileCache diskCache) {
        this.config = config;
        this.diskCache = diskCache;
    }

    public AbstractDataSource<CloseableReference<CloseableImage>> fetchDecodedImage(final ImageRequest request, Object callerContext) {
        final AbstractDataSource<CloseableReference<CloseableImage>> source = new AbstractDataSource<>();
        if (request == null || request.getSourceUri() == null) {
            source.setFailure(new IllegalArgumentException("no image uri"));
            return source;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // There is no memory cache, so each fetch reads and decodes the image again.
                    // Fresco would serve a repeated request from its bitmap cache.
                    Bitmap bitmap = decode(request, read(request, source));
                    if (bitmap == null) {
                        throw new IOException("cannot decode " + request.getSourceUri());
                    }
                    source.setResult(new CloseableReference<>(new CloseableImage(bitmap)));
                } catch (Throwable t) {
                    source.setFailure(t);
                }
            }
        });
        return source;
    }

    /** The encoded bytes of the request's image. */
    private byte[] read(ImageRequest request, AbstractDataSource<?> source) throws IOException {
        Context context = config.getContext();
        Uri uri = request.getSourceUri();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "http":
            case "https":
                CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
                // Every http(s) image goes to the main disk cache. Fresco keeps requests marked
                // for small images in its small-image cache instead.
                File cached = diskCache.fileFor(key);
                if (!cached.isFile()) {
                    download(uri.toString(), cached, source);
                }
                return readAll(new FileInputStream(cached));
            case "":
                return readAll(new FileInputStream(uri.toString()));
            case "file":
                return readAll(new FileInputStream(uri.getPath()));
            case "content":
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("no content at " + uri);
                }
                return readAll(in);
            case "asset":
                return readAll(context.getAssets().open(stripSlashes(uri.getSchemeSpecificPart())));
            case "res":
                return resourceBytes(context, Integer.parseInt(stripSlashes(uri.getSchemeSpecificPart())));
            // data: URIs fail here along with any other scheme, though Fresco decodes data: URIs.
            default:
                throw new IOException("unsupported image uri " + uri);
        }
    }

    private static void download(String url, File target, AbstractDataSource<?> source) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        File partial = new File(target.getPath() + ".part");
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        source.setProgress(Math.min(0.99f, (float) done / length));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
        } finally {
            partial.delete();
            connection.disconnect();
        }
    }

    /** A bitmap resource's bytes; a drawable that is no bitmap (vector, shape) is rendered to PNG. */
    private static byte[] resourceBytes(Context context, int id) throws IOException {
        InputStream in = context.getResources().openRawResource(id);
        byte[] data = readAll(in);
        if (BitmapFactory.decodeByteArray(data, 0, data.length) != null) {
            return data;
        }
        Drawable drawable = ContextCompat.getDrawable(context, id);
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private Bitmap decode(ImageRequest request, byte[] data) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        ResizeOptions resize = request.getResizeOptions();
        // When downsampling is off, the ResizeOptions are ignored and the image is decoded at full
        // size. Fresco still resizes JPEGs in that case.
        if (resize != null && config.isDownsampleEnabled() && resize.width > 0 && resize.height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= resize.width && options.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || !request.isAutoRotateEnabled()) {
            return bitmap;
        }
        int orientation = new ExifInterface(new ByteArrayInputStream(data))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static String stripSlashes(String text) {
        int i = 0;
        while (i < text.length() && text.charAt(i) == '/') {
            i++;
        }
        return text.substring(i);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
