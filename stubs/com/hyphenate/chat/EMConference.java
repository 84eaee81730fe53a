// Part of the stand-in for the chat SDK (see EMServer.java): a conference, without media.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConference {

    private final String mConferenceId;
    private final String mPassword;
    final List<String> mMembers = new ArrayList<>();

    EMConference(String conferenceId, String password) {
        mConferenceId = conferenceId;
        mPassword = password;
    }

    public String getConferenceId() {
        return mConferenceId;
    }

    public String getPassword() {
        return mPassword;
    }
}
