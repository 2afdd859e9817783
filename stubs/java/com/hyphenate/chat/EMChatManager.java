// Stand-in for the Hyphenate (Easemob) chat SDK, which no registry serves: only the members this app calls.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/** The logged-in user's conversations, one per other user, kept in memory. */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    /** Stores the message in the conversation with its recipient. */
    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).add(message);
    }

    /** The conversation with username, empty if nothing was sent yet. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    synchronized void clear() {
        conversations.clear();
    }
}
