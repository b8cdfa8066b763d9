// Stand-in for Fresco's AbstractDataSource: the pending result of one image fetch. The pipeline reports progress, the result or the failure; subscribers are called
// through their executor, also when they subscribe after the end.
package com.facebook.datasource;

import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike Fresco's AbstractDataSource, there is no close or cancellation, only
 * BaseBitmapDataSubscriber can subscribe, and setProgress, setResult and setFailure are public. A
 * result always ends the source, whereas Fresco's setResult takes an isLast flag.
 */
public class AbstractDataSource<T> implements DataSource<T> {
    private final List<Object[]> subscribers = new ArrayList<>();
    private float progress;
    private boolean finished;
    private T result;
    private Throwable failure;

    @Override
    public synchronized float getProgress() {
        return progress;
    }

    @Override
    public synchronized T getResult() {
        return result;
    }

    @Override
    public synchronized Throwable getFailureCause() {
        return failure;
    }

    public void subscribe(BaseBitmapDataSubscriber subscriber, Executor executor) {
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
            notify((BaseBitmapDataSubscriber) s[0], (Executor) s[1], false);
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
            notify((BaseBitmapDataSubscriber) s[0], (Executor) s[1], true);
        }
    }

    private void notify(final BaseBitmapDataSubscriber subscriber, Executor executor, final boolean end) {
        final AbstractDataSource<T> source = this;
        executor.execute(new Runnable() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public void run() {
                if (!end) {
                    subscriber.onProgressUpdate((DataSource) source);
                } else if (source.getFailureCause() != null) {
                    subscriber.onFailure((DataSource) source);
                } else {
                    subscriber.onNewResult((DataSource) source);
                }
            }
        });
    }
}
