// Part of the stand-in for the chat SDK (see stubs/com/hyphenate/chat/EMServer.java).
package com.hyphenate;

import com.hyphenate.chat.EMConferenceStream;

public interface EMConferenceListener {
    /**
     * Empty here, while the SDK's ConferenceState has values.
     */
    enum ConferenceState {
    }

    void onMemberJoined(String username);

    void onMemberExited(String username);

    void onStreamAdded(EMConferenceStream stream);

    void onStreamRemoved(EMConferenceStream stream);

    void onStreamUpdate(EMConferenceStream stream);

    void onPassiveLeave(int error, String message);

    void onConferenceState(ConferenceState state);

    void onStreamSetup(String streamId);

    void onReceiveInvite(String confId, String password, String extension);
}
