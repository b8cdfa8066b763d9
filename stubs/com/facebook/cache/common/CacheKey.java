// Stand-in for Fresco's CacheKey: names a disk cache entry by the image's URI.
package com.facebook.cache.common;

public final class CacheKey {
    private final String uriString;

    public CacheKey(String uriString) {
        this.uriString = uriString;
    }

    public String getUriString() {
        return uriString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && ((CacheKey) o).uriString.equals(uriString);
    }

    @Override
    public int hashCode() {
        return uriString.hashCode();
    }

    @Override
    public String toString() {
        return uriString;
    }
}
