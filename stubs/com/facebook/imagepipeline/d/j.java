// Stand-in for Fresco's ImagePipelineFactory (obfuscated as com.facebook.imagepipeline.d.j):
// a() = getInstance, g() = main disk cache, k() = small image disk cache.
package com.facebook.imagepipeline.d;

import java.io.File;

public final class j {
    private static j instance;

    private final h config;
    private final FileCache mainCache;
    private final FileCache smallCache;
    private ImagePipeline pipeline;

    private j(h config) {
        this.config = config;
        File cacheDir = config.getContext().getCacheDir();
        this.mainCache = new FileCache(new File(cacheDir, "image_cache"));
        this.smallCache = new FileCache(new File(cacheDir, "image_small_cache"));
    }

    public static synchronized void initialize(h config) {
        instance = new j(config);
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized j a() {
        if (instance == null) {
            throw new IllegalStateException("ImagePipelineFactory was not initialized");
        }
        return instance;
    }

    public FileCache g() {
        return mainCache;
    }

    public FileCache k() {
        return smallCache;
    }

    public synchronized ImagePipeline getImagePipeline() {
        if (pipeline == null) {
            pipeline = new ImagePipeline(config, mainCache);
        }
        return pipeline;
    }
}
