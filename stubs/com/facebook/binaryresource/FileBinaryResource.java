// Stand-in for Fresco's FileBinaryResource: a disk cache entry.
package com.facebook.binaryresource;

import java.io.File;

public final class FileBinaryResource {
    private final File file;

    public FileBinaryResource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
