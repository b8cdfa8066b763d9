// Stand-in for the Hyphenate chat SDK (not served): the SDK's folders, under the app's files
// folder (hyphenate/image).
package com.hyphenate.util;

import android.content.Context;

import java.io.File;

public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    public File getImagePath() {
        File dir = new File(filesDir(), "hyphenate/image");
        dir.mkdirs();
        return dir;
    }

    private static File filesDir() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getFilesDir();
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
