// Stand-in for Fresco's CallerThreadExecutor (obfuscated as com.facebook.common.b.a_2): runs each
// task at once on the thread that hands it over (for a fetch, the pipeline's worker thread).
package com.facebook.common.b;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 a() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
