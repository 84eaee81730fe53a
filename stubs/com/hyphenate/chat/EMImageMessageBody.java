// Part of the stand-in for the chat SDK (see EMServer.java). The server makes no smaller
// thumbnail: an image's thumbnail is the image itself.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {

    private final int mWidth;
    private final int mHeight;

    public EMImageMessageBody(File image) {
        super(image);
        mThumbnailPath = image.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        mWidth = Math.max(options.outWidth, 0);
        mHeight = Math.max(options.outHeight, 0);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getThumbnailSecret() {
        return mThumbnailSecret;
    }

    public String thumbnailLocalPath() {
        return mThumbnailPath;
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return mThumbnailStatus;
    }
}
