// Stand-in for Fresco's disk cache (FileCache): a plain folder of downloaded files, one per cache
// key, named by the SHA-1 of the key's URI.
package com.facebook.cache.disk;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class FileCache {
    private final File directory;

    public FileCache(File directory) {
        this.directory = directory;
    }

    public boolean hasKey(CacheKey key) {
        return fileFor(key).isFile();
    }

    public FileBinaryResource getResource(CacheKey key) {
        File file = fileFor(key);
        return file.isFile() ? new FileBinaryResource(file) : null;
    }

    /** Where the entry for key is (or will be) stored. */
    public File fileFor(CacheKey key) {
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        return new File(directory, sha1(key.getUriString()));
    }

    private static String sha1(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
