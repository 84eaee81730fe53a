// Part of the stand-in for the chat SDK (see EMServer.java).
package com.hyphenate.chat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage implements Cloneable {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static final AtomicLong sLastId = new AtomicLong(System.currentTimeMillis() * 1000);

    private final String mMsgId = String.valueOf(sLastId.incrementAndGet());
    private final long mMsgTime = System.currentTimeMillis();
    private final Type mType;
    private EMMessageBody mBody;
    private String mFrom = EMClient.getInstance().getCurrentUser();
    private String mTo;
    private ChatType mChatType = ChatType.Chat;
    private Direct mDirect = Direct.SEND;
    Status mStatus = Status.CREATE;
    boolean mAcked;
    boolean mDelivered;
    boolean mUnread;
    private Map<String, Object> mExt = new HashMap<>();

    private EMMessage(Type type) {
        mType = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    private static EMMessage createSendMessage(Type type, EMMessageBody body, String to) {
        EMMessage message = new EMMessage(type);
        message.addBody(body);
        message.setTo(to);
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return createSendMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    public static EMMessage createImageSendMessage(String path, boolean sendOriginal, String to) {
        // sendOriginal is ignored here; in the SDK, false lets the image be compressed before
        // sending.
        return createSendMessage(Type.IMAGE, new EMImageMessageBody(new File(path)), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return createSendMessage(Type.LOCATION, new EMLocationMessageBody(address, latitude, longitude), to);
    }

    public static EMMessage createVoiceSendMessage(String path, int length, String to) {
        return createSendMessage(Type.VOICE, new EMVoiceMessageBody(new File(path), length), to);
    }

    public static EMMessage createVideoSendMessage(String path, String thumbPath, int length, String to) {
        return createSendMessage(Type.VIDEO, new EMVideoMessageBody(new File(path), thumbPath, length), to);
    }

    public static EMMessage createFileSendMessage(String path, String to) {
        return createSendMessage(Type.FILE, new EMFileMessageBody(new File(path)), to);
    }

    /** The copy that a recipient gets: unread, unacked, its file not downloaded yet. */
    EMMessage receivedCopy(File folder) {
        try {
            EMMessage copy = (EMMessage) clone();
            copy.mDirect = Direct.RECEIVE;
            copy.mUnread = true;
            copy.mAcked = false;
            copy.mExt = new HashMap<>(mExt);
            if (mBody instanceof EMFileMessageBody)
                copy.mBody = ((EMFileMessageBody) mBody).receivedCopy(folder, mMsgId);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void addBody(EMMessageBody body) {
        mBody = body;
    }

    public EMMessageBody getBody() {
        return mBody;
    }

    public Type getType() {
        return mType;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public long getMsgTime() {
        return mMsgTime;
    }

    /**
     * This equals getMsgTime here, whereas the SDK keeps the server's timestamp in msgTime and the
     * local one in localTime.
     */
    public long localTime() {
        return mMsgTime;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public ChatType getChatType() {
        return mChatType;
    }

    public void setChatType(ChatType chatType) {
        mChatType = chatType;
    }

    public Direct direct() {
        return mDirect;
    }

    public Status status() {
        return mStatus;
    }

    public boolean isAcked() {
        return mAcked;
    }

    public boolean isDelivered() {
        return mDelivered;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public Map<String, Object> ext() {
        return mExt;
    }
}
