// Stand-in for Fresco's CacheKey (obfuscated as com.facebook.b.a.d): names a disk cache entry by
// the image's URI.
package com.facebook.b.a;

public final class d {
    private final String uriString;

    public d(String uriString) {
        this.uriString = uriString;
    }

    public String getUriString() {
        return uriString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d && ((d) o).uriString.equals(uriString);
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
