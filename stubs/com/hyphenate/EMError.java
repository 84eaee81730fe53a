// Part of the stand-in for the chat SDK (see stubs/com/hyphenate/chat/EMServer.java): the error
// codes that it reports, numbered here.
package com.hyphenate;

public class EMError {
    /**
     * The SDK numbers most of these codes differently, so only the names match it.
     */
    public static final int GENERAL_ERROR = 1;
    public static final int INVALID_USER_NAME = 2;
    public static final int INVALID_PASSWORD = 3;
    public static final int USER_ALREADY_EXIST = 4;
    public static final int USER_NOT_FOUND = 5;
    public static final int USER_AUTHENTICATION_FAILED = 6;
    public static final int USER_NOT_LOGIN = 7;
    public static final int USER_REMOVED = 8;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 9;
    public static final int GROUP_INVALID_ID = 10;
    public static final int MESSAGE_INVALID = 11;
}
