// Stand-in for the Qiniu upload SDK's UpCancellationSignal (obfuscated as com.d.a.c.e):
// a() = isCancelled, polled from the upload thread while the bytes are sent.
package com.d.a.c;

public interface e {
    boolean a();
}
