// Part of the stand-in for the chat SDK (see EMServer.java): conferences, without media.
package com.hyphenate.chat;

import com.hyphenate.EMConferenceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConferenceManager {

    private final List<EMConferenceListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<String> mMembers = new ArrayList<>();
    private final Map<String, EMConferenceStream> mAvailableStreams = new HashMap<>();
    private final Map<String, EMConferenceStream> mSubscribedStreams = new HashMap<>();

    public void addConferenceListener(EMConferenceListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public List<String> getConferenceMemberList() {
        return mMembers;
    }

    public Map<String, EMConferenceStream> getAvailableStreamMap() {
        return mAvailableStreams;
    }

    public Map<String, EMConferenceStream> getSubscribedStreamMap() {
        return mSubscribedStreams;
    }
}
