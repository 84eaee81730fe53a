/*
 * Bridges script calls from the hybrid web layer to the chat SDK and to the module's native chat,
 * contact, call and conference screens. Most jsmethod_ entries first call init, which builds SDK
 * options from the module's feature settings once per instance. When the first SDK init succeeds,
 * init also installs the notification provider, the incoming-call receiver and the conference
 * listener. Screen-opening methods copy style values into the static Configs holder and into
 * Intent extras. Data methods turn SDK objects into JSON through msg2Json and the *CallBack
 * helpers. Listener methods keep the script's UZModuleContext in fields so later SDK events are
 * pushed to it with the callback kept alive, while one-shot replies release it.
 */
package com.dorrobex.vuieasechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrobex.vuieasechat.conference.ConferenceActivity2;
import com.dorrobex.vuieasechat.conference.GroupVoiceActivity;
import com.dorrobex.vuieasechat.domain.IntentData;
import com.dorrobex.vuieasechat.ui.ChatActivity;
import com.dorrobex.vuieasechat.ui.ChatListActivity;
import com.dorrobex.vuieasechat.ui.ContactsActivity;
import com.dorrobex.vuieasechat.ui.VideoCallActivity;
import com.dorrobex.vuieasechat.ui.VoiceCallActivity;
import com.dorrobex.vuieasechat.ui.dialog.VideoCallDialog;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMFileMessageBody.EMDownloadStatus;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.chat.EMMessage.Direct;
import com.hyphenate.chat.EMMessage.Status;
import com.hyphenate.chat.EMMessage.Type;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzUIEaseChat extends UZModule {

    private static final String TAG = UzUIEaseChat.class.getSimpleName();
    /**
     * One listener instance serves both connection-state and account-event scripts. It reads
     * mConnectCallBack and mAccountCallBack at event time, so either may still be null when an
     * event arrives.
     */
    private ConnectionListener mConnectionListener = new ConnectionListener();
    public boolean isVoiceCalling;
    public boolean isVideoCalling;
    /**
     * Set at the end of init so that options and global listeners are configured once per module
     * instance. It becomes true even when the EaseUI init call returns false, so a failed setup is
     * not retried.
     */
    private boolean mIsInit;
    /**
     * Holds the last conversation id opened through jsmethod_chat with chatType groupChat. Other
     * chat types leave it unchanged.
     */
    private String mGroupID;
    /**
     * Created lazily in setGlobalListeners and registered on mContext for the SDK's incoming-call
     * broadcast action.
     */
    private CallVReceiver callReceiver;

    public  UzUIEaseChat(UZWebView webView) {
        super(webView);
    }

    /**
     * 注册
     *
     * @param moduleContext
     */
    public void jsmethod_easeRegister(final UZModuleContext moduleContext) {
        // init must run before any SDK call so the client has its options. After the first call it
        // returns at once.
        init();
        final String username = moduleContext.optString("username");
        final String password = moduleContext.optString("password");
        // createAccount blocks and reports failure by throwing HyphenateException, so it runs on a
        // new thread. The reply therefore comes from that worker thread: status true with code 0
        // on success, or status false with the SDK error code and message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMClient.getInstance().createAccount(username, password);
                    callBack(moduleContext, true, 0, null);
                } catch (final HyphenateException e) {
                    callBack(moduleContext, false, e.getErrorCode(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void jsmethod_login(final UZModuleContext moduleContext) {
        init();
        String username = moduleContext.optString("username");
        String password = moduleContext.optString("password");
        // login is asynchronous and its outcome arrives through this callback. On success all
        // stored conversations and groups are loaded into memory before the reply, so conversation
        // and group queries made right after the reply see local data.
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().chatManager().loadAllConversations();
                EMClient.getInstance().groupManager().loadAllGroups();
                callBack(moduleContext, true, 0, null);
            }
            @Override
            public void onError(int code, String message) {
                callBack(moduleContext, false, code, message);
            }
            // Progress updates are not forwarded to the script; only success or error produce a
            // reply.
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public void jsmethod_logout(final UZModuleContext moduleContext) {
        init();
        // The boolean is passed straight to the SDK logout. The reply uses the same status, code
        // and msg shape as login, sent once through callBack.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                callBack(moduleContext, true, 0, null);
            }
            @Override
            public void onError(int code, String message) {
                callBack(moduleContext, false, code, message);
            }
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Script callbacks read by ConnectionListener when the SDK reports a change. A later
     * registration replaces the earlier one, and connCallBack and accountCallBack keep the stored
     * callback alive for further events.
     */
    private UZModuleContext mConnectCallBack;
    private UZModuleContext mAccountCallBack;

    /**
     * 连接网络监听
     *
     * @param moduleContext
     */
    public void jsmethod_addConnectionListener(UZModuleContext moduleContext) {
        init();
        // Only the latest context is kept. The listener object is added to the SDK on each call,
        // and it looks up this field when events arrive.
        mConnectCallBack = moduleContext;
        EMClient.getInstance().addConnectionListener(mConnectionListener);
    }

    /**
     * 账号变更监听
     *
     * @param moduleContext
     */
    public void jsmethod_addAccountListener(UZModuleContext moduleContext) {
        init();
        mAccountCallBack = moduleContext;
        // Adds the same listener object used by jsmethod_addConnectionListener. Account events
        // come only from its onDisconnected branch, for two specific error codes.
        EMClient.getInstance().addConnectionListener(mConnectionListener);
    }

    /**
     * 刷新通讯录列表
     *
     * @param moduleContext
     */
    public void jsmethod_refreshContactsList(UZModuleContext moduleContext) {

        // Refreshes only when a contacts screen instance is currently recorded. Otherwise nothing
        // happens, and the script never gets a reply in either case.
        if (ContactsActivity.activityInstance != null)
            ContactsActivity.activityInstance.refresh();
    }

    /**
     * 打开聊天界面
     *
     * @param moduleContext
     */
    public void jsmethod_chat(final UZModuleContext moduleContext) {
        // Any exception while building the intent is printed and the chat screen does not open. No
        // reply is sent to the script on any path.
        try {
            init();
            String conversationId = moduleContext.optString("conversationId");
            // Without a conversation id, a short toast is shown and the method returns before
            // touching Configs.
            if (TextUtils.isEmpty(conversationId)) {
                Toast.makeText(mContext, "会话id是空", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject nicknameJson = moduleContext.optJSONObject("nickname");
            // Configs holds static state shared with the chat screens, so these values persist for
            // later screens until overwritten. The nickname map is stored even when it is null.
            Configs.nicknameJson = nicknameJson;
            String title = null;
            String titleColor = null;
            String bgColor = null;
            JSONObject navigationBar = moduleContext.optJSONObject("navigationBar");
            if (navigationBar != null) {
                title = navigationBar.optString("title");
                // Default colors "#fff" for the title and "#d1d1d1" for the bar apply only when a
                // navigationBar object is present. Without one, all three extras stay null.
                titleColor = navigationBar.optString("titleColor", "#fff");
                bgColor = navigationBar.optString("bgColor", "#d1d1d1");
            }
            final String callbg = moduleContext.optString("callbg", "");

            JSONObject avatar = moduleContext.optJSONObject("avatar");
            JSONObject callAvatar = new JSONObject();
            if (avatar != null) {
                // Avatar size defaults to 40 when the avatar object lacks a size, and keeps its
                // previous static value when no avatar object is given.
                Configs.avatarSize = avatar.optInt("size", 40);
                String local = avatar.optString("local");
                String remote = avatar.optString("remote");
                JSONObject avatarJson = new JSONObject();
                JSONObject revealAvatarJson = new JSONObject();
                callAvatar.put("local", makeRealPath(local));
                callAvatar.put("remote", makeRealPath(remote));

                avatarJson.put(EMClient.getInstance().getCurrentUser(), makeRealPath(local));
                avatarJson.put(conversationId, makeRealPath(local));

                revealAvatarJson.put(EMClient.getInstance().getCurrentUser(), makeRealPath(remote));
                revealAvatarJson.put(conversationId, makeRealPath(remote));

                Configs.revealAvatarJson = revealAvatarJson;
                Configs.avatarJson = avatarJson;
            }
            JSONObject text = moduleContext.optJSONObject("text");
            if (text != null) {
                // Text style defaults to size 15 and color "#000". parseCssColor turns the CSS
                // string into a color int before it is stored.
                Configs.txtFontSize = text.optInt("size", 15);
                Configs.txtFontColor = UZUtility.parseCssColor(text.optString("color", "#000"));
            }

            JSONObject location = moduleContext.optJSONObject("location");
            if (location != null) {
                // Location text defaults to size 12 and color "#FFF", stored in Configs the same
                // way as the message text style.
                Configs.locFontSize = location.optInt("size", 12);
                Configs.locFontColor = UZUtility.parseCssColor(location.optString("color", "#FFF"));
            }

            Intent intent = new Intent(mContext, ChatActivity.class);

            intent.putExtra("userId", conversationId);

            // chatType strings map to the integer extra: chat 1, groupChat 2, chatRoom 3. Any
            // other value also gives 1.
            String chatType = moduleContext.optString("chatType", "chat");
            if (TextUtils.equals(chatType, "chat"))
                intent.putExtra("chatType", 1);
            else if (TextUtils.equals(chatType, "groupChat")) {
                mGroupID = conversationId;
                intent.putExtra("chatType", 2);
            } else if (TextUtils.equals(chatType, "chatRoom"))
                intent.putExtra("chatType", 3);
            else
                intent.putExtra("chatType", 1);

            intent.putExtra("title", title);
            intent.putExtra("titleColor", titleColor);
            intent.putExtra("bgColor", bgColor);

            if (callbg.startsWith("fs://") || callbg.startsWith("widget://") || callbg.startsWith("/")) {
                intent.putExtra("isPic", true);
                intent.putExtra("bg", makeRealPath(callbg));
            } else {
                intent.putExtra("isPic", false);
                intent.putExtra("bg", callbg);
            }

            // callAvatar stays an empty object "{}" when no avatar was given, so the extra is
            // always present.
            intent.putExtra("avatar", callAvatar.toString());
            JSONObject groupJson = moduleContext.optJSONObject("avatarInfo");
            JSONObject aj = new JSONObject();
            // Each avatarInfo entry is copied with its value path-resolved. An entry that fails to
            // read is printed and skipped, and the remaining entries still copy.
            if (groupJson != null) {
                Iterator<String> keys = groupJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        aj.put(key, makeRealPath(groupJson.getString(key)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Configs.groupAvatarJson is replaced on every call and becomes an empty object when
            // avatarInfo is absent.
            Configs.groupAvatarJson = aj;
            intent.putExtra("groupAvatar", aj.toString());
            if (nicknameJson != null)
                intent.putExtra("nickname", nicknameJson.toString());
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 语音或者视频通话呼叫时
     *
     * @param moduleContext
     */
    public void jsmethod_makeCall(final UZModuleContext moduleContext) {
        try {
            String conversationId = moduleContext.optString("username");
            // An empty username returns silently, with no reply and no screen.
            if (TextUtils.isEmpty(conversationId)) return;
            // The voice screen is used for "voice" and for any unrecognized type; only "video"
            // selects the video screen.
            String type = moduleContext.optString("type", "voice");
            Intent intent;
            if (TextUtils.equals(type, "voice")) {
                intent = new Intent(mContext, VoiceCallActivity.class);
            } else if (TextUtils.equals(type, "video")) {
                intent = new Intent(mContext, VideoCallActivity.class);
            } else {
                intent = new Intent(mContext, VoiceCallActivity.class);
            }
            intent.putExtra("username", conversationId);
            // isComingCall false marks this as an outgoing call for the call screen.
            intent.putExtra("isComingCall", false);

            String maker = EMClient.getInstance().getCurrentUser();
            String invitee = conversationId;
            JSONObject nicknameJson = moduleContext.optJSONObject("nickname");
            // When a nickname object is given, both names come from it. A missing key then yields
            // an empty string rather than the current user id or the username.
            if (nicknameJson != null) {
                maker = nicknameJson.optString("maker");
                invitee = nicknameJson.optString("invitee");
            }

            intent.putExtra("invitee", invitee);
            intent.putExtra("createrNickname", maker);

            // The avatar extra is set only when an avatar object is passed, with both local and
            // remote paths resolved.
            JSONObject avatar = moduleContext.optJSONObject("avatar");
            if (avatar != null) {
                JSONObject callAvatar = new JSONObject();
                String local = avatar.optString("local");
                String remote = avatar.optString("remote");
                callAvatar.put("local", makeRealPath(local));
                callAvatar.put("remote", makeRealPath(remote));
                intent.putExtra("avatar", callAvatar.toString());
            }

            String callbg = moduleContext.optString("bg", "");
            if (callbg.startsWith("fs://") || callbg.startsWith("widget://") || callbg.startsWith("/")) {
                intent.putExtra("isPic", true);
                intent.putExtra("bg", makeRealPath(callbg));
            } else {
                intent.putExtra("isPic", false);
                intent.putExtra("bg", callbg);
            }
            // Uses the module's startActivity rather than mContext.startActivity. Any exception in
            // this method is caught without logging, and no reply is sent.
            startActivity(intent);

        } catch (Exception e) {
        }
    }

    public void jsmethod_addRecordButtonListener(UZModuleContext moduleContext) {
        // Stores the script callback in static Configs so code outside this class can report
        // record-button events to it. A later call replaces it.
        Configs.RecordButtonListener = moduleContext;
    }

    /**
     * Stores the avatar-event script callback in static Configs for other code to call. A later
     * call replaces it.
     */
    public void jsmethod_addAvatarListener(UZModuleContext moduleContext) {
        Configs.AvatarListener = moduleContext;
    }

    /**
     * 聊天列表
     *
     * @param moduleContext
     */
    public void jsmethod_chatList(final UZModuleContext moduleContext) {
        try {
            init();
            // A second EaseUI init with null options follows init. On its first run, init has
            // already applied this module's options.
            EaseUI.getInstance().init(mContext, null);

            String title = null;
            String titleColor = null;
            String bgColor = null;
            JSONObject navigationBar = moduleContext.optJSONObject("navigationBar");
            final String callbg = moduleContext.optString("callbg", "");
            final JSONObject avatar = moduleContext.optJSONObject("avatar");
            if (navigationBar != null) {
                title = navigationBar.optString("title");
                titleColor = navigationBar.optString("titleColor", "#fff");
                bgColor = navigationBar.optString("bgColor", "#d1d1d1");
            }
            Intent intent = new Intent(mContext, ChatListActivity.class);
            // Same background rule as jsmethod_chat; http URLs are not treated as pictures here.
            if (callbg.startsWith("fs://") || callbg.startsWith("widget://") || callbg.startsWith("/")) {
                intent.putExtra("isPic", true);
                intent.putExtra("bg", makeRealPath(callbg));
            } else {
                intent.putExtra("isPic", false);
                intent.putExtra("bg", callbg);
            }

            // Avatar entries are copied with resolved paths into Configs.chatJson and the avatar
            // extra. Without an avatar object, neither is touched and Configs.chatJson keeps its
            // previous value.
            if (avatar != null) {
                Iterator<String> iterator = avatar.keys();
                JSONObject aj = new JSONObject();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    aj.put(key, makeRealPath(avatar.getString(key)));
                }
                Configs.chatJson = aj;
                intent.putExtra("avatar", aj.toString());
            }
            // Avatar size is reset to 40 for the list screen, overriding any size set by
            // jsmethod_chat.
            Configs.avatarSize = 40;
            JSONObject chatListNicknameJson = moduleContext.optJSONObject("nickname");
            // The nickname map is stored only when given; otherwise Configs.chatListNicknameJson
            // keeps its previous value.
            if (chatListNicknameJson != null) {
                Configs.chatListNicknameJson = chatListNicknameJson;
                intent.putExtra("nickname", chatListNicknameJson.toString());
            }

            intent.putExtra("title", title);
            intent.putExtra("titleColor", titleColor);
            intent.putExtra("bgColor", bgColor);

            mContext.startActivity(intent);


        } catch (Exception e) {
        }

    }

    public void jsmethod_refreshChatList(final UZModuleContext moduleContext) {
        // Configs.ChatListActivity is read as the current list screen, and the call does nothing
        // when it is null. No reply is sent.
        if (Configs.ChatListActivity != null)
            Configs.ChatListActivity.refresh();
    }


    /**
     * 通讯录列表
     *
     * @param moduleContext
     */
    public void jsmethod_contactsList(final UZModuleContext moduleContext) {
        // Mirrors jsmethod_chatList but opens the contacts screen and writes Configs.contactJson.
        // There is no outer try here; per-entry avatar errors are printed and skipped.
        init();
        EaseUI.getInstance().init(mContext, null);

        String title = null;
        String titleColor = null;
        String bgColor = null;
        JSONObject navigationBar = moduleContext.optJSONObject("navigationBar");
        final String callbg = moduleContext.optString("callbg", "");
        final JSONObject avatar = moduleContext.optJSONObject("avatar");
        if (navigationBar != null) {
            title = navigationBar.optString("title");
            titleColor = navigationBar.optString("titleColor", "#fff");
            bgColor = navigationBar.optString("bgColor", "#d1d1d1");
        }

        Intent intent = new Intent(mContext, ContactsActivity.class);
        if (callbg.startsWith("fs://") || callbg.startsWith("widget://") || callbg.startsWith("/")) {
            intent.putExtra("isPic", true);
            intent.putExtra("bg", makeRealPath(callbg));
        } else {
            intent.putExtra("isPic", false);
            intent.putExtra("bg", callbg);
        }

        if (avatar != null) {
            Iterator<String> iterator = avatar.keys();
            JSONObject aj = new JSONObject();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    aj.put(key, makeRealPath(avatar.getString(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Configs.contactJson = aj;
            intent.putExtra("avatar", aj.toString());
        }
        // Reset to 40 as in jsmethod_chatList, so the list screens share one avatar size.
        Configs.avatarSize = 40;

        JSONObject contactsListNicknameJson = moduleContext.optJSONObject("nickname");
        if (contactsListNicknameJson != null) {
            Configs.contactsListNicknameJson = contactsListNicknameJson;
            intent.putExtra("nickname", contactsListNicknameJson.toString());
        }

        intent.putExtra("title", title);
        intent.putExtra("titleColor", titleColor);
        intent.putExtra("bgColor", bgColor);
        mContext.startActivity(intent);

    }

    /**
     * 根据id获取一个会话
     *
     * @param moduleContext
     */
    public void jsmethod_getConversation(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String type = moduleContext.optString("type", "chat");
        EMConversation.EMConversationType convType = EMConversation.EMConversationType.Chat;
        // Unrecognized type strings keep the Chat default set just above.
        if (type.equals("chat"))
            convType = EMConversation.EMConversationType.Chat;
        else if (type.equals("chatRoom"))
            convType = EMConversation.EMConversationType.ChatRoom;
        else if (type.equals("groupChat"))
            convType = EMConversation.EMConversationType.GroupChat;
        // The trailing true is the SDK's create-if-missing flag for the lookup.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, convType, true);
        JSONObject conversationJson = new JSONObject();
        if (conversation != null) {

            try {
                conversationJson.put("conversationId", conversation.conversationId());
                conversationJson.put("unreadMessagesCount", conversation.getUnreadMsgCount());
                conversationJson.put("ext", conversation.getExtField());
                // Here the enum object itself is stored under type, whereas
                // jsmethod_getAllConversations stores the script string such as "groupChat".
                conversationJson.put("type", convType);
                EMMessage msg = conversation.getLastMessage();
                // latestMessage is an empty object when the conversation has no messages, because
                // msg2Json returns {} for null.
                conversationJson.put("latestMessage", msg2Json(msg));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // A reply is sent even when no conversation is returned, carrying an empty conversation
        // object. convCallBack releases this callback because it is not the list-update one.
        convCallBack(moduleContext, conversationJson);
    }

    /**
     * 删除一个会话
     *
     * @param moduleContext
     */
    public void jsmethod_deleteConversation(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        // isDeleteMessages defaults to true, which removes stored messages along with the
        // conversation.
        boolean isDeleteMessages = moduleContext.optBoolean("isDeleteMessages", true);
        boolean status = EMClient.getInstance().chatManager().deleteConversation(conversationId, isDeleteMessages);
        // The SDK's boolean result becomes status. A false result goes through error with code 0
        // and a null msg.
        callBack(moduleContext, status, 0, null);
    }

    /**
     * 删除多个会话
     *
     * @param moduleContext
     */
    public void jsmethod_deleteConversations(final UZModuleContext moduleContext) {
        init();
        JSONArray ids = moduleContext.optJSONArray("conversationIds");
        boolean isDeleteMessages = moduleContext.optBoolean("isDeleteMessages", true);
        // A missing or empty id list returns without any reply.
        if (ids == null || ids.length() <= 0) return;
        for (int i = 0; i < ids.length(); i++) {
            String conversationId = ids.optString(i);
            EMClient.getInstance().chatManager().deleteConversation(conversationId, isDeleteMessages);
        }
        // Individual delete results are ignored; status is true whenever the loop finishes.
        callBack(moduleContext, true, 0, null);
    }

    /**
     * 获取所有会话
     *
     * @param moduleContext
     */
    public void jsmethod_getAllConversations(final UZModuleContext moduleContext) {
        init();
        // Only conversations the SDK has in memory are listed; login loads them through
        // loadAllConversations.
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        JSONArray conversationsJson = new JSONArray();
        if (conversations != null && conversations.size() > 0) {
            Iterator<String> keys = conversations.keySet().iterator();
            while (keys.hasNext()) {
                JSONObject conversationJson = new JSONObject();
                // The object is appended before it is filled. JSONArray keeps the reference, so
                // the later puts still appear in the array.
                conversationsJson.put(conversationJson);
                EMConversation conversation = conversations.get(keys.next());
                try {
                    conversationJson.put("conversationId", conversation.conversationId());
                    conversationJson.put("unreadMessagesCount", conversation.getUnreadMsgCount());
                    conversationJson.put("ext", conversation.getExtField());
                    // Conversation types map to the same script strings used as input elsewhere.
                    // Any other type keeps "chat".
                    EMConversation.EMConversationType convType = conversation.getType();
                    String type = "chat";
                    if (convType == EMConversation.EMConversationType.Chat)
                        type = "chat";
                    else if (convType == EMConversation.EMConversationType.ChatRoom)
                        type = "chatRoom";
                    else if (convType == EMConversation.EMConversationType.GroupChat)
                        type = "groupChat";

                    conversationJson.put("type", type);
                    EMMessage msg = conversation.getLastMessage();
                    conversationJson.put("latestMessage", msg2Json(msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Replies with an empty array when no conversations are loaded; the order follows the
        // map's key iteration.
        convsCallBack(moduleContext, conversationsJson);
    }

    /**
     * 创建群
     *
     * @param moduleContext
     */
    public void jsmethod_createGroup(final UZModuleContext moduleContext) {
        init();

        // createGroup blocks and throws on failure, so it runs on a worker thread, and every reply
        // comes from that thread.
        new Thread(new Runnable() {
            public void run() {
                String groupName = moduleContext.optString("name");
                String desc = moduleContext.optString("description");
                String reason = moduleContext.optString("message");
                // userCount defaults to 200 and becomes the group's maxUsers.
                int userCount = moduleContext.optInt("userCount", 200);
                String style = moduleContext.optString("style", "openJoin");
                EMGroupOptions option = new EMGroupOptions();
                option.maxUsers = userCount;

                // Public open-join is the default style. Only "ownerInvite", "memberCanInvite" and
                // "public" change it, so "openJoin" or any unknown string keeps this value.
                option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;

                if (style != null) {
                    if (style.equals("ownerInvite"))
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
                    else if (style.equals("memberCanInvite"))
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
                    else if (style.equals("public"))
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
                }
                JSONArray inviteesJson = moduleContext.optJSONArray("invitees");
                String[] allMembers = null;
                // An absent or empty invitees array leaves allMembers null, and null is passed to
                // the SDK as the member list.
                if (inviteesJson != null) {
                    int length = inviteesJson.length();
                    if (length > 0) {
                        allMembers = new String[length];
                        for (int i = 0; i < length; i++) {
                            allMembers[i] = inviteesJson.optString(i);
                        }
                    }
                }

                try {
                    EMGroup group = EMClient.getInstance().groupManager().createGroup(groupName, desc, allMembers, reason, option);
                    // A null group is reported as failure with code -1 and no message.
                    if (group != null)
                        groupInfoCallBack(moduleContext, group, 0, null, true, style, userCount);
                    else
                        groupInfoCallBack(moduleContext, null, -1, null, false, style, userCount);
                } catch (HyphenateException e) {
                    groupInfoCallBack(moduleContext, null, e.getErrorCode(), e.getMessage(), false, style, userCount);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取群信息
     *
     * @param moduleContext
     */
    public void jsmethod_getGroupInfo(final UZModuleContext moduleContext) {
        init();

        // getGroupFromServer is a network call, so it runs on a new thread, and the reply comes
        // from that thread.
        new Thread(new Runnable() {
            public void run() {
                String id = moduleContext.optString("id");
                try {
                    EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(id);
                    if (group != null)
                        groupInfoCallBack(moduleContext, group, 0, null, true, null, 0);
                    else
                        groupInfoCallBack(moduleContext, null, -1, null, false, null, 0);
                } catch (HyphenateException e) {
                    groupInfoCallBack(moduleContext, null, e.getErrorCode(), e.getMessage(), false, null, 0);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 添加好友
     *
     * @param moduleContext
     */
    public void jsmethod_addContact(final UZModuleContext moduleContext) {
        init();
        final String name = moduleContext.optString("name");
        final String message = moduleContext.optString("message");
        try {
            // addContact runs on the calling thread, so the caller waits until the SDK returns or
            // throws. On success the reply echoes the name.
            EMClient.getInstance().contactManager().addContact(name, message);
            contCallBack(moduleContext, name, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 同意好友请求
     *
     * @param moduleContext
     */
    public void jsmethod_approveFriendRequest(final UZModuleContext moduleContext) {
        init();
        final String name = moduleContext.optString("name");
        // acceptInvitation runs on a new thread, and the reply is delivered from it with the same
        // shape as jsmethod_addContact.
        new Thread() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().contactManager().acceptInvitation(name);
                    contCallBack(moduleContext, name, true, 0, null);
                } catch (HyphenateException e) {
                    contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 拒绝好友请求
     *
     * @param moduleContext
     */
    public void jsmethod_declineFriendRequest(final UZModuleContext moduleContext) {
        init();
        final String name = moduleContext.optString("name");
        // declineInvitation runs on a new thread. Success also reports status true with the name,
        // exactly like approval.
        new Thread() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().contactManager().declineInvitation(name);
                    contCallBack(moduleContext, name, true, 0, null);
                } catch (HyphenateException e) {
                    contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 删除好友
     *
     * @param moduleContext
     */
    public void jsmethod_deleteContact(final UZModuleContext moduleContext) {
        init();
        final String name = moduleContext.optString("name");
        try {
            // deleteContact runs on the calling thread; success and failure replies match those of
            // jsmethod_addContact.
            EMClient.getInstance().contactManager().deleteContact(name);
            contCallBack(moduleContext, name, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(moduleContext, name, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 根据消息ID获取一条消息
     *
     * @param moduleContext
     */
    public void jsmethod_loadMessageWithId(final UZModuleContext moduleContext) {
        init();
        String type = moduleContext.optString("type", "chat");
        String conversationId = moduleContext.optString("conversationId");
        String messageId = moduleContext.optString("messageId");
        EMConversation.EMConversationType convType = EMConversation.EMConversationType.Chat;
        // Only chatRoom and groupChat change the type; anything else, including the default
        // "chat", stays Chat.
        if (type.equals("chatRoom"))
            convType = EMConversation.EMConversationType.ChatRoom;
        else if (type.equals("groupChat"))
            convType = EMConversation.EMConversationType.GroupChat;

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, convType);
        // When no conversation is returned, or the id matches no message, the reply still has
        // status true but an empty message object.
        EMMessage emMessage = conversation == null ? null : conversation.getMessage(messageId, false);
        try {
            msgCallBack(moduleContext, msg2Json(emMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reports status true; failure paths use msgCallBackFail instead. Passing true releases
     * the script callback after this single reply.
     */
    private void msgCallBack(UZModuleContext moduleContext, JSONObject json) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("message", json);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通讯录好友列表
     *
     * @param moduleContext
     */
    public void jsmethod_getContacts(final UZModuleContext moduleContext) {
        init();
        try {
            // Fetches the list from the server on the calling thread. On failure, status false is
            // sent through success with no list key.
            List<String> contacts = EMClient.getInstance().contactManager().getAllContactsFromServer();
            getContCallBack(moduleContext, contacts, true);
        } catch (HyphenateException e) {
            getContCallBack(moduleContext, null, false);
            e.printStackTrace();
        }
    }

    /**
     * 发起群聊
     *
     * @param moduleContext
     */
    public void jsmethod_groupChat(UZModuleContext moduleContext) {
        try {
            // An unrecognized type falls back to the group voice screen, as "voice" does.
            String type = moduleContext.optString("type", "voice");
            Intent intent;
            if (TextUtils.equals(type, "voice")) {
                intent = new Intent(mContext, GroupVoiceActivity.class);
            } else if (TextUtils.equals(type, "video")) {
                intent = new Intent(mContext, ConferenceActivity2.class);
            } else {
                intent = new Intent(mContext, GroupVoiceActivity.class);
            }
            JSONArray userList = moduleContext.optJSONArray("userList");
            String callbg = moduleContext.optString("bg", "");
            // Unlike the one-to-one screens, URLs starting with http also count as pictures here
            // and are passed through makeRealPath.
            if (callbg.startsWith("http") || callbg.startsWith("fs://") || callbg.startsWith("widget://") || callbg.startsWith("/")) {
                intent.putExtra("isPic", true);
                intent.putExtra("bg", makeRealPath(callbg));
            } else {
                intent.putExtra("isPic", false);
                intent.putExtra("bg", callbg);
            }
            JSONObject avatar = moduleContext.optJSONObject("avatar");
            JSONObject aj = new JSONObject();
            if (avatar != null) {
                Iterator<String> iterator = avatar.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    aj.put(key, makeRealPath(avatar.getString(key)));
                }
            }
            ArrayList<String> list = new ArrayList<>();
            // userList is required; without it the loop throws inside the try and the screen does
            // not open.
            for (int i = 0; i < userList.length(); i++) {
                list.add(userList.getString(i));
            }

            // The creator nickname defaults to the current user id.
            String createrNickname = moduleContext.optString("createrNickname", EMClient.getInstance().getCurrentUser());

            intent.putStringArrayListExtra("userList", list);
            intent.putExtra("avatar", aj.toString());
            // is_creator true marks this device as the one starting the conference;
            // jsmethod_groupInvite and the invite handler send false.
            intent.putExtra("is_creator", true);
            intent.putExtra("createrNickname", createrNickname);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Set by the conference invite handler in setGlobalListeners and forwarded by
     * jsmethod_groupInvite. That method therefore uses the most recent invite's id and password,
     * or null before any invite arrived.
     */
    private String mConfid;
    private String mPwd;

    /**
     * 收到多人通话邀请
     *
     * @param moduleContext
     */
    public void jsmethod_groupInvite(final UZModuleContext moduleContext) {
        try {
            String type = moduleContext.optString("type", "voice");
            String creater = moduleContext.optString("creater");
            JSONArray userList = moduleContext.optJSONArray("userList");
            String bg = moduleContext.optString("bg");
            JSONObject avatar = moduleContext.optJSONObject("avatar");
            ArrayList<String> list = new ArrayList<>();
            // userList and avatar are both required. If either is missing, the thrown exception is
            // caught silently and no screen opens.
            for (int i = 0; i < userList.length(); i++) {
                list.add(userList.getString(i));
            }

            Iterator<String> iterator = avatar.keys();
            JSONObject aj = new JSONObject();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    aj.put(key, makeRealPath(avatar.getString(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent intent;
            if (TextUtils.equals(type, "voice")) {
                intent = new Intent(mContext, GroupVoiceActivity.class);
            } else if (TextUtils.equals(type, "video")) {
                intent = new Intent(mContext, ConferenceActivity2.class);
            } else {
                intent = new Intent(mContext, GroupVoiceActivity.class);
            }
            intent.putStringArrayListExtra("userList", list);
            // Background rule matches jsmethod_chat, without the http prefix accepted by
            // jsmethod_groupChat.
            if (bg.startsWith("fs://") || bg.startsWith("widget://") || bg.startsWith("/")) {
                intent.putExtra("isPic", true);
                intent.putExtra("bg", makeRealPath(bg));
            } else {
                intent.putExtra("isPic", false);
                intent.putExtra("bg", bg);
            }
            intent.putExtra("avatar", aj.toString());
            intent.putExtra("creater", creater);
            // Conference id and password come from the last received invite, not from the script
            // arguments.
            intent.putExtra("confId", mConfid);
            intent.putExtra("password", mPwd);
            intent.putExtra("is_creator", false);

            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 收到单聊通话邀请
     *
     * @param moduleContext
     */
    public void jsmethod_chatInvite(UZModuleContext moduleContext) {
        // Opens the incoming-call screen directly from script data, without calling init and
        // without sending a reply.
        String type = moduleContext.optString("type", "voice");
        String username = moduleContext.optString("username");
        String bg = moduleContext.optString("bg");
        String avatar = moduleContext.optString("avatar");
        Intent intent;
        if (TextUtils.equals(type, "voice")) {
            intent = new Intent(mContext, VoiceCallActivity.class);
            IntentData intentData = new IntentData();
        } else if (TextUtils.equals(type, "video")) {
            intent = new Intent(mContext, VideoCallActivity.class);
            IntentData intentData = new IntentData();
            intentData.setUsername(username);
            intentData.setComingCall(true);
            intentData.setBg(bg);
            VideoCallDialog dialog = new VideoCallDialog(mContext, intentData);
            dialog.show();
        } else {
            intent = new Intent(mContext, VoiceCallActivity.class);
        }
        intent.putExtra("isComingCall", true);
        // The new-task flag lets the screen start even when the starting context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("username", username);
        startActivity(intent);
    }

    /**
     * 设置通话背景
     *
     * @param moduleContext
     */
    public void jsmethod_setCallStyles(UZModuleContext moduleContext) {
        // Stored in static Configs for other code to read; nothing is resolved or checked here.
        Configs.bg = moduleContext.optString("bg");
    }

    public void jsmethod_setCallAvatar(UZModuleContext moduleContext) {
        // Requires an avatar object. Values are copied as-is without makeRealPath, and the new map
        // replaces Configs.callAvatar entirely.
        JSONObject avatar = moduleContext.optJSONObject("avatar");
        Iterator<String> iterator = avatar.keys();
        Map<String, Object> map = new HashMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                map.put(key, avatar.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Configs.callAvatar = map;
    }

    /**
     * Notified by CallVReceiver with the caller's username and the call type for each incoming
     * one-to-one call.
     */
    private UZModuleContext mCallDidReceive;

    /**
     * 监听通话情况事件
     *
     * @param moduleContext
     */
    public void jsmethod_addCallEventListener(UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        // Only callDidReceive and didRecvInvite are recognized; other names are ignored without a
        // reply. A later registration for the same name replaces the earlier context.
        switch (name) {
            case "callDidReceive":
                mCallDidReceive = moduleContext;
                break;
            case "didRecvInvite":
                mDidRecvInvite = moduleContext;
                break;
            default:
                break;
        }
    }

    public void jsmethod_sendText(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String text = moduleContext.optString("text");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        // The message is created addressed to conversationId, then from and to are overwritten
        // with the script values. These default to the current user and to conversationId.
        EMMessage message = EMMessage.createTxtSendMessage(text, conversationId);
        message.setFrom(from);
        message.setTo(to);
        // An unrecognized chatType leaves the chat type the message was created with. The same
        // mapping repeats in every send method below.
        if ("chat".equals(chatType))
            message.setChatType(EMMessage.ChatType.Chat);
        else if ("groupChat".equals(chatType))
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if ("chatRoom".equals(chatType))
            message.setChatType(EMMessage.ChatType.ChatRoom);
        // The reply is a snapshot taken when sendMessage returns, so it does not wait for a
        // delivery result. The callback is released after it.
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_sendImage(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        // The path is resolved before the message is built; the true argument asks the SDK to send
        // the original image.
        path = makeRealPath(path);
        System.out.println(path);
        EMMessage message = EMMessage.createImageSendMessage(path, true, conversationId);
        message.setFrom(from);
        message.setTo(to);
        if ("chat".equals(chatType))
            message.setChatType(EMMessage.ChatType.Chat);
        else if ("groupChat".equals(chatType))
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if ("chatRoom".equals(chatType))
            message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_sendLocation(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String address = moduleContext.optString("address");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        double latitude = moduleContext.optDouble("latitude");
        double longitude = moduleContext.optDouble("longitude");
        // Latitude and longitude are read as doubles and sent together with the free-text address.
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, address, conversationId);
        message.setFrom(from);
        message.setTo(to);
        if ("chat".equals(chatType))
            message.setChatType(EMMessage.ChatType.Chat);
        else if ("groupChat".equals(chatType))
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if ("chatRoom".equals(chatType))
            message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_sendVoice(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        int length = moduleContext.optInt("length");
        // length is the recorded duration handed to the SDK along with the resolved audio path.
        EMMessage message = EMMessage.createVoiceSendMessage(makeRealPath(path), length, conversationId);
        message.setFrom(from);
        message.setTo(to);
        if ("chat".equals(chatType))
            message.setChatType(EMMessage.ChatType.Chat);
        else if ("groupChat".equals(chatType))
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if ("chatRoom".equals(chatType))
            message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_sendVideo(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String thumbPath = moduleContext.optString("thumbPath");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        int length = moduleContext.optInt("length");
        // Both the video and thumbnail paths are resolved; length is passed as the video duration.
        EMMessage message = EMMessage.createVideoSendMessage(makeRealPath(path), makeRealPath(thumbPath), length, conversationId);
        message.setFrom(from);
        message.setTo(to);
        if ("chat".equals(chatType))
            message.setChatType(EMMessage.ChatType.Chat);
        else if ("groupChat".equals(chatType))
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if ("chatRoom".equals(chatType))
            message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_sendFile(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String path = moduleContext.optString("path");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        // The file path is resolved and the SDK builds the file body from it.
        EMMessage message = EMMessage.createFileSendMessage(makeRealPath(path), conversationId);
        message.setFrom(from);
        message.setTo(to);
        if ("chat".equals(chatType))
            message.setChatType(EMMessage.ChatType.Chat);
        else if ("groupChat".equals(chatType))
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if ("chatRoom".equals(chatType))
            message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_sendCmd(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String action = moduleContext.optString("action");
        String chatType = moduleContext.optString("chatType", "chat");
        String from = moduleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = moduleContext.optString("to", conversationId);
        // The command message is built empty, gets its action body next, and receives its
        // recipient only through setTo below.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        message.addBody(cmdBody);
        message.setFrom(from);
        message.setTo(to);
        if ("chat".equals(chatType))
            message.setChatType(EMMessage.ChatType.Chat);
        else if ("groupChat".equals(chatType))
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if ("chatRoom".equals(chatType))
            message.setChatType(EMMessage.ChatType.ChatRoom);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            msgCallBack(moduleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_downloadMessageThumbnail(final UZModuleContext moduleContext) {
        init();
        String messageId = moduleContext.optString("messageId");
        // Looks the message up by id among the SDK's messages. The reply is taken right after the
        // download call, so the download status in it may still show the earlier state.
        EMMessage msg = EMClient.getInstance().chatManager().getMessage(messageId);
        EMClient.getInstance().chatManager().downloadThumbnail(msg);
        try {
            msgCallBack(moduleContext, msg2Json(msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_downloadMessageAttachments(UZModuleContext moduleContext) {
        init();
        String messageId = moduleContext.optString("messageId");
        EMMessage msg = EMClient.getInstance().chatManager().getMessage(messageId);
        // Works like the thumbnail download but fetches the attachment itself; the reply is again
        // an immediate snapshot.
        EMClient.getInstance().chatManager().downloadAttachment(msg);
        try {
            msgCallBack(moduleContext, msg2Json(msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_sendMessageReadAck(final UZModuleContext moduleContext) {
        init();
        String conversationId = moduleContext.optString("conversationId");
        String messageId = moduleContext.optString("messageId");
        // Any exception from the ack or from the lookup becomes a status-false reply through
        // msgCallBackFail. On success, the reply holds the message as read back after the ack.
        try {
            EMClient.getInstance().chatManager().ackMessageRead(conversationId, messageId);
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(messageId);
            msgCallBack(moduleContext, msg2Json(msg));
        } catch (Exception e) {
            msgCallBackFail(moduleContext);
            e.printStackTrace();
        }
    }

    /**
     * One script callback per message event name. The shared SDK listeners below forward each
     * event only to its own slot, and a null slot drops the event.
     */
    private UZModuleContext mReceiveCallBack;
    private UZModuleContext mCmdReceiveCallBack;
    private UZModuleContext mReadCallBack;
    private UZModuleContext mDeliverCallBack;
    private UZModuleContext mMsgChangeCallBack;
    private UZModuleContext mMsgAttachmentChangeCallBack;
    private UZModuleContext mConversationListDidUpdateCallBack;


    public void jsmethod_addMessageListener(UZModuleContext moduleContext) {
        init();
        // name defaults to receive. An unrecognized name stores nothing but still attaches the SDK
        // listeners.
        String name = moduleContext.optString("name", "receive");
        if (name.equals("receive"))
            mReceiveCallBack = moduleContext;
        else if (name.equals("cmdReceive"))
            mCmdReceiveCallBack = moduleContext;
        else if (name.equals("read"))
            mReadCallBack = moduleContext;
        else if (name.equals("deliver"))
            mDeliverCallBack = moduleContext;
        else if (name.equals("msgChange"))
            mMsgChangeCallBack = moduleContext;
        else if (name.equals("msgAttachmentChange"))
            mMsgAttachmentChangeCallBack = moduleContext;
        else if (name.equals("conversationListDidUpdate")) {
            mConversationListDidUpdateCallBack = moduleContext;
        }
        // The same listener objects are added on every call. Because they dispatch by slot, all
        // event kinds share them.
        EMClient.getInstance().chatManager().addMessageListener(mMsgListener);
        EMClient.getInstance().chatManager().addConversationListener(mConvListener);
    }

    public void jsmethod_removeMessageListener(UZModuleContext moduleContext) {
        // Only clears the slot. The SDK listeners stay attached, and msgListCallBack skips null
        // slots.
        String name = moduleContext.optString("name", "receive");
        if (name.equals("receive"))
            mReceiveCallBack = null;
        else if (name.equals("cmdReceive"))
            mCmdReceiveCallBack = null;
        else if (name.equals("read"))
            mReadCallBack = null;
        else if (name.equals("deliver"))
            mDeliverCallBack = null;
        else if (name.equals("msgChange"))
            mMsgChangeCallBack = null;
        else if (name.equals("msgAttachmentChange"))
            mMsgAttachmentChangeCallBack = null;
        else if (name.equals("conversationListDidUpdate")) {
            mConversationListDidUpdateCallBack = null;
        }
    }

    /**
     * Each event converts its message list through msgs2Json and sends it to the matching slot,
     * keeping the callback for later events.
     */
    private EMMessageListener mMsgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            msgListCallBack(mReceiveCallBack, list);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            msgListCallBack(mCmdReceiveCallBack, list);
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            msgListCallBack(mReadCallBack, list);
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
            msgListCallBack(mDeliverCallBack, list);
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {
            // A changed-message event carries one message; it is wrapped in a list so the reply
            // shape matches the other events.
            List<EMMessage> msgList = new ArrayList<EMMessage>();
            msgList.add(emMessage);
            msgListCallBack(mMsgChangeCallBack, msgList);
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }

    };


    /**
     * Sends no conversation data. The null value leaves the conversation key out, and convCallBack
     * keeps this callback registered.
     */
    private EMConversationListener mConvListener = new EMConversationListener() {

        @Override
        public void onCoversationUpdate() {
            convCallBack(mConversationListDidUpdateCallBack, null);
        }
    };


    private void msgListCallBack(UZModuleContext moduleContext, List<EMMessage> messages) {
        // Null contexts are skipped, so events reach only registered names. The reply is
        // {messages:[...]} and the callback stays alive.
        if (moduleContext != null) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("messages", msgs2Json(messages));
                moduleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void msgCallBackFail(UZModuleContext moduleContext) {
        // Failure reply for jsmethod_sendMessageReadAck: status false through success, with no
        // message and no error body. The callback is released.
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", false);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private JSONArray msgs2Json(List<EMMessage> messages) {
        JSONArray msgs = new JSONArray();
        // A null or empty list gives an empty array. A message whose conversion throws is printed
        // and left out, so the array can be shorter than the input.
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                try {
                    msgs.put(msg2Json(messages.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return msgs;
        } else return msgs;
    }

    private JSONObject msg2Json(EMMessage msg) throws JSONException {
        JSONObject msgJson = new JSONObject();
        // A null message yields an empty object, which callers send as-is. Otherwise common fields
        // come first, then a body object whose keys depend on the message type.
        if (msg != null) {
            msgJson.put("messageId", msg.getMsgId());
            // Direction is "send" only for Direct.SEND; every other direction reports "receive".
            msgJson.put("direction", msg.direct() == Direct.SEND ? "send" : "receive");
            msgJson.put("from", msg.getFrom());
            msgJson.put("to", msg.getTo());
            msgJson.put("timestamp", msg.getMsgTime());
            msgJson.put("localTime", msg.localTime());
            // The chat type goes through the type helper, so unknown values read as "chat".
            msgJson.put("type", type(msg.getChatType()));

            Status status = msg.status();
            // SDK status maps to script strings: SUCCESS to successed, CREATE to pending,
            // INPROGRESS to delivering, FAIL to failed. Any other status leaves the key absent.
            if (status == Status.SUCCESS)
                msgJson.put("status", "successed");
            else if (status == Status.CREATE)
                msgJson.put("status", "pending");
            else if (status == Status.INPROGRESS)
                msgJson.put("status", "delivering");
            else if (status == Status.FAIL)
                msgJson.put("status", "failed");
            // isReadAcked comes from isAcked and isDeliverAcked from isDelivered; isRead inverts
            // the unread flag.
            msgJson.put("isReadAcked", msg.isAcked());
            msgJson.put("isDeliverAcked", msg.isDelivered());
            msgJson.put("isRead", !msg.isUnread());
            Map<String, Object> ext = msg.ext();
            // ext is copied key by key only when it is non-empty, so an empty or null ext produces
            // no ext key.
            if (ext != null && ext.size() > 0) {
                Iterator<String> extKeys = ext.keySet().iterator();
                JSONObject extJson = new JSONObject();
                while (extKeys.hasNext()) {
                    String key = extKeys.next();
                    extJson.put(key, ext.get(key));
                }
                msgJson.put("ext", extJson);
            }
            JSONObject body = new JSONObject();
            // body is attached before it is filled; the shared reference means the later puts
            // still show up in msgJson.
            msgJson.put("body", body);

            Type msgType = msg.getType();
            // Each branch casts the body to the class matching its type. A message type not
            // handled below leaves body as an empty object.
            if (msgType == Type.CMD) {
                body.put("type", "cmd");
                EMCmdMessageBody msgbody = ((EMCmdMessageBody) msg.getBody());
                body.put("action", msgbody.action());
            } else if (msgType == Type.FILE) {
                body.put("type", "file");
                EMFileMessageBody msgbody = ((EMFileMessageBody) msg.getBody());
                body.put("displayName", msgbody.displayName());
                body.put("localPath", msgbody.getLocalUrl());
                body.put("remotePath", msgbody.getRemoteUrl());
                body.put("secretKey",msgbody.getSecret());
                EMDownloadStatus down = msgbody.downloadStatus();
                // Download status values DOWNLOADING, SUCCESSED, FAILED and PENDING map to
                // lower-case names; the same mapping repeats for images, videos and voice.
                if (down == EMDownloadStatus.DOWNLOADING)
                    body.put("downloadStatus", "downloading");
                else if (down == EMDownloadStatus.SUCCESSED)
                    body.put("downloadStatus", "successed");
                else if (down == EMDownloadStatus.FAILED)
                    body.put("downloadStatus", "failed");
                else if (down == EMDownloadStatus.PENDING)
                    body.put("downloadStatus", "pending");
            } else if (msgType == Type.IMAGE) {
                body.put("type", "image");
                EMImageMessageBody imgbody = ((EMImageMessageBody) msg.getBody());
                body.put("displayName", imgbody.displayName());
                body.put("localPath", imgbody.getLocalUrl());
                body.put("remotePath", imgbody.getRemoteUrl());
                body.put("secretKey",imgbody.getSecret());
                EMDownloadStatus down = imgbody.downloadStatus();
                if (down == EMDownloadStatus.DOWNLOADING)
                    body.put("downloadStatus", "downloading");
                else if (down == EMDownloadStatus.SUCCESSED)
                    body.put("downloadStatus", "successed");
                else if (down == EMDownloadStatus.FAILED)
                    body.put("downloadStatus", "failed");
                else if (down == EMDownloadStatus.PENDING)
                    body.put("downloadStatus", "pending");

                // Images also report thumbnail download state separately, using the same four
                // names.
                EMDownloadStatus thumbnailDown = imgbody.thumbnailDownloadStatus();
                if (thumbnailDown == EMDownloadStatus.DOWNLOADING)
                    body.put("thumbnailDownloadStatus", "downloading");
                else if (thumbnailDown == EMDownloadStatus.SUCCESSED)
                    body.put("thumbnailDownloadStatus", "successed");
                else if (thumbnailDown == EMDownloadStatus.FAILED)
                    body.put("thumbnailDownloadStatus", "failed");
                else if (thumbnailDown == EMDownloadStatus.PENDING)
                    body.put("thumbnailDownloadStatus", "pending");

                // size is attached before width and height are put, relying on the shared
                // reference as with body.
                JSONObject size = new JSONObject();
                body.put("size", size);
                size.put("width", imgbody.getWidth());
                size.put("height", imgbody.getHeight());

                body.put("thumbnailRemotePath", imgbody.getThumbnailUrl());
                body.put("thumbnailSecretKey",imgbody.getThumbnailSecret());
                body.put("thumbnailLocalPath", imgbody.thumbnailLocalPath());

            } else if (msgType == Type.LOCATION) {
                body.put("type", "location");
                EMLocationMessageBody locBody = (EMLocationMessageBody) msg.getBody();
                body.put("address", locBody.getAddress());
                body.put("latitude", locBody.getLatitude());
                body.put("longitude", locBody.getLongitude());
            } else if (msgType == Type.TXT) {
                body.put("type", "text");
                EMTextMessageBody txtBody = (EMTextMessageBody) msg.getBody();
                body.put("text", txtBody.getMessage());
            } else if (msgType == Type.VIDEO) {
                body.put("type", "video");
                EMVideoMessageBody videoBody = (EMVideoMessageBody) msg.getBody();
                // Video bodies add duration and file length before the common file fields and both
                // download states.
                body.put("duration", videoBody.getDuration());
                body.put("fileLength", videoBody.getVideoFileLength());
                body.put("displayName", videoBody.displayName());
                body.put("localPath", videoBody.getLocalUrl());
                body.put("remotePath", videoBody.getRemoteUrl());
                body.put("secretKey",videoBody.getSecret());
                EMDownloadStatus down = videoBody.downloadStatus();
                if (down == EMDownloadStatus.DOWNLOADING)
                    body.put("downloadStatus", "downloading");
                else if (down == EMDownloadStatus.SUCCESSED)
                    body.put("downloadStatus", "successed");
                else if (down == EMDownloadStatus.FAILED)
                    body.put("downloadStatus", "failed");
                else if (down == EMDownloadStatus.PENDING)
                    body.put("downloadStatus", "pending");

                EMDownloadStatus thumbnailDown = videoBody.thumbnailDownloadStatus();
                if (thumbnailDown == EMDownloadStatus.DOWNLOADING)
                    body.put("thumbnailDownloadStatus", "downloading");
                else if (thumbnailDown == EMDownloadStatus.SUCCESSED)
                    body.put("thumbnailDownloadStatus", "successed");
                else if (thumbnailDown == EMDownloadStatus.FAILED)
                    body.put("thumbnailDownloadStatus", "failed");
                else if (thumbnailDown == EMDownloadStatus.PENDING)
                    body.put("thumbnailDownloadStatus", "pending");

                body.put("thumbnailRemotePath", videoBody.getThumbnailUrl());
                body.put("thumbnailSecretKey",videoBody.getThumbnailSecret());
                body.put("thumbnailLocalPath", videoBody.getLocalThumb());
            } else if (msgType == Type.VOICE) {
                body.put("type", "voice");
                EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) msg.getBody();
                // Voice duration comes from getLength; no thumbnail fields exist for voice.
                body.put("duration", voiceBody.getLength());
                body.put("displayName", voiceBody.displayName());
                body.put("localPath", voiceBody.getLocalUrl());
                body.put("remotePath", voiceBody.getRemoteUrl());
                body.put("secretKey", voiceBody.getSecret());
                EMDownloadStatus down = voiceBody.downloadStatus();
                if (down == EMDownloadStatus.DOWNLOADING)
                    body.put("downloadStatus", "downloading");
                else if (down == EMDownloadStatus.SUCCESSED)
                    body.put("downloadStatus", "successed");
                else if (down == EMDownloadStatus.FAILED)
                    body.put("downloadStatus", "failed");
                else if (down == EMDownloadStatus.PENDING)
                    body.put("downloadStatus", "pending");

            }
        }
        return msgJson;
    }


    private String type(ChatType chatType) {
        // Maps the message chat type to the script string; null or any other value gives "chat".
        String type = "chat";
        if (chatType == EMMessage.ChatType.Chat)
            type = "chat";
        else if (chatType == EMMessage.ChatType.ChatRoom)
            type = "chatRoom";
        else if (chatType == EMMessage.ChatType.GroupChat)
            type = "groupChat";
        return type;
    }


    private void init() {
        if (mIsInit)
            return;
        // Each value is read from the module's UIEaseChat feature settings. An option is applied
        // only when its value is non-empty, so absent settings keep the SDK defaults.
        String enableDnsConfig = getFeatureValue("UIEaseChat", "enableDnsConfig");
        String chatPort = getFeatureValue("UIEaseChat", "chatPort");
        String chatServer = getFeatureValue("UIEaseChat", "chatServer");
        String restServer = getFeatureValue("UIEaseChat", "restServer");
        String dnsURL = getFeatureValue("UIEaseChat", "dnsURL");

        EMOptions options = new EMOptions();
        // Boolean.valueOf yields true only for "true" in any letter case; any other text disables
        // DNS config.
        if (!TextUtils.isEmpty(enableDnsConfig))
            options.enableDNSConfig(Boolean.valueOf(enableDnsConfig));
        // chatPort must be an integer string. A value such as "abc" throws NumberFormatException
        // before mIsInit is set, so every later call tries again.
        if (!TextUtils.isEmpty(chatPort))
            options.setImPort(Integer.parseInt(chatPort));
        if (!TextUtils.isEmpty(chatServer))
            options.setIMServer(chatServer);
        if (!TextUtils.isEmpty(restServer))
            options.setRestServer(restServer);
        if (!TextUtils.isEmpty(dnsURL))
            options.setDnsUrl(dnsURL);

        // Friend invitations are not auto-accepted, and read and delivery acks are requested.
        // These acks feed the read and deliver message events.
        options.setAcceptInvitationAlways(false);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(true);
        // Providers and global listeners are installed only when EaseUI reports a successful init,
        // and mIsInit is set either way.
        if (EaseUI.getInstance().init(mContext, options)) {
            setEaseUIProviders();
            setGlobalListeners();
        }
        mIsInit = true;
    }

    private void setEaseUIProviders() {
        EaseUI easeUI = EaseUI.getInstance();
        // The title, icon and text hooks return null or 0 and supply no custom content; only the
        // launch intent is customized.
        easeUI.getNotifier().setNotificationInfoProvider(
                new EaseNotifier.EaseNotificationInfoProvider() {

                    @Override
                    public String getTitle(EMMessage message) {
                        return null;
                    }

                    @Override
                    public int getSmallIcon(EMMessage message) {
                        return 0;
                    }

                    @Override
                    public String getDisplayedText(EMMessage message) {
                        return null;
                    }

                    @Override
                    public String getLatestText(EMMessage message,
                                                int fromUsersNum, int messageNum) {
                        return null;
                    }

                    @Override
                    public Intent getLaunchIntent(EMMessage message) {
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        // While Configs reports a call in progress, the notification opens the
                        // video or voice call screen, with video taking precedence. Otherwise it
                        // opens the chat screen for the message's conversation.
                        if (Configs.isVideoCalling) {
                            intent = new Intent(mContext,VideoCallActivity.class);
                        } else if (Configs.isVoiceCalling) {
                            intent = new Intent(mContext,VoiceCallActivity.class);
                        } else {
                            ChatType chatType = message.getChatType();
                            // One-to-one chats are keyed by the sender. Group and room messages
                            // are keyed by their target, with chatType 2 for groups and 3 for
                            // rooms, matching jsmethod_chat.
                            if (chatType == ChatType.Chat) { // single chat message
                                intent.putExtra("userId", message.getFrom());
                                intent.putExtra("chatType", 1);
                            } else {
                                // group chats message
                                intent.putExtra("userId", message.getTo());
                                if (chatType == ChatType.GroupChat) {
                                    intent.putExtra("chatType", 2);
                                } else {
                                    intent.putExtra("chatType", 3);
                                }
                            }
                        }
                        return intent;
                    }
                });
    }

    private void setGlobalListeners() {
        // The filter matches the SDK's incoming-call broadcast action; CallVReceiver then reads
        // the current call session when it fires.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager()
                .getIncomingCallBroadcastAction());

        // The receiver object is created once per instance and reused if this method runs again.
        if (callReceiver == null) {
            callReceiver = new CallVReceiver();
        }
        //注册通话广播接收者
        mContext.registerReceiver(callReceiver, callFilter);
        //监听多人通话
        EMClient.getInstance().conferenceManager().addConferenceListener(new EMConferenceListener() {

            // Most callbacks only log membership and stream counts; only onReceiveInvite acts.
            @Override
            public void onMemberJoined(String username) {
                EMLog.i(TAG, String.format("member joined username: %s, member: %d", username
                        , EMClient.getInstance().conferenceManager().getConferenceMemberList().size()));
            }

            @Override
            public void onMemberExited(String username) {
                EMLog.i(TAG, String.format("member exited username: %s, member size: %d", username
                        , EMClient.getInstance().conferenceManager().getConferenceMemberList().size()));
            }

            @Override
            public void onStreamAdded(EMConferenceStream stream) {
                EMLog.i(TAG, String.format("Stream added streamId: %s, streamName: %s, memberName: %s"
                                + ", username: %s, extension: %s, videoOff: %b, mute: %b",
                        stream.getStreamId(), stream.getStreamName(), stream.getMemberName(),
                        stream.getUsername(), stream.getExtension(), stream.isVideoOff(), stream.isAudioOff()));
                EMLog.i(TAG, String.format("Conference stream subscribable: %d, subscribed: %d",
                        EMClient.getInstance().conferenceManager().getAvailableStreamMap().size(),
                        EMClient.getInstance().conferenceManager().getSubscribedStreamMap().size()));
            }

            @Override
            public void onStreamRemoved(EMConferenceStream stream) {
                EMLog.i(TAG, String.format("Stream removed streamId: %s, streamName: %s, memberName: %s"
                                + ", username: %s, extension: %s, videoOff: %b, mute: %b",
                        stream.getStreamId(), stream.getStreamName(), stream.getMemberName(),
                        stream.getUsername(), stream.getExtension(), stream.isVideoOff(), stream.isAudioOff()));
                EMLog.i(TAG, String.format("Conference stream subscribable: %d, subscribed: %d",
                        EMClient.getInstance().conferenceManager().getAvailableStreamMap().size(),
                        EMClient.getInstance().conferenceManager().getSubscribedStreamMap().size()));
            }

            @Override
            public void onStreamUpdate(EMConferenceStream stream) {
                EMLog.i(TAG, String.format("Stream added streamId: %s, streamName: %s, memberName: %s"
                                + ", username: %s, extension: %s, videoOff: %b, mute: %b",
                        stream.getStreamId(), stream.getStreamName(), stream.getMemberName(),
                        stream.getUsername(), stream.getExtension(), stream.isVideoOff(), stream.isAudioOff()));
                EMLog.i(TAG, String.format("Conference stream subscribable: %d, subscribed: %d",
                        EMClient.getInstance().conferenceManager().getAvailableStreamMap().size(),
                        EMClient.getInstance().conferenceManager().getSubscribedStreamMap().size()));
            }

            @Override
            public void onPassiveLeave(int error, String message) {
                EMLog.i(TAG, String.format("passive leave code: %d, message: %s", error, message));
            }

            @Override
            public void onConferenceState(EMConferenceListener.ConferenceState state) {
                EMLog.i(TAG, String.format("State code=%d", state.ordinal()));
            }

            @Override
            public void onStreamSetup(String streamId) {
                EMLog.i(TAG, String.format("Stream id - %s", streamId));
            }

            @Override
            public void onReceiveInvite(final String confId, final String password, final String extension) {
                // Invite handling runs on the UI thread because it inspects the top activity and
                // starts screens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An invite that arrives while a group voice or conference screen is
                            // on top is ignored, so mConfid and mPwd keep the current call's
                            // values.
                            if (EaseUI.getInstance().getTopActivity() != null && (EaseUI.getInstance().getTopActivity().getClass().getSimpleName().equals("GroupVoiceActivity") || EaseUI.getInstance().getTopActivity().getClass().getSimpleName().equals("ConferenceActivity2")))
                                return;
                            // Stored before parsing so jsmethod_groupInvite can reuse them even if
                            // building the screen below fails.
                            mConfid = confId;
                            mPwd = password;
                            EMLog.i(TAG, String.format("Receive conference invite confId: %s, extension: %s", confId, extension));
                            Log.e(TAG, String.format("Receive conference invite confId: %s, extension: %s", confId, extension));

                            // extension must be JSON text, and parsing failures end in the catch.
                            // Its avatarInfo field is itself a JSON string, parsed a second time
                            // below.
                            JSONObject exJson = new JSONObject(extension);
                            String type = exJson.optString("type", "voice");
                            String creater = exJson.optString("creater");
                            String createrNickname = exJson.optString("createrNickname");
                            JSONArray userArray = exJson.optJSONArray("userList");
                            String bg = exJson.optString("callbg");
                            String avatarString = exJson.optString("avatarInfo");
                            String groupId = exJson.optString("groupId", "");
                            JSONObject avatarInfo = new JSONObject(avatarString);
                            Intent intent = null;
                            // Only voice and video types produce a screen. Any other type reaches
                            // the catch below without opening one.
                            if (TextUtils.equals("voice", type)) {
                                intent = new Intent(mContext, GroupVoiceActivity.class);
                            } else if (TextUtils.equals("video", type)) {
                                intent = new Intent(mContext, ConferenceActivity2.class);
                            }
                            intent.putExtra("groupId", groupId);
                            ArrayList<String> userList = new ArrayList<String>();
                            for (int i = 0; i < userArray.length(); i++) {
                                userList.add(userArray.getString(i));
                            }
                            intent.putStringArrayListExtra("userList", userList);
                            if (bg.startsWith("file") || bg.startsWith("http") || bg.startsWith("fs://") || bg.startsWith("widget://") || bg.startsWith("/")) {
                                intent.putExtra("isPic", true);
                                intent.putExtra("bg", makeRealPath(bg));
                            } else {
                                intent.putExtra("isPic", false);
                                intent.putExtra("bg", bg);
                            }
                            JSONObject aj = new JSONObject();
                            if (avatarInfo != null) {
                                Iterator<String> iterator = avatarInfo.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    aj.put(key, makeRealPath(avatarInfo.getString(key)));
                                }
                            }
                            intent.putExtra("avatar", aj.toString());
                            intent.putExtra("creater", creater);
                            intent.putExtra("confId", mConfid);
                            intent.putExtra("password", mPwd);
                            intent.putExtra("is_creator", false);
                            intent.putExtra("createrNickname", createrNickname);
                            // The script gets the extension object with confId added before the
                            // screen starts, and its callback stays registered.
                            if (mDidRecvInvite != null)
                                mDidRecvInvite.success(exJson.put("confId", confId), false);
                            startActivity(intent);
                        } catch (Exception e) {
                        }

                    }
                });
            }
        });
    }


    /**
     * Set through jsmethod_addCallEventListener with name didRecvInvite and read by the conference
     * invite handler.
     */
    private UZModuleContext mDidRecvInvite;

    /**
     * Opens the incoming one-to-one call screen when the SDK broadcasts an incoming call. All
     * settings come from the ext string of the current call session, which must be JSON text; if
     * it is missing or malformed, the exception is printed and no call screen opens.
     */
    private class CallVReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String from = intent.getStringExtra("from");
                String type = intent.getStringExtra("type");

                String callExt = EMClient.getInstance().callManager().getCurrentCallSession().getExt();
                JSONObject extJson = new JSONObject(callExt);
                String bg = null;
                String createrNickname = from;
                String avatar = "";
                boolean isPic = false;
                if (extJson != null) {
                    // The default background is a color string, used when ext has no bg.
                    bg = extJson.optString("bg", "#cc000000");
                    createrNickname = extJson.optString("createrNickname", from);
                    avatar = extJson.optString("avatar");
                    if (!extJson.isNull("isPic")) {
                        isPic = extJson.optBoolean("isPic", false);
                        if (bg.startsWith("fs://") || bg.startsWith("widget://") || bg.startsWith("/") || bg.startsWith("file://")) {
                            bg = makeRealPath(bg);
                        }
                    } else {
                        isPic = false;
                        if (bg.startsWith("fs://") || bg.startsWith("widget://") || bg.startsWith("/")) {
                            bg = makeRealPath(bg);
                            isPic = true;
                        }
                    }
                }
                // avatar is itself JSON text. When it is empty, callAvatar stays "{}".
                JSONObject avatarInfo = TextUtils.isEmpty(avatar) ? null : new JSONObject(avatar);
                JSONObject callAvatar = new JSONObject();
                if (avatarInfo != null) {
                    String local = avatarInfo.optString("local");
                    callAvatar.put("local", makeRealPath(local));
                    String remote = avatarInfo.optString("remote");
                    callAvatar.put("remote", makeRealPath(remote));
                }

                // The script is notified before the screen opens, and it keeps its callback.
                if (mCallDidReceive != null)
                    mCallDidReceive.success(new JSONObject().put("username", from).put("type", type), false);
                // Only type "video" opens the video screen, and any other value opens the voice
                // screen. The extras use _in keys, unlike the outgoing-call keys set by
                // jsmethod_makeCall.
                if ("video".equals(type)) {
                    context.startActivity(new Intent(context, VideoCallActivity.class).
                            putExtra("username", from).putExtra("isComingCall", true).putExtra("isPic_in", isPic).putExtra("bg_in", bg).
                            putExtra("avatar_in", callAvatar.toString()).putExtra("createrNickname", createrNickname).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    context.startActivity(new Intent(context, VoiceCallActivity.class).
                            putExtra("username", from).putExtra("isComingCall", true).putExtra("isPic_in", isPic).putExtra("bg_in", bg).
                            putExtra("avatar_in", callAvatar.toString()).putExtra("createrNickname", createrNickname).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                EMLog.d("CallReceiver", "app received a incoming call");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Disconnected is always reported to the connection callback first. The account callback gets
     * remove or otherLogin only for those two error codes; other errors send no account event.
     */
    private class ConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            connCallBack(mConnectCallBack, "connected");
        }

        @Override
        public void onDisconnected(int errorCode) {
            connCallBack(mConnectCallBack, "disconnected");
            if (errorCode == EMError.USER_REMOVED) {
                accountCallBack(mAccountCallBack, "remove");
            } else if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                accountCallBack(mAccountCallBack, "otherLogin");
            }
        }
    }


    /**
     * On success the list key is always present, possibly empty. On failure only status false is
     * sent, through success rather than error.
     */
    private void getContCallBack(UZModuleContext moduleContext, List<String> list, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                JSONArray listJson = new JSONArray();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        listJson.put(list.get(i));
                    }
                }
                ret.put("list", listJson);
            }
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success echoes the contact name. Failure goes through error with code and msg. Either way
     * the callback is released.
     */
    private void contCallBack(UZModuleContext moduleContext, String name, boolean status, int code, String errMsg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                ret.put("name", name);
                moduleContext.success(ret, true);
            } else {
                err.put("code", code);
                err.put("msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the worker threads of jsmethod_createGroup and jsmethod_getGroupInfo, so the
     * reply leaves from those threads.
     */
    private void groupInfoCallBack(UZModuleContext moduleContext, EMGroup group, int code, String errMsg, boolean status, String style, int maxUserCount) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                JSONObject groupJson = new JSONObject();
                groupJson.put("groupId", group.getGroupId());
                groupJson.put("subject", group.groupSubject());
                groupJson.put("description", group.getDescription());
                groupJson.put("memberCount", group.getMemberCount());
                groupJson.put("owner", group.getOwner());
                groupJson.put("isPublic", group.isPublic());
                groupJson.put("isBlocked", group.isMsgBlocked());
                JSONObject setting = new JSONObject();
                setting.put("style", style);
                setting.put("maxUserCount", maxUserCount);
                groupJson.put("setting", setting);

                // The members key is added only when the list is non-empty.
                List<String> members = group.getMembers();
                JSONArray membersJson;
                int i;
                if (members != null && members.size() > 0) {
                    membersJson = new JSONArray();
                    for (i = 0; i < members.size(); i++) {
                        membersJson.put(members.get(i));
                    }
                    groupJson.put("members", membersJson);
                }


                // The blocked-user list is fetched while the reply is being built. If that fails,
                // the error is printed and the reply goes out without blackList; membersJson and i
                // are reused for this list.
                try {
                    List<String> blackMembers = EMClient.getInstance().groupManager().getBlockedUsers(group.getGroupId());
                    if (blackMembers != null && blackMembers.size() > 0) {
                        membersJson = new JSONArray();
                        for (i = 0; i < blackMembers.size(); i++) {
                            membersJson.put(blackMembers.get(i));
                        }
                        groupJson.put("blackList", membersJson);
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }


                ret.put("group", groupJson);
                moduleContext.success(ret, true);
            } else {
                err.put("code", code);
                err.put("msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared reply shape: {status} through success, or through error with {code, msg} when status
     * is false. The callback is released after it.
     */
    private void callBack(UZModuleContext moduleContext, boolean status, int code, String errMsg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                moduleContext.success(ret, true);
            } else {
                err.put("code", code);
                err.put("msg", errMsg);
                moduleContext.error(ret, err, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the reply even when no script is registered, and sends it only if one is. The
     * callback is kept for later state changes.
     */
    private void connCallBack(UZModuleContext moduleContext, String state) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("state", state);
            if (moduleContext != null)
                moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as connCallBack: eventType is sent only to a registered context, which stays
     * registered.
     */
    private void accountCallBack(UZModuleContext moduleContext, String eventType) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            if (moduleContext != null)
                moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves both single-conversation replies and list-update events. A null conversation leaves
     * the key out, because org.json removes null puts.
     */
    private void convCallBack(UZModuleContext moduleContext, JSONObject conversation) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("conversation", conversation);
            // The conversationListDidUpdate callback stays registered for later updates.
            if (moduleContext != null)
                moduleContext.success(ret, moduleContext != mConversationListDidUpdateCallBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot reply for jsmethod_getAllConversations; the callback is released after it.
     */
    private void convsCallBack(UZModuleContext moduleContext, JSONArray conversations) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("conversations", conversations);
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
