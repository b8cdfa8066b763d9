// Stand-in for the Qiniu upload SDK's UploadOptions (obfuscated as com.d.a.c.i): extra parameters,
// mime type, crc check, progress handler and cancellation signal of one upload.
package com.d.a.c;

import java.util.Map;

public final class i {
    public final Map<String, String> params;
    public final String mimeType;
    public final boolean checkCrc;
    public final g progressHandler;
    public final e cancellationSignal;

    public i(Map<String, String> params, String mimeType, boolean checkCrc, g progressHandler, e cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
