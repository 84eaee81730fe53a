// Part of the stand-in for the chat SDK (see EMServer.java): messages and conversations.
package com.hyphenate.chat;

import com.hyphenate.EMConversationListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final EMClient mClient;
    private final List<EMMessageListener> mMessageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> mConversationListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        mClient = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!mMessageListeners.contains(listener))
            mMessageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        if (!mConversationListeners.contains(listener))
            mConversationListeners.add(listener);
    }

    /** The logged-in user's conversation; null when there is none and create is false, or nobody is logged in. */
    public EMConversation getConversation(String id, EMConversationType type, boolean create) {
        EMServer.Account account = mClient.account();
        if (account == null)
            return null;
        EMConversation conversation;
        synchronized (mClient.mServer) {
            conversation = account.conversations.get(id);
            if (conversation != null || !create)
                return conversation;
            conversation = new EMConversation(id, type);
            account.conversations.put(id, conversation);
        }
        for (EMConversationListener listener : mConversationListeners)
            listener.onCoversationUpdate();
        return conversation;
    }

    public EMConversation getConversation(String id, EMConversationType type) {
        return getConversation(id, type, false);
    }

    public Map<String, EMConversation> getAllConversations() {
        EMServer.Account account = mClient.account();
        if (account == null)
            return new LinkedHashMap<>();
        synchronized (mClient.mServer) {
            return new LinkedHashMap<>(account.conversations);
        }
    }

    /** The conversations are in memory already. */
    public void loadAllConversations() {
    }

    /** Without its messages deleted, a conversation's messages can still be had by id. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        EMServer.Account account = mClient.account();
        if (account == null)
            return false;
        synchronized (mClient.mServer) {
            EMConversation conversation = account.conversations.remove(id);
            if (conversation == null)
                return false;
            if (deleteMessages)
                for (EMMessage message : conversation.mMessages)
                    account.messages.remove(message.getMsgId());
        }
        for (EMConversationListener listener : mConversationListeners)
            listener.onCoversationUpdate();
        return true;
    }

    public EMMessage getMessage(String msgId) {
        EMServer.Account account = mClient.account();
        if (account == null)
            return null;
        synchronized (mClient.mServer) {
            return account.messages.get(msgId);
        }
    }

    private static EMConversationType conversationType(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat)
            return EMConversationType.GroupChat;
        return chatType == EMMessage.ChatType.ChatRoom ? EMConversationType.ChatRoom : EMConversationType.Chat;
    }

    private void keep(EMServer.Account account, String conversationId, EMMessage message) {
        getConversation(conversationId, conversationType(message.getChatType()), true).add(message);
        synchronized (mClient.mServer) {
            account.messages.put(message.getMsgId(), message);
        }
    }

    /**
     * Keeps the message in the sender's conversation and hands a received copy to the recipient,
     * or to each other member of a group. Cmd messages are handed on and kept by nobody.
     */
    public void sendMessage(final EMMessage message) {
        // All of this runs before sendMessage returns, and the outcome is left only in mStatus;
        // the Hyphenate SDK sends in the background and reports through the message's status
        // callback.
        EMServer.Account account = mClient.account();
        final EMServer server = mClient.mServer;
        if (account == null) {
            message.mStatus = EMMessage.Status.FAIL;
            return;
        }
        final boolean cmd = message.getType() == EMMessage.Type.CMD;
        try {
            if (message.getBody() instanceof EMFileMessageBody)
                ((EMFileMessageBody) message.getBody()).upload(server.storage);
        } catch (IOException e) {
            message.mStatus = EMMessage.Status.FAIL;
            return;
        }
        message.mStatus = EMMessage.Status.SUCCESS;
        if (!cmd)
            keep(account, message.getTo(), message);
        synchronized (server) {
            server.sent.put(message.getMsgId(), message);
        }
        final String sender = message.getFrom();
        for (final String recipient : recipients(message)) {
            final EMMessage copy = message.receivedCopy(
                    new File(mClient.mContext.getFilesDir(), "em_files/" + recipient));
            server.notify(recipient, new Runnable() {
                @Override
                public void run() {
                    List<EMMessage> received = Collections.singletonList(copy);
                    if (cmd) {
                        for (EMMessageListener listener : mMessageListeners)
                            listener.onCmdMessageReceived(received);
                    } else {
                        boolean group = copy.getChatType() != EMMessage.ChatType.Chat;
                        keep(mClient.account(), group ? copy.getTo() : copy.getFrom(), copy);
                        for (EMMessageListener listener : mMessageListeners)
                            listener.onMessageReceived(received);
                    }
                    message.mDelivered = true;
                    server.notify(sender, new Runnable() {
                        @Override
                        public void run() {
                            for (EMMessageListener listener : mMessageListeners)
                                listener.onMessageDelivered(Collections.singletonList(message));
                        }
                    });
                }
            });
        }
    }

    private List<String> recipients(EMMessage message) {
        List<String> recipients = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            recipients.add(message.getTo());
        } else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            synchronized (mClient.mServer) {
                EMGroup group = mClient.mServer.groups.get(message.getTo());
                if (group != null) {
                    recipients.add(group.getOwner());
                    recipients.addAll(group.getMembers());
                }
            }
            recipients.remove(message.getFrom());
        }
        return recipients;
    }

    /** Marks a received message read-acked for both sides; its sender hears onMessageRead. */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        mClient.requireUser();
        EMServer.Account account = mClient.account();
        EMConversation conversation;
        final EMMessage original;
        synchronized (mClient.mServer) {
            conversation = account.conversations.get(to);
            original = mClient.mServer.sent.get(msgId);
        }
        EMMessage message = conversation == null ? null : conversation.getMessage(msgId, false);
        if (message == null || original == null)
            throw new HyphenateException(EMError.MESSAGE_INVALID, "no message " + msgId + " in " + to);
        message.mAcked = true;
        original.mAcked = true;
        mClient.mServer.notify(original.getFrom(), new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : mMessageListeners)
                    listener.onMessageRead(Collections.singletonList(original));
            }
        });
    }

    /** Copies the file from the server's storage to the message's local path. */
    public void downloadAttachment(EMMessage message) {
        // The download finishes before this returns and is reported through onMessageChanged; the
        // SDK downloads in the background and reports through the message's status callback.
        if (message != null && message.getBody() instanceof EMFileMessageBody) {
            ((EMFileMessageBody) message.getBody()).download();
            changed(message);
        }
    }

    /**
     * As with downloadAttachment, this runs at once and is reported through onMessageChanged, not
     * asynchronously as in the SDK.
     */
    public void downloadThumbnail(EMMessage message) {
        if (message != null && message.getBody() instanceof EMFileMessageBody) {
            ((EMFileMessageBody) message.getBody()).downloadThumbnail();
            changed(message);
        }
    }

    private void changed(EMMessage message) {
        for (EMMessageListener listener : mMessageListeners)
            listener.onMessageChanged(message, message.getBody());
    }
}
