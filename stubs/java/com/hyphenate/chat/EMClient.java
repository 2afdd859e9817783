// Stand-in for the Hyphenate (Easemob) chat SDK, which no registry serves: only the members this app calls.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * The chat client. The stand-in keeps the login and the conversations in memory; there is no chat
 * server, so any non-empty user name and password log in.
 */
public class EMClient {
    /** Error codes passed to EMCallBack.onError. */
    static final int INVALID_USER_NAME = 101;
    static final int INVALID_PASSWORD = 102;

    private static final EMClient instance = new EMClient();

    /** The logged-in user, null when logged out. */
    String currentUser;
    private final EMChatManager chatManager = new EMChatManager();

    public static EMClient getInstance() {
        return instance;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** Calls back on the calling thread. */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            callback.onError(INVALID_USER_NAME, "invalid user name");
        } else if (password == null || password.isEmpty()) {
            callback.onError(INVALID_PASSWORD, "invalid password");
        } else {
            currentUser = username;
            callback.onSuccess();
        }
    }

    /** Logs out and drops the user's conversations. */
    public void logout(boolean unbindToken) {
        currentUser = null;
        chatManager.clear();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
