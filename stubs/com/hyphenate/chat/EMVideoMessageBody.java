// Stand-in for the Hyphenate chat SDK (not served): the body of a video message (video file, local
// thumbnail, length in seconds). The thumbnail URL stays empty (no chat file server).
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final String localThumb;
    private final int length;

    public EMVideoMessageBody(File videoFile, String localThumb, int length) {
        super(videoFile);
        this.localThumb = localThumb;
        this.length = length;
    }

    public String getThumbnailUrl() {
        return "";
    }
}
