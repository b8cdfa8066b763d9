// Stand-in for Fresco's GenericDraweeHierarchy (obfuscated as com.facebook.e.e.a_2): what a drawee
// view shows besides the image; here only the failure image, a(resId) = setFailureImage.
package com.facebook.e.e;

public class a_2 {
    private int failureImage;

    public void a(int resId) {
        failureImage = resId;
    }

    public int getFailureImage() {
        return failureImage;
    }
}
