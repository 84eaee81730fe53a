// Part of the stand-in for the chat SDK (see EMServer.java): one conversation of one user.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String mId;
    private final EMConversationType mType;
    final List<EMMessage> mMessages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        mId = id;
        mType = type;
    }

    public String conversationId() {
        return mId;
    }

    public EMConversationType getType() {
        return mType;
    }

    /**
     * This is always empty in this stub, whereas the SDK returns the extension string last stored
     * with setExtField.
     */
    public String getExtField() {
        return "";
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : mMessages)
            if (message.isUnread())
                count++;
        return count;
    }

    public synchronized EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId, boolean markAsRead) {
        for (EMMessage message : mMessages) {
            if (message.getMsgId().equals(msgId)) {
                if (markAsRead)
                    message.mUnread = false;
                return message;
            }
        }
        return null;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : mMessages)
            message.mUnread = false;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(mMessages);
    }

    synchronized void add(EMMessage message) {
        mMessages.add(message);
    }
}
