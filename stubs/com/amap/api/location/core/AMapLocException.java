// Stand-in for AMap location's AMapLocException (com.amap.api.location.core.AMapLocException):
// the error state carried by every AMapLocation; error code 0 means the fix is good.
package com.amap.api.location.core;

public final class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
