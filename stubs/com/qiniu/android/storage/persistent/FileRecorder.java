// Stand-in for the Qiniu upload SDK's FileRecorder: a folder that
// keeps one record file per running upload. The stand-in's UploadManager writes there how many
// bytes an upload has sent and deletes the record when the upload ends.
package com.qiniu.android.storage.persistent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileRecorder {
    private final File directory;

    public FileRecorder(String directory) throws IOException {
        this.directory = new File(directory);
        if (!this.directory.isDirectory() && !this.directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
    }

    /** Stores data under name (a file name made by the KeyGenerator). */
    public void set(String name, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(new File(directory, name.replace('/', '_')));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException ignored) {
            // A record that cannot be written only loses the progress note.
        }
    }

    public void del(String name) {
        new File(directory, name.replace('/', '_')).delete();
    }
}
