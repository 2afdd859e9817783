// Stand-in for the Hyphenate (Easemob) chat SDK, which no registry serves: only the members this app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    synchronized void add(EMMessage message) {
        messages.add(message);
    }

    /** The messages in the order they were sent. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }
}
