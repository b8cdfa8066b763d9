// Stand-in for the Hyphenate chat SDK (not served): the SDK's entry point. There is no chat server:
// login succeeds for any non-empty user name and password (reported on a background thread, as the
// SDK does) and makes that user the current user, the sender of sent messages; logout clears it.
// The managers keep their data in memory for the life of the process. The network is a device:
// a test's setNetworkLost(true) stands for losing it, and messages sent then fail.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final int INVALID_USER_NAME = 101;
    private static final int INVALID_PASSWORD = 102;
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMCallManager callManager = new EMCallManager();
    private volatile String currentUser;
    private volatile boolean networkLost;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.isEmpty()) {
                    callback.onError(INVALID_USER_NAME, "user name is empty");
                } else if (password == null || password.isEmpty()) {
                    callback.onError(INVALID_PASSWORD, "password is empty");
                } else {
                    currentUser = userName;
                    callback.onSuccess();
                }
            }
        }, "EMClient-login").start();
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Whether the client reaches the chat server: logged in, with the network up. */
    boolean isConnected() {
        return currentUser != null && !networkLost;
    }

    /** The phone loses its network (true) or gets it back (false): a test's call standing for the device. */
    public void setNetworkLost(boolean lost) {
        networkLost = lost;
    }
}
