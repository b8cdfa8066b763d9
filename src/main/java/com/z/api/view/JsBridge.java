package com.z.api.view;

/**
 * What a page in a BaseWebView asks of its host through the "a_js" interface: back() ends in
 * onBack, ok() in onOk. Both are called on the web view's JavaScript thread.
 */
public interface JsBridge {
    void onBack();

    void onOk();
}
