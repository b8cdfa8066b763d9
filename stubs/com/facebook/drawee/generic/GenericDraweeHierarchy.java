// Stand-in for Fresco's GenericDraweeHierarchy: what a drawee view shows besides the image; here
// only the failure image.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
    private int failureImage;

    public void setFailureImage(int resId) {
        failureImage = resId;
    }

    public int getFailureImage() {
        return failureImage;
    }
}
