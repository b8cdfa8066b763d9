/*
 * A one-method callback with no arguments, signalling that some work has ended.
 */
package com.z.api.net;

public interface FinishListener
{
    void onFinish();
}
