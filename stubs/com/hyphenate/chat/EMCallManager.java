// Part of the stand-in for the chat SDK (see EMServer.java): one-to-one calls, without media. A
// call rings its callee when the callee is logged in, at once or at the next login.
package com.hyphenate.chat;

import android.content.Intent;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMCallManager {

    private final EMClient mClient;
    private final List<EMCallStateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    EMCallManager(EMClient client) {
        mClient = client;
    }

    /** The broadcast that an incoming call sends, with the extras "from" and "type". */
    public String getIncomingCallBroadcastAction() {
        return mClient.mContext.getPackageName() + ".em_call_incoming";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeCallStateChangeListener(EMCallStateChangeListener listener) {
        mListeners.remove(listener);
    }

    /** The logged-in user's call, or null. */
    public EMCallSession getCurrentCallSession() {
        EMServer.Account account = mClient.account();
        return account == null ? null : account.call;
    }

    public void makeVoiceCall(String username, String ext) throws HyphenateException {
        makeCall(username, ext, EMCallSession.Type.VOICE);
    }

    public void makeVideoCall(String username, String ext) throws HyphenateException {
        makeCall(username, ext, EMCallSession.Type.VIDEO);
    }

    /**
     * Errors come as HyphenateException with USER_NOT_FOUND or INVALID_USER_NAME, where the SDK's
     * makeVoiceCall and makeVideoCall declare EMServiceNotReadyException.
     */
    private void makeCall(final String username, String ext, final EMCallSession.Type type) throws HyphenateException {
        final String caller = mClient.requireUser();
        final EMServer.Account callee = mClient.mServer.account(username);
        if (callee == null)
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user " + username + " not found");
        if (username.equals(caller))
            throw new HyphenateException(EMError.INVALID_USER_NAME, "can't call oneself");
        final EMCallSession session = new EMCallSession(caller, username, type, ext);
        mClient.mServer.account(caller).call = session;
        changed(CallState.CONNECTING);
        mClient.mServer.notify(username, new Runnable() {
            @Override
            public void run() {
                if (session.mState == CallState.DISCONNECTED)
                    return;
                callee.call = session;
                mClient.mContext.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                        .setPackage(mClient.mContext.getPackageName())
                        .putExtra("from", caller)
                        .putExtra("type", type == EMCallSession.Type.VIDEO ? "video" : "voice"));
            }
        });
    }

    /**
     * With no call this throws HyphenateException, where the SDK's answerCall, rejectCall and
     * endCall throw EMNoActiveCallException.
     */
    private EMCallSession current() throws HyphenateException {
        EMCallSession session = getCurrentCallSession();
        if (session == null)
            throw new HyphenateException(EMError.GENERAL_ERROR, "no call");
        return session;
    }

    public void answerCall() throws HyphenateException {
        current().mState = CallState.ACCEPTED;
        changed(CallState.ACCEPTED);
    }

    public void rejectCall() throws HyphenateException {
        endCall();
    }

    /** Ends the call for both ends. */
    public void endCall() throws HyphenateException {
        EMCallSession session = current();
        session.mState = CallState.DISCONNECTED;
        for (String user : new String[] {session.mCaller, session.mCallee}) {
            EMServer.Account account = mClient.mServer.account(user);
            if (account != null && account.call == session)
                account.call = null;
        }
        changed(CallState.DISCONNECTED);
    }

    private void changed(CallState state) {
        for (EMCallStateChangeListener listener : mListeners)
            listener.onCallStateChanged(state);
    }
}
