/*
 * Reuses the group voice screen; returning video makes the creator create a VIDEO conference.
 */
package com.dorrobex.vuieasechat.conference;

/** A group video call: the group voice call's screen, for a video conference. */
public class ConferenceActivity2 extends GroupVoiceActivity {

    @Override
    protected String type() {
        return "video";
    }
}
