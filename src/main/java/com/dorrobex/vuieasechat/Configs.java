/*
 * Static state shared by the module's screens: JS methods fill the maps, sizes, colours and
 * listeners, and each activity reads them when it draws instead of receiving them through its
 * intent. Values stay for the life of the process, so a later JS call changes what the next redraw
 * shows.
 */
package com.dorrobex.vuieasechat;

import android.graphics.Color;

import com.dorrobex.vuieasechat.ui.ChatListActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the module's JS methods set for its screens: the maps, sizes and colours they show, the
 * JS listeners they call, and the call state.
 */
public class Configs {
    // The chat screen
    public static JSONObject nicknameJson;
    public static JSONObject avatarJson;
    public static JSONObject revealAvatarJson;
    public static JSONObject groupAvatarJson;
    public static int avatarSize = 40;
    public static int txtFontSize = 15;
    public static int txtFontColor = Color.BLACK;
    public static int locFontSize = 12;
    public static int locFontColor = Color.WHITE;
    /**
     * Called with a conversationId and chatType when the chat's record button is tapped; while it
     * is null the tap does nothing.
     */
    public static UZModuleContext RecordButtonListener;
    public static UZModuleContext AvatarListener;

    // The chat list and contacts screens
    public static JSONObject chatJson;
    public static JSONObject chatListNicknameJson;
    public static JSONObject contactJson;
    public static JSONObject contactsListNicknameJson;
    public static ChatListActivity ChatListActivity;

    // Calls
    public static String bg;
    public static Map<String, Object> callAvatar;
    /**
     * Set by the call screens from onCreate until onDestroy.
     */
    public static boolean isVoiceCalling;
    public static boolean isVideoCalling;
}
