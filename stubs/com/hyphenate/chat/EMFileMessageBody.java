// Stand-in for the Hyphenate chat SDK (not served): the body of a file message, and the base of
// image, voice and video bodies. Its data lives in an EMAFileMessageBody (the "emaObject"). There
// is no chat file server: a sent file keeps its local path and an empty remote URL.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.message.EMAFileMessageBody;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {
    public enum EMDownloadStatus { PENDING, SUCCESSED }

    private EMDownloadStatus downloadStatus = EMDownloadStatus.PENDING;

    public EMFileMessageBody(File file) {
        emaObject = new EMAFileMessageBody(file);
    }

    private EMAFileMessageBody data() {
        return (EMAFileMessageBody) emaObject;
    }

    public String getFileName() {
        return data().displayName;
    }

    public void setFileName(String fileName) {
        data().displayName = fileName;
    }

    public String getLocalUrl() {
        return data().localUrl;
    }

    public void setLocalUrl(String localUrl) {
        data().setLocalUrl(localUrl);
    }

    public String getRemoteUrl() {
        return data().remoteUrl;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(EMDownloadStatus status) {
        downloadStatus = status;
    }
}
