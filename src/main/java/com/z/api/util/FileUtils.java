/*
 * Copies images fetched through Fresco's image pipeline into the src storage folder, each named by
 * the MD5 of its URL. downloadFile looks up the URL's encoded cache key in the main and
 * small-image disk caches. On a hit it copies that file at once; on a miss fetchToFile decodes the
 * image through the pipeline and, once a bitmap arrives, copies the file now in the cache.
 * downloadFiles runs a list of URLs one after another by chaining each callback to the next
 * download, sharing one result list and one queue of waiting URLs. Callbacks may run before the
 * call returns or later, on the thread the pipeline delivers on.
 */
package com.z.api.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class FileUtils {
    /**
     * @see #getCachedFileFor(com.facebook.cache.common.CacheKey)
     */
    public static File getCachedFile(String url) {
        // Builds the same encoded key the pipeline uses for a plain request on this URL; returns
        // null for an empty URL or when neither disk cache holds it.
        return !TextUtils.isEmpty(url)
                ? getCachedFileFor(com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(com.facebook.imagepipeline.request.ImageRequest.fromUri(url), null))
                : null;
    }

    /**
     * 缓存图片到本地磁盘
     *
     * @see #getCachedFile(String)
     */
    public static void prefetchImage(Context context, Uri uri, com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber imageListener) {
        com.facebook.imagepipeline.request.ImageRequest requestL2 = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        // Decoding the image also fills the pipeline's caches; CallerThreadExecutor adds no thread
        // hop, so the listener runs on whichever thread delivers the result.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                .fetchDecodedImage(requestL2, context)
                .subscribe(imageListener, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * Writes to the src folder under the URL's MD5 name, replacing any file already there. Reports
     * the outcome through the listener, which may be null.
     */
    public static void downloadFile(final Context context, final String url, final DownloadListener listener) {
        final File dir = new File(StoragePaths.getPath("src"));
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The key must match the one the pipeline stores under, so the file can be found again
        // after a fetch.
        final com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(com.facebook.imagepipeline.request.ImageRequest.fromUri(Uri.parse(url)), null);

        File file = getCachedFileFor(cacheKey);
        final File target = new File(dir, StoragePaths.toHashedName(url));
        // Cache miss: fetch first; the copy then happens in the subscriber.
        if (file == null) {
            fetchToFile(Uri.parse(url), cacheKey, target, context, listener);
        } else {
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }

            boolean result = copyFile(file, target);
            if (result) {
                if (null != listener) {
                    listener.onSuccess(target);
                }
            } else {
                if (null != listener) {
                    listener.onFailed();
                }
            }
        }
    }

    /**
     * Runs after each file ends, success or failure. When the queue is empty it hands over only
     * the files that succeeded, so the array can be shorter than the input.
     */
    private static void downloadNextOrFinish(final Context context, int totalPath, MultiDownloadListener listener, ArrayList<File> result, ArrayList<String> paths) {
        if (paths.size() > 0) {
            downloadNext(context, totalPath, listener, result, paths);
        } else {
            if (null != listener) {
                File[] resultFiles = new File[result.size()];
                result.toArray(resultFiles);
                listener.onAllDownloaded(resultFiles);
            }
        }
    }

    private static void downloadNext(final Context context, final int totalPath, final MultiDownloadListener listener, final ArrayList<File> result, final ArrayList<String> paths) {
        // The head is removed before the download starts, so paths.size() during progress counts
        // the URLs still waiting after this one. A cached file calls back before downloadFile
        // returns, so the next download then starts inside this call.
        String path = paths.remove(0);
        final String url = path;
        downloadFile(context, url, new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                if (null != listener) {
                    listener.onFileDownloaded(url, file);
                }
                result.add(file);
                downloadNextOrFinish(context, totalPath, listener, result, paths);
            }

            @Override
            public void onFailed() {
                if (null != listener) {
                    listener.onFileFailed(url);
                }
                downloadNextOrFinish(context, totalPath, listener, result, paths);
            }

            @Override
            public void onProgress(float p) {
                if (null != listener) {
                    // Each file is worth 1/total, and files done is total − waiting − 1, plus this
                    // file's fraction p; e.g. 4 URLs with the second at p = 0.5 gives (4 − 2 − 1 +
                    // 0.5) / 4 = 0.375.
                    float progressPerFile = 1 / ((float) totalPath);
                    listener.onFileProgress(url, progressPerFile * ((((float) totalPath) - ((float) paths.size()) - 1) + p));
                }
            }
        });
    }

    /**
     * Per-URL callbacks fire in queue order; onAllDownloaded fires once at the end, with null when
     * downloadFiles got a null array.
     */
    public interface MultiDownloadListener {
        void onFileFailed(String url);
        void onFileProgress(String url, float progress);
        void onFileDownloaded(String url, File file);
        void onAllDownloaded(File[] files);
    }

    /**
     * onProgress fires only on a cache miss, while the pipeline fetch runs.
     */
    public interface DownloadListener {
        void onSuccess(File file);

        void onFailed();

        void onProgress(float p);
    }

    /**
     * An empty array reports an empty result at once; totalPath stays the original length for the
     * progress math.
     */
    public static void downloadFiles(final Context context, final String[] paths, final MultiDownloadListener listener) {
        if (null == paths) {
            if (null != listener) {
                listener.onAllDownloaded((File[]) null);
            }
            return;
        }
        final ArrayList<File> result = new ArrayList<>();
        final ArrayList<String> pathList = new ArrayList<>();
        Collections.addAll(pathList, paths);
        if (pathList.size() > 0) {
            downloadNext(context, paths.length, listener, result, pathList);
        } else {
            if (null != listener) {
                File[] resultFiles = new File[result.size()];
                result.toArray(resultFiles);
                listener.onAllDownloaded(resultFiles);
            }
        }
    }

    /**
     * The subscriber only learns that a bitmap was decoded; the file itself is read back from the
     * disk cache by the same key and copied to target.
     */
    private static void fetchToFile(final Uri uri, final com.facebook.cache.common.CacheKey cacheKey, final File target, final Context context, final DownloadListener listener) {
        com.facebook.imagepipeline.request.ImageRequest requestL2 = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber subscriber = new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
            @Override
            public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {
                //失败
                if (null != listener) {
                    listener.onFailed();
                }
            }

            @Override
            public void onProgressUpdate(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                super.onProgressUpdate(dataSource);
                if (null != listener) {
                    //进度
                    listener.onProgress(dataSource.getProgress());
                }
            }

            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    if (null != listener) {
                        listener.onFailed();
                    }
                } else {
                    // If no disk cache holds the key, file is null, so copyFile returns false and
                    // the listener gets onFailed.
                    final File file = getCachedFileFor(cacheKey);
                    if (!target.getParentFile().exists()) {
                        target.getParentFile().mkdirs();
                    }

                    boolean result = copyFile(file, target);
                    if (result) {
                        if (null != listener) {
                            listener.onSuccess(target);
                        }
                    } else {
                        if (null != listener) {
                            listener.onFailed();
                        }
                    }
                }
            }
        };

        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                .fetchDecodedImage(requestL2, context)
                .subscribe(subscriber, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * Copies the whole source over target through channel transfer. Any exception, including a
     * null or missing source, gives false instead of throwing; errors while closing are only
     * printed and leave the result as it is.
     */
    public static boolean copyFile(File source, File target) {
        FileChannel inC = null;
        FileChannel outC = null;
        FileOutputStream out = null;
        FileInputStream stream = null;
        boolean result = false;
        try {
            stream = new FileInputStream(source);
            inC = stream.getChannel();
            out = new FileOutputStream(target);
            outC = out.getChannel();
            inC.transferTo(0, inC.size(), outC);
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }

                if (inC != null) {
                    inC.close();
                }

                if (out != null) {
                    out.close();
                }

                if (outC != null) {
                    outC.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Checks the main disk cache first, then the small-image cache; returns null for a null key or
     * a key found in neither.
     */
    private static File getCachedFileFor(com.facebook.cache.common.CacheKey cacheKey) {
        File resultFile = null;
        if (cacheKey != null) {
            if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                com.facebook.binaryresource.FileBinaryResource resource = (com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                resultFile = resource.getFile();
            } else if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                com.facebook.binaryresource.FileBinaryResource resource = (com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                resultFile = resource.getFile();
            }
        }
        return resultFile;
    }
}
