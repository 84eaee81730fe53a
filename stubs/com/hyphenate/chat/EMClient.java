// Part of the stand-in for the chat SDK (see EMServer.java): this process's client of the
// in-memory server.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient sInstance = new EMClient();

    Context mContext;
    EMServer mServer;
    private volatile String mCurrentUser;
    private List<EMConnectionListener> mConnectionListeners;
    private EMChatManager mChatManager;
    private EMContactManager mContactManager;
    private EMGroupManager mGroupManager;
    private EMCallManager mCallManager;
    private EMConferenceManager mConferenceManager;

    public static EMClient getInstance() {
        return sInstance;
    }

    /**
     * Starts the client and its server for the application of the given context. Another
     * application (Robolectric makes one for each test) starts both anew.
     */
    public synchronized void init(Context context, EMOptions options) {
        // The options argument is ignored here, whereas the SDK takes its app key and server
        // settings from it.
        Context application = context.getApplicationContext();
        if (application == mContext)
            return;
        mContext = application;
        mServer = new EMServer(new File(application.getCacheDir(), "em_server"));
        mCurrentUser = null;
        mConnectionListeners = new CopyOnWriteArrayList<>();
        mChatManager = new EMChatManager(this);
        mContactManager = new EMContactManager(this);
        mGroupManager = new EMGroupManager(this);
        mCallManager = new EMCallManager(this);
        mConferenceManager = new EMConferenceManager(this);
    }

    public void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty())
            throw new HyphenateException(EMError.INVALID_USER_NAME, "empty user name");
        if (password == null || password.isEmpty())
            throw new HyphenateException(EMError.INVALID_PASSWORD, "empty password");
        synchronized (mServer) {
            if (mServer.accounts.containsKey(username))
                throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user " + username + " exists");
            mServer.accounts.put(username, new EMServer.Account(password));
        }
    }

    /**
     * This runs on the caller's thread and calls back before returning, whereas the SDK logs in in
     * the background and calls back from another thread.
     */
    public void login(String username, String password, EMCallBack callback) {
        EMServer.Account account = mServer.account(username);
        if (account == null) {
            callback.onError(EMError.USER_NOT_FOUND, "user " + username + " not found");
            return;
        }
        if (!account.password.equals(password)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "wrong password");
            return;
        }
        mCurrentUser = username;
        callback.onSuccess();
        for (EMConnectionListener listener : mConnectionListeners)
            listener.onConnected();
        for (Runnable event : mServer.takePending(username))
            event.run();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        // unbindToken is ignored here; in the SDK, true also unbinds the device's push token.
        mCurrentUser = null;
        callback.onSuccess();
    }

    void disconnect(int errorCode) {
        mCurrentUser = null;
        for (EMConnectionListener listener : mConnectionListeners)
            listener.onDisconnected(errorCode);
    }

    public String getCurrentUser() {
        return mCurrentUser;
    }

    /** The logged-in user's account, or null. */
    EMServer.Account account() {
        String user = mCurrentUser;
        return user == null ? null : mServer.account(user);
    }

    /** The logged-in user, or USER_NOT_LOGIN. */
    String requireUser() throws HyphenateException {
        String user = mCurrentUser;
        if (user == null)
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "nobody is logged in");
        return user;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!mConnectionListeners.contains(listener))
            mConnectionListeners.add(listener);
    }

    public EMChatManager chatManager() {
        return mChatManager;
    }

    public EMContactManager contactManager() {
        return mContactManager;
    }

    public EMGroupManager groupManager() {
        return mGroupManager;
    }

    public EMCallManager callManager() {
        return mCallManager;
    }

    public EMConferenceManager conferenceManager() {
        return mConferenceManager;
    }
}
