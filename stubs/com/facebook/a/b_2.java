// Stand-in for Fresco's FileBinaryResource (obfuscated as com.facebook.a.b_2): a disk cache entry.
package com.facebook.a;

import java.io.File;

public final class b_2 {
    private final File file;

    public b_2(File file) {
        this.file = file;
    }

    /** getFile */
    public File c() {
        return file;
    }
}
