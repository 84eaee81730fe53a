// Part of the stand-in for the chat SDK (see EMServer.java): contacts and friend requests.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {

    private final EMClient mClient;

    EMContactManager(EMClient client) {
        mClient = client;
    }

    private EMServer.Account other(String username) throws HyphenateException {
        EMServer.Account account = mClient.mServer.account(username);
        if (account == null)
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user " + username + " not found");
        return account;
    }

    /** Asks another user to become a contact; the request waits for that user's answer. */
    public void addContact(String username, String reason) throws HyphenateException {
        String user = mClient.requireUser();
        if (username.equals(user))
            throw new HyphenateException(EMError.INVALID_USER_NAME, "can't add oneself");
        // Only the invitee's pending requests change here and no listener is told, whereas the
        // SDK's server delivers a request to the invitee's contact listener.
        synchronized (mClient.mServer) {
            other(username).requests.add(user);
        }
    }

    public void acceptInvitation(String username) throws HyphenateException {
        String user = mClient.requireUser();
        synchronized (mClient.mServer) {
            EMServer.Account account = other(user);
            if (!account.requests.remove(username))
                throw new HyphenateException(EMError.GENERAL_ERROR, "no request from " + username);
            account.contacts.add(username);
            other(username).contacts.add(user);
        }
    }

    public void declineInvitation(String username) throws HyphenateException {
        String user = mClient.requireUser();
        synchronized (mClient.mServer) {
            if (!other(user).requests.remove(username))
                throw new HyphenateException(EMError.GENERAL_ERROR, "no request from " + username);
        }
    }

    public void deleteContact(String username) throws HyphenateException {
        String user = mClient.requireUser();
        synchronized (mClient.mServer) {
            other(user).contacts.remove(username);
            other(username).contacts.remove(user);
        }
    }

    public List<String> getAllContactsFromServer() throws HyphenateException {
        String user = mClient.requireUser();
        synchronized (mClient.mServer) {
            return new ArrayList<>(other(user).contacts);
        }
    }
}
