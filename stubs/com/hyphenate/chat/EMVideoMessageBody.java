// Part of the stand-in for the chat SDK (see EMServer.java).
package com.hyphenate.chat;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {

    private final int mDuration;
    private final long mFileLength;

    public EMVideoMessageBody(File video, String thumbPath, int duration) {
        super(video);
        mThumbnailPath = thumbPath;
        mDuration = duration;
        mFileLength = video.length();
    }

    public int getDuration() {
        return mDuration;
    }

    public long getVideoFileLength() {
        return mFileLength;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getThumbnailSecret() {
        return mThumbnailSecret;
    }

    public String getLocalThumb() {
        return mThumbnailPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return mThumbnailStatus;
    }
}
