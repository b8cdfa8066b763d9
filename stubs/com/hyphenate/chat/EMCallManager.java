// Stand-in for the Hyphenate chat SDK (not served): video calls. There is no call server, so a call
// never connects: makeVideoCall (logged in only) opens an outgoing call that nobody answers
// (NETWORK_UNSTABLE / ERROR_NORESPONSE is reported), endCall ends it (DISCONNECTED is reported),
// and no call ever comes in, so answerCall and rejectCall always find no call. States are reported
// to the listeners on a background thread, as the SDK does.
package com.hyphenate.chat;

import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private String callee;

    EMCallManager() {
    }

    /** The broadcast action of an incoming call (never sent: no call comes in). */
    public String getIncomingCallBroadcastAction() {
        return EMCallManager.class.getName() + ".INCOMING_CALL";
    }

    /** The views the video would be drawn into; none is drawn. */
    public void setSurfaceView(EMCallSurfaceView localSurface, EMCallSurfaceView oppositeSurface) {
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void makeVideoCall(String username) throws EMServiceNotReadyException {
        if (!EMClient.getInstance().isLoggedInBefore())
            throw new EMServiceNotReadyException("not logged in");
        callee = username;
        report(CallState.NETWORK_UNSTABLE, CallError.ERROR_NORESPONSE);
    }

    public void answerCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no incoming call");
    }

    public void rejectCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException("no incoming call");
    }

    public synchronized void endCall() throws EMNoActiveCallException {
        if (callee == null)
            throw new EMNoActiveCallException("no active call");
        callee = null;
        report(CallState.DISCONNECTED, CallError.ERROR_NONE);
    }

    /** No camera is in use while no call connects. */
    public void switchCamera() {
    }

    private void report(final CallState state, final CallError error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EMCallStateChangeListener listener : listeners)
                    listener.onCallStateChanged(state, error);
            }
        }, "EMCallManager-state").start();
    }
}
