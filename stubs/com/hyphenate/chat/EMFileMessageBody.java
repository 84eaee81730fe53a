// Part of the stand-in for the chat SDK (see EMServer.java): a body with a file, which sending
// uploads into the server's storage and the recipient downloads from there.
package com.hyphenate.chat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class EMFileMessageBody extends EMMessageBody implements Cloneable {

    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESSED, FAILED, PENDING
    }

    private String mLocalUrl;
    private String mRemoteUrl;
    private String mSecret;
    private final String mDisplayName;
    private EMDownloadStatus mDownloadStatus = EMDownloadStatus.PENDING;
    // The thumbnail, for the image and video bodies that have one.
    String mThumbnailPath;
    String mThumbnailUrl;
    String mThumbnailSecret;
    EMDownloadStatus mThumbnailStatus = EMDownloadStatus.PENDING;

    public EMFileMessageBody(File file) {
        mLocalUrl = file.getPath();
        mDisplayName = file.getName();
    }

    public String displayName() {
        return mDisplayName;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public String getRemoteUrl() {
        return mRemoteUrl;
    }

    public String getSecret() {
        return mSecret;
    }

    public EMDownloadStatus downloadStatus() {
        return mDownloadStatus;
    }

    /** Copies the file, and the thumbnail when there is one, into the server's storage. */
    void upload(File storage) throws IOException {
        mRemoteUrl = copy(mLocalUrl, new File(storage, UUID.randomUUID().toString()).getPath());
        mSecret = UUID.randomUUID().toString();
        mDownloadStatus = EMDownloadStatus.SUCCESSED;
        if (mThumbnailPath != null && new File(mThumbnailPath).isFile()) {
            mThumbnailUrl = copy(mThumbnailPath, new File(storage, UUID.randomUUID().toString()).getPath());
            mThumbnailSecret = UUID.randomUUID().toString();
            mThumbnailStatus = EMDownloadStatus.SUCCESSED;
        }
    }

    /** The recipient's body: nothing downloaded yet, to be kept in the recipient's folder. */
    EMFileMessageBody receivedCopy(File folder, String msgId) {
        try {
            EMFileMessageBody copy = (EMFileMessageBody) clone();
            copy.mLocalUrl = new File(folder, msgId + "_" + mDisplayName).getPath();
            copy.mDownloadStatus = EMDownloadStatus.PENDING;
            if (mThumbnailUrl != null)
                copy.mThumbnailPath = new File(folder, msgId + "_thumb_" + mDisplayName).getPath();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    void download() {
        mDownloadStatus = fetch(mRemoteUrl, mLocalUrl);
    }

    void downloadThumbnail() {
        if (mThumbnailUrl != null)
            mThumbnailStatus = fetch(mThumbnailUrl, mThumbnailPath);
    }

    private static EMDownloadStatus fetch(String remote, String local) {
        try {
            new File(local).getParentFile().mkdirs();
            copy(remote, local);
            return EMDownloadStatus.SUCCESSED;
        } catch (IOException e) {
            return EMDownloadStatus.FAILED;
        }
    }

    private static String copy(String from, String to) throws IOException {
        Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }
}
