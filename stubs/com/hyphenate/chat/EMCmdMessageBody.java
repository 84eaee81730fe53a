// Part of the stand-in for the chat SDK (see EMServer.java).
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String mAction;

    public EMCmdMessageBody(String action) {
        mAction = action;
    }

    public String action() {
        return mAction;
    }
}
