/*
 * Download callbacks: the total content length and the bytes written so far, then the finished
 * file.
 */
package com.z.api.net;

import java.io.File;

public interface DownloadListener
{
    void onProgress(long totalSize, long fileSize);
    void onFinished(File resFile);
}
