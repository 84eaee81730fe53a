// Part of the stand-in for the chat SDK (see EMServer.java): a one-to-one call, without media.
package com.hyphenate.chat;

public class EMCallSession {

    private final String mExt;

    EMCallSession(String ext) {
        mExt = ext;
    }

    public String getExt() {
        return mExt;
    }
}
