// Part of the stand-in for the chat SDK (see EMServer.java).
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    /**
     * The SDK's CallState has more states, and its onCallStateChanged also takes a CallError.
     */
    enum CallState {
        CONNECTING, ACCEPTED, DISCONNECTED
    }

    void onCallStateChanged(CallState state);
}
