// Part of the stand-in for the chat SDK (see EMServer.java).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
