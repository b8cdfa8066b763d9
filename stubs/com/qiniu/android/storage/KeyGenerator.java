// Stand-in for the Qiniu upload SDK's KeyGenerator: gen(key, file) is the name under which an
// upload's progress record is kept.
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);
}
