// Stand-in for the Qiniu upload SDK's KeyGenerator (obfuscated as com.d.a.c.b_2):
// a(key, file) = gen, the name under which an upload's progress record is kept.
package com.d.a.c;

import java.io.File;

public interface b_2 {
    String a(String key, File file);
}
