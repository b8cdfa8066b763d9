/*
 * Single-method callback that hands one string result back to its caller.
 */
package com.dw.yzh.t_01_msg;

public interface ResultCallback {
    void onResult(String result);
}
