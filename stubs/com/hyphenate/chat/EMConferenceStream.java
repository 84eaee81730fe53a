// Part of the stand-in for the chat SDK (see EMServer.java): a conference member's stream,
// without media.
package com.hyphenate.chat;

public class EMConferenceStream {

    private final String mStreamId;
    private final String mUsername;

    EMConferenceStream(String streamId, String username) {
        mStreamId = streamId;
        mUsername = username;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public String getStreamName() {
        return mUsername;
    }

    public String getMemberName() {
        return mUsername;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getExtension() {
        return "";
    }

    /**
     * These are fixed values here; in the SDK they report the member's actual stream state.
     */
    public boolean isVideoOff() {
        return true;
    }

    public boolean isAudioOff() {
        return true;
    }
}
