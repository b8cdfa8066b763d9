// Stand-in for Fresco's CloseableReference (obfuscated as com.facebook.common.g.a_2): holds the
// decoded image handed to subscribers.
package com.facebook.common.g;

public final class a_2<T> {
    private final T value;

    public a_2(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
