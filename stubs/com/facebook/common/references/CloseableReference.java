// Stand-in for Fresco's CloseableReference: holds the decoded image handed to subscribers.
package com.facebook.common.references;

public final class CloseableReference<T> {
    private final T value;

    public CloseableReference(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
