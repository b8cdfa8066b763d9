// Stand-in for the Hyphenate chat SDK (not served): the inner data of a file message body (paths,
// name, size); EMFileMessageBody reads and writes it.
package com.hyphenate.chat.adapter.message;

import java.io.File;

public class EMAFileMessageBody {
    public String localUrl;
    public String remoteUrl = "";
    public String displayName;
    private long length;

    public EMAFileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        displayName = file.getName();
        length = file.length();
    }

    /** Size in bytes of the file when the body was made or its local path last set. */
    public long fileLength() {
        return length;
    }

    public void setLocalUrl(String path) {
        localUrl = path;
        if (path != null && new File(path).exists())
            length = new File(path).length();
    }
}
