/*
 * Only isVideo differs: it places a video call and sets Configs.isVideoCalling.
 */
package com.dorrobex.vuieasechat.ui;

/** A one-to-one video call: the voice call's screen, placing a video call. */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected boolean isVideo() {
        return true;
    }
}
