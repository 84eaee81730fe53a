// Part of the stand-in for the chat SDK (see EMServer.java): conferences, without media. The
// server keeps each conference's members; an invite reaches the invitee when logged in, at once
// or at the next login.
package com.hyphenate.chat;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConferenceManager {

    public enum EMConferenceType {
        VOICE, VIDEO
    }

    private final EMClient mClient;
    private final List<EMConferenceListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConferenceStream> mAvailableStreams = new HashMap<>();
    private final Map<String, EMConferenceStream> mSubscribedStreams = new HashMap<>();

    EMConferenceManager(EMClient client) {
        mClient = client;
    }

    public void addConferenceListener(EMConferenceListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        mListeners.remove(listener);
    }

    public void createAndJoinConference(EMConferenceType type, String password, EMValueCallBack<EMConference> callback) {
        try {
            String user = mClient.requireUser();
            EMConference conference;
            synchronized (mClient.mServer) {
                conference = new EMConference(String.valueOf(5000 + mClient.mServer.conferences.size()), password);
                mClient.mServer.conferences.put(conference.getConferenceId(), conference);
            }
            join(user, conference, callback);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
        }
    }

    public void inviteUserToJoinConference(final String confId, final String password, String username,
            final String extension, EMValueCallBack<String> callback) {
        if (mClient.mServer.account(username) == null) {
            callback.onError(EMError.USER_NOT_FOUND, "user " + username + " not found");
            return;
        }
        mClient.mServer.notify(username, new Runnable() {
            @Override
            public void run() {
                for (EMConferenceListener listener : mListeners)
                    listener.onReceiveInvite(confId, password, extension);
            }
        });
        callback.onSuccess(username);
    }

    /** An unknown id or a wrong password fails. */
    public void joinConference(String confId, String password, EMValueCallBack<EMConference> callback) {
        try {
            String user = mClient.requireUser();
            EMConference conference;
            synchronized (mClient.mServer) {
                conference = mClient.mServer.conferences.get(confId);
            }
            if (conference == null || !conference.getPassword().equals(password))
                throw new HyphenateException(EMError.GENERAL_ERROR, "no conference " + confId + " with that password");
            join(user, conference, callback);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
        }
    }

    private void join(String user, EMConference conference, EMValueCallBack<EMConference> callback) {
        synchronized (mClient.mServer) {
            conference.mMembers.add(user);
            mClient.mServer.account(user).conference = conference;
        }
        for (EMConferenceListener listener : mListeners)
            listener.onMemberJoined(user);
        callback.onSuccess(conference);
    }

    /** The logged-in user leaves the conference. */
    public void exitConference() {
        String user = mClient.getCurrentUser();
        EMServer.Account account = mClient.account();
        if (account == null || account.conference == null)
            return;
        synchronized (mClient.mServer) {
            account.conference.mMembers.remove(user);
            account.conference = null;
        }
        for (EMConferenceListener listener : mListeners)
            listener.onMemberExited(user);
    }

    /** The members of the logged-in user's conference. */
    public List<String> getConferenceMemberList() {
        EMServer.Account account = mClient.account();
        synchronized (mClient.mServer) {
            return account == null || account.conference == null ? new ArrayList<String>()
                    : new ArrayList<>(account.conference.mMembers);
        }
    }

    /**
     * Both maps always stay empty, since nothing here adds a stream; in the SDK they hold the
     * streams that members publish.
     */
    public Map<String, EMConferenceStream> getAvailableStreamMap() {
        return mAvailableStreams;
    }

    public Map<String, EMConferenceStream> getSubscribedStreamMap() {
        return mSubscribedStreams;
    }
}
