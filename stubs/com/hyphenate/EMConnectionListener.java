// Part of the stand-in for the chat SDK (see stubs/com/hyphenate/chat/EMServer.java).
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
