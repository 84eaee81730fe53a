// Stand-in for the chat SDK (com.hyphenate.*, not served with the API this module uses) and its
// cloud server, which can't be had: this server lives in the process's memory. It keeps the
// accounts, contacts, groups, each user's conversations, and the events that wait for a user's
// next login. Calls and conferences carry no media.
package com.hyphenate.chat;

import com.hyphenate.EMError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMServer {

    /** What the server keeps for one user. */
    static class Account {
        final String password;
        final Set<String> contacts = new LinkedHashSet<>();
        final Set<String> requests = new LinkedHashSet<>();
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final Map<String, EMMessage> messages = new HashMap<>();
        final List<Runnable> pending = new ArrayList<>();
        volatile EMCallSession call;
        EMConference conference;

        Account(String password) {
            this.password = password;
        }
    }

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, EMGroup> groups = new LinkedHashMap<>();
    final Map<String, EMConference> conferences = new HashMap<>();
    /** Each sent message as its sender keeps it, by id. */
    final Map<String, EMMessage> sent = new HashMap<>();
    final File storage;

    EMServer(File storage) {
        this.storage = storage;
        storage.mkdirs();
    }

    synchronized Account account(String username) {
        return accounts.get(username);
    }

    /** Runs the event now when the user is logged in here, else at the user's next login. */
    void notify(String username, Runnable event) {
        synchronized (this) {
            Account account = accounts.get(username);
            if (account == null)
                return;
            if (!username.equals(EMClient.getInstance().getCurrentUser())) {
                account.pending.add(event);
                return;
            }
        }
        event.run();
    }

    synchronized List<Runnable> takePending(String username) {
        Account account = accounts.get(username);
        List<Runnable> events = new ArrayList<>(account.pending);
        account.pending.clear();
        return events;
    }

    /** The server deletes an account; a session of that user ends with USER_REMOVED. */
    public static void removeUser(String username) {
        EMClient client = EMClient.getInstance();
        synchronized (client.mServer) {
            client.mServer.accounts.remove(username);
        }
        if (username.equals(client.getCurrentUser()))
            client.disconnect(EMError.USER_REMOVED);
    }
}
