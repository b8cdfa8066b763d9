// Stand-in for the Hyphenate chat SDK (not served): told of the state of a call (see EMCallManager).
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState { ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL }

    enum CallError {
        ERROR_NONE, ERROR_TRANSPORT, ERROR_UNAVAILABLE, REJECTED, ERROR_BUSY, ERROR_NORESPONSE,
        ERROR_NO_DATA, ERROR_LOCAL_SDK_VERSION_OUTDATED, ERROR_REMOTE_SDK_VERSION_OUTDATED
    }

    void onCallStateChanged(CallState callState, CallError error);
}
