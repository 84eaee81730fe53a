// Part of the stand-in for the chat SDK (see stubs/com/hyphenate/chat/EMServer.java).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    private final int mErrorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
