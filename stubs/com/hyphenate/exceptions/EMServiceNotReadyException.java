// Stand-in for the Hyphenate chat SDK (not served): thrown when a call is placed while no user is
// logged in.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
