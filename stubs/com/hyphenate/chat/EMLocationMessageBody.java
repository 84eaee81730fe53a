// Part of the stand-in for the chat SDK (see EMServer.java).
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {

    private final String mAddress;
    private final double mLatitude;
    private final double mLongitude;

    public EMLocationMessageBody(String address, double latitude, double longitude) {
        mAddress = address;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
