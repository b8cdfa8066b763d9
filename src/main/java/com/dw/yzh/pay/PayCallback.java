/*
 * Receives whether a payment succeeded and its result text.
 */
package com.dw.yzh.pay;

/**
 * 支付回调
 */
public interface PayCallback {
    void onResult(boolean success, String result);
}
