// Stand-in for the Qiniu upload SDK's UpProgressHandler (obfuscated as com.d.a.c.g):
// a(key, percent) = progress, percent from 0 to 1, called on the main thread.
package com.d.a.c;

public interface g {
    void a(String key, double percent);
}
