// Part of the stand-in for the chat SDK (see EMServer.java): it keeps what the module sets; the
// in-memory server needs no address.
package com.hyphenate.chat;

public class EMOptions {

    private boolean mEnableDNSConfig = true;
    private int mImPort;
    private String mImServer;
    private String mRestServer;
    private String mDnsUrl;
    private boolean mAcceptInvitationAlways = true;
    private boolean mRequireAck;
    private boolean mRequireDeliveryAck;

    public void enableDNSConfig(boolean enable) {
        mEnableDNSConfig = enable;
    }

    public void setImPort(int port) {
        mImPort = port;
    }

    public void setIMServer(String server) {
        mImServer = server;
    }

    public void setRestServer(String server) {
        mRestServer = server;
    }

    public void setDnsUrl(String url) {
        mDnsUrl = url;
    }

    /**
     * The value is only stored: addContact still leaves requests waiting, while the SDK accepts
     * them automatically when this is true.
     */
    public void setAcceptInvitationAlways(boolean accept) {
        mAcceptInvitationAlways = accept;
    }

    public void setRequireAck(boolean require) {
        mRequireAck = require;
    }

    public void setRequireDeliveryAck(boolean require) {
        mRequireDeliveryAck = require;
    }
}
