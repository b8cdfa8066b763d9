// Stand-in for the Hyphenate chat SDK (not served): video calls. There is no call server, so a call
// never connects: makeVideoCall (logged in only) opens an outgoing call that nobody answers
// (NETWORK_UNSTABLE / ERROR_NORESPONSE is reported), endCall ends it (DISCONNECTED is reported).
// A call comes in only through a test's receiveVideoCall, announced with the incoming-call
// broadcast; answering it connects nothing, rejecting it ends it. States are reported to the
// listeners on a background thread, as the SDK does.
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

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
    private String caller;

    EMCallManager() {
    }

    /** Test side: a video call from that user comes in, announced to the app as the SDK does. */
    public void receiveVideoCall(Context context, String from) {
        synchronized (this) {
            caller = from;
        }
        context.sendBroadcast(new Intent(getIncomingCallBroadcastAction()).putExtra("from", from).putExtra("type", "video"));
    }

    /** The broadcast action of an incoming call (sent only by receiveVideoCall). */
    public String getIncomingCallBroadcastAction() {
        return EMCallManager.class.getName() + ".INCOMING_CALL";
    }

    /** The views the video would be drawn into; none is drawn. */
    public void setSurfaceView(EMCallSurfaceView localSurface, EMCallSurfaceView oppositeSurface) {
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized void makeVideoCall(String username) throws EMServiceNotReadyException {
        if (!EMClient.getInstance().isLoggedInBefore())
            throw new EMServiceNotReadyException("not logged in");
        callee = username;
        report(CallState.NETWORK_UNSTABLE, CallError.ERROR_NORESPONSE);
    }

    /** Answers the incoming call, which never connects. */
    public synchronized void answerCall() throws EMNoActiveCallException {
        if (caller == null)
            throw new EMNoActiveCallException("no incoming call");
    }

    public synchronized void rejectCall() throws EMNoActiveCallException {
        if (caller == null)
            throw new EMNoActiveCallException("no incoming call");
        caller = null;
        report(CallState.DISCONNECTED, CallError.REJECTED);
    }

    public synchronized void endCall() throws EMNoActiveCallException {
        if (callee == null && caller == null)
            throw new EMNoActiveCallException("no active call");
        callee = null;
        caller = null;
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
