// Stand-in for Fresco's ImagePipelineFactory: the pipeline and its main and small image disk
// caches.
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.FileCache;

import java.io.File;

public final class ImagePipelineFactory {
    private static ImagePipelineFactory instance;

    private final ImagePipelineConfig config;
    private final FileCache mainCache;
    private final FileCache smallCache;
    private ImagePipeline pipeline;

    private ImagePipelineFactory(ImagePipelineConfig config) {
        this.config = config;
        File cacheDir = config.getContext().getCacheDir();
        this.mainCache = new FileCache(new File(cacheDir, "image_cache"));
        this.smallCache = new FileCache(new File(cacheDir, "image_small_cache"));
    }

    public static synchronized void initialize(ImagePipelineConfig config) {
        instance = new ImagePipelineFactory(config);
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized ImagePipelineFactory getInstance() {
        // Without initialize this throws IllegalStateException, whereas Fresco's getInstance
        // throws NullPointerException through checkNotNull.
        if (instance == null) {
            throw new IllegalStateException("ImagePipelineFactory was not initialized");
        }
        return instance;
    }

    public FileCache getMainFileCache() {
        return mainCache;
    }

    public FileCache getSmallImageFileCache() {
        return smallCache;
    }

    public synchronized ImagePipeline getImagePipeline() {
        if (pipeline == null) {
            pipeline = new ImagePipeline(config, mainCache);
        }
        return pipeline;
    }
}
