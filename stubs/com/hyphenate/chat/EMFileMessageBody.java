// Stand-in for the Hyphenate chat SDK (not served): the body of a file message, and the base of
// image, voice and video bodies. Its data lives in an EMAFileMessageBody (the "emaObject"). A sent
// or received file gets its remote URL from EMChatManager (the copy the server stand-in keeps).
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

    void setRemoteUrl(String remoteUrl) {
        data().remoteUrl = remoteUrl;
    }

    public EMDownloadStatus downloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(EMDownloadStatus status) {
        downloadStatus = status;
    }
}
