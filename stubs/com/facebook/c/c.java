// Stand-in for Fresco's DataSource (obfuscated as com.facebook.c.c): the pending result of one
// image fetch. The pipeline reports progress, the result or the failure; subscribers are called
// through their executor, also when they subscribe after the end.
package com.facebook.c;

import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.e.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class c<T> implements DataSource<T> {
    private final List<Object[]> subscribers = new ArrayList<>();
    private float progress;
    private boolean finished;
    private T result;
    private Throwable failure;

    /** getProgress */
    public synchronized float g() {
        return progress;
    }

    @Override
    public float getProgress() {
        return g();
    }

    @Override
    public synchronized T getResult() {
        return result;
    }

    @Override
    public synchronized Throwable getFailureCause() {
        return failure;
    }

    /** subscribe */
    public void a(b_2 subscriber, Executor executor) {
        boolean done;
        synchronized (this) {
            subscribers.add(new Object[]{subscriber, executor});
            done = finished;
        }
        if (done) {
            notify(subscriber, executor, true);
        }
    }

    public void setProgress(float value) {
        List<Object[]> current;
        synchronized (this) {
            if (finished) {
                return;
            }
            progress = value;
            current = new ArrayList<>(subscribers);
        }
        for (Object[] s : current) {
            notify((b_2) s[0], (Executor) s[1], false);
        }
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setFailure(Throwable cause) {
        finish(null, cause);
    }

    private void finish(T value, Throwable cause) {
        List<Object[]> current;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            progress = 1f;
            result = value;
            failure = cause;
            current = new ArrayList<>(subscribers);
        }
        for (Object[] s : current) {
            notify((b_2) s[0], (Executor) s[1], true);
        }
    }

    private void notify(final b_2 subscriber, Executor executor, final boolean end) {
        final c<T> source = this;
        executor.execute(new Runnable() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void run() {
                if (!end) {
                    subscriber.d((c) source);
                } else if (source.getFailureCause() != null) {
                    subscriber.f((c) source);
                } else {
                    subscriber.onNewResult((c) source);
                }
            }
        });
    }
}
