/*
 * Holds an image's width and height; two sizes are equal when both fields match.
 */
package com.z.api.util;

/**
 * Width and height of an image in pixels.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageSize)) {
            return false;
        }
        ImageSize other = (ImageSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Equal sizes give equal hashes, e.g. 100x50 gives 3150, but different sizes can collide:
        // 0x31 and 1x0 both give 31.
        return 31 * width + height;
    }
}
