// Stand-in for the Hyphenate chat SDK (not served): the checked error of SDK calls (a missing
// message attribute, an unknown group ...).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
