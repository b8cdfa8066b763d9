// Stand-in for the Hyphenate chat SDK (not served): the callback of an asynchronous SDK call
// (login, a message's sending status).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
