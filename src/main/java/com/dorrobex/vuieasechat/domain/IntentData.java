/*
 * Plain holder for a call's caller name, incoming flag and background, with one getter and one
 * setter per field; nothing here checks or fills the values.
 */
package com.dorrobex.vuieasechat.domain;

/** What an incoming call's dialog shows: the caller, whether the call comes in, its background. */
public class IntentData {
    private String username;
    private boolean comingCall;
    private String bg;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isComingCall() {
        return comingCall;
    }

    public void setComingCall(boolean comingCall) {
        this.comingCall = comingCall;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }
}
