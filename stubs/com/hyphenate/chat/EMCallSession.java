// Part of the stand-in for the chat SDK (see EMServer.java): a one-to-one call, without media.
package com.hyphenate.chat;

public class EMCallSession {

    public enum Type {
        VOICE, VIDEO
    }

    final String mCaller;
    final String mCallee;
    private final Type mType;
    private final String mExt;
    volatile EMCallStateChangeListener.CallState mState = EMCallStateChangeListener.CallState.CONNECTING;

    EMCallSession(String caller, String callee, Type type, String ext) {
        mCaller = caller;
        mCallee = callee;
        mType = type;
        mExt = ext;
    }

    /** What the caller handed on with the call. */
    public String getExt() {
        return mExt;
    }

    /** The other end, as the logged-in user sees it. */
    public String getRemoteName() {
        return mCaller.equals(EMClient.getInstance().getCurrentUser()) ? mCallee : mCaller;
    }

    public Type getType() {
        return mType;
    }
}
