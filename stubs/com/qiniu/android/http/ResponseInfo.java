// Stand-in for the Qiniu upload SDK's ResponseInfo: the outcome of one upload, handed to the
// completion handler.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** HTTP status of the upload, or -1 when no answer came (no server, I/O error), -2 when cancelled. */
    public final int statusCode;
    /** Why the upload failed; null when the server accepted it. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** The server answered 200 with a JSON object. */
    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{status=" + statusCode + ", error=" + error + "}";
    }
}
