// Part of the stand-in for the chat SDK (see stubs/com/hyphenate/chat/EMServer.java).
package com.hyphenate;

public interface EMConversationListener {
    /** A conversation of the logged-in user was added or deleted. */
    void onCoversationUpdate();
}
