// Stand-in for Fresco's CallerThreadExecutor: runs each task at once on the thread that hands it
// over (for a fetch, the pipeline's worker thread).
package com.facebook.common.executors;

import java.util.concurrent.Executor;

public final class CallerThreadExecutor implements Executor {
    private static final CallerThreadExecutor INSTANCE = new CallerThreadExecutor();

    public static CallerThreadExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
