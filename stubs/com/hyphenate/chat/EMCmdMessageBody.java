// Stand-in for the Hyphenate chat SDK (not served): the body of a command message (not shown,
// passed to EMMessageListener.onCmdMessageReceived).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
