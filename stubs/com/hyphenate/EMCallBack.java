// Part of the stand-in for the chat SDK (see stubs/com/hyphenate/chat/EMServer.java).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
