// Part of the stand-in for the chat SDK (see EMServer.java): one-to-one calls, without media.
package com.hyphenate.chat;

public class EMCallManager {

    private final EMClient mClient;
    private EMCallSession mCurrentSession;

    EMCallManager(EMClient client) {
        mClient = client;
    }

    /** The broadcast that an incoming call sends, with the extras "from" and "type". */
    public String getIncomingCallBroadcastAction() {
        return mClient.mContext.getPackageName() + ".em_call_incoming";
    }

    public EMCallSession getCurrentCallSession() {
        return mCurrentSession;
    }
}
