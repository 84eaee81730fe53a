// Part of the stand-in for the chat SDK (see EMServer.java).
package com.hyphenate.chat;

import java.io.File;

public class EMVoiceMessageBody extends EMFileMessageBody {

    private final int mLength;

    public EMVoiceMessageBody(File voice, int length) {
        super(voice);
        mLength = length;
    }

    public int getLength() {
        return mLength;
    }
}
