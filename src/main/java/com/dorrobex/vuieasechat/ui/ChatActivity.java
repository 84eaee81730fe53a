/*
 * Shows one conversation and sends to it. onCreate reads userId and chatType from its intent,
 * opens the SDK conversation (creating it if absent), draws the rows with showMessages and
 * registers a listener that redraws when a message for this peer arrives. showMessages, send and
 * the listener all rebuild the whole list. The static helpers addRow, showAvatar, label, reply and
 * setUpBar also serve the list, contacts and call screens, and display settings come from Configs
 * at draw time.
 */
package com.dorrobex.vuieasechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.vuieasechat.Configs;
import com.dorrobex.vuieasechat.R;
import com.dorrobex.vuieasechat.conference.ConferenceActivity2;
import com.dorrobex.vuieasechat.conference.GroupVoiceActivity;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One conversation: its messages, oldest first, an input to send a text, and buttons to record a
 * voice message (through JS) and to start a call.
 */
public class ChatActivity extends Activity {

    // By the chatType extra: 1 chat, 2 group, 3 room.
    private static final String[] CHAT_TYPES = {"chat", "groupChat", "chatRoom"};
    /**
     * The three arrays share one order, so chatType 1, 2 or 3 picks entry chatType - 1 in each;
     * any other chatType extra falls outside them.
     */
    private static final EMMessage.ChatType[] MESSAGE_TYPES = {EMMessage.ChatType.Chat,
            EMMessage.ChatType.GroupChat, EMMessage.ChatType.ChatRoom};
    /**
     * Package-visible so ChatListActivity can turn a conversation's type back into a chatType from
     * its index plus one.
     */
    static final EMConversationType[] CONVERSATION_TYPES = {EMConversationType.Chat,
            EMConversationType.GroupChat, EMConversationType.ChatRoom};

    private String mUserId;
    private int mChatType;
    private EMConversation mConversation;
    private JSONObject mNicknames;
    private LinearLayout mRows;

    private final EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // A single-chat message belongs to its sender's conversation, while group and room
                // messages are addressed to the group or room, so the id to match differs.
                String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
                if (mUserId.equals(id)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessages();
                        }
                    });
                    // One redraw covers the whole batch, since showMessages rebuilds every row.
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mUserId = getIntent().getStringExtra("userId");
        mChatType = getIntent().getIntExtra("chatType", 1);
        // Read once here, so a nickname map set later applies only to chats opened after it.
        mNicknames = Configs.nicknameJson != null ? Configs.nicknameJson : new JSONObject();
        String title = getIntent().getStringExtra("title");
        // An empty title falls back to the peer's nickname, then to the id itself; with no title
        // and no nickname the bar shows the raw userId.
        setUpBar(this, TextUtils.isEmpty(title) ? mNicknames.optString(mUserId, mUserId) : title);
        mRows = findViewById(R.id.rows);
        // The true flag creates the conversation when none exists yet; showMessages still checks
        // for null.
        mConversation = EMClient.getInstance().chatManager().getConversation(mUserId, CONVERSATION_TYPES[mChatType - 1], true);
        showMessages();
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no JS listener set the button does nothing; JS receives this conversation's
                // id and its type name, such as groupChat for chatType 2.
                if (Configs.RecordButtonListener != null)
                    reply(Configs.RecordButtonListener, "conversationId", mUserId, "chatType", CHAT_TYPES[mChatType - 1]);
            }
        });
        findViewById(R.id.voice_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(false);
            }
        });
        findViewById(R.id.video_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        super.onDestroy();
    }

    /**
     * Clears and redraws every row, so calling it again never duplicates messages.
     */
    private void showMessages() {
        mRows.removeAllViews();
        if (mConversation == null)
            return;
        // Marking them read here is what clears this conversation's unread count on
        // ChatListActivity's next refresh.
        mConversation.markAllMessagesAsRead();
        // Own messages take Configs.avatarJson; the others take revealAvatarJson in a one-to-one
        // chat and groupAvatarJson in a group or room, each keyed by sender id.
        JSONObject others = mChatType == 1 ? Configs.revealAvatarJson : Configs.groupAvatarJson;
        for (final EMMessage message : mConversation.getAllMessages()) {
            final String from = message.getFrom();
            boolean own = message.direct() == EMMessage.Direct.SEND;
            View row = addRow(mRows, own ? Configs.avatarJson : others, from, mNicknames.optString(from, from),
                    label(this, message));
            TextView body = row.findViewById(R.id.body);
            // Text and location bodies get their own size and colour; the other bodies keep the
            // row layout's style.
            if (message.getBody() instanceof EMTextMessageBody) {
                body.setTextSize(TypedValue.COMPLEX_UNIT_SP, Configs.txtFontSize);
                body.setTextColor(Configs.txtFontColor);
            } else if (message.getBody() instanceof EMLocationMessageBody) {
                body.setTextSize(TypedValue.COMPLEX_UNIT_SP, Configs.locFontSize);
                body.setTextColor(Configs.locFontColor);
                body.setBackgroundColor(getResources().getColor(R.color.location_bubble, null));
            }
            row.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends JS the sender's username; with no listener set the tap is ignored.
                    if (Configs.AvatarListener != null)
                        reply(Configs.AvatarListener, "username", from);
                }
            });
        }
    }

    private void send() {
        EditText input = findViewById(R.id.input);
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.empty_input, Toast.LENGTH_SHORT).show();
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(text, mUserId);
        // The chat type must match the conversation's, or a group or room message would go out as
        // a one-to-one message to that id.
        message.setChatType(MESSAGE_TYPES[mChatType - 1]);
        EMClient.getInstance().chatManager().sendMessage(message);
        input.setText("");
        // Redraws at once instead of waiting for the listener, which reports only received
        // messages.
        showMessages();
    }

    /** Opens a call with this chat's peer, or a group call with the group's other members. */
    private void call(boolean video) {
        Intent intent = getIntent();
        String me = EMClient.getInstance().getCurrentUser();
        Intent call;
        // A one-to-one chat goes to the video or voice call screen with the peer's nickname as
        // invitee and the chat's avatar extra, whose local and remote paths
        // ChatListActivity.openChat sets.
        if (mChatType == 1) {
            call = new Intent(this, video ? VideoCallActivity.class : VoiceCallActivity.class)
                    .putExtra("username", mUserId)
                    .putExtra("isComingCall", false)
                    .putExtra("invitee", mNicknames.optString(mUserId, mUserId))
                    .putExtra("avatar", intent.getStringExtra("avatar"));
        } else {
            // Everyone in the group but the caller: with owner a, members b and c and caller b,
            // the list is a, c. remove drops only the first match, and when the group is not known
            // locally the list stays empty and nobody is invited.
            ArrayList<String> userList = new ArrayList<>();
            EMGroup group = EMClient.getInstance().groupManager().getGroup(mUserId);
            if (group != null) {
                userList.add(group.getOwner());
                userList.addAll(group.getMembers());
                userList.remove(me);
            }
            // This screen always creates the conference; the group's id and avatar map go along
            // for the invitations.
            call = new Intent(this, video ? ConferenceActivity2.class : GroupVoiceActivity.class)
                    .putStringArrayListExtra("userList", userList)
                    .putExtra("avatar", intent.getStringExtra("groupAvatar"))
                    .putExtra("is_creator", true)
                    .putExtra("groupId", mUserId);
        }
        // Every call screen also gets the caller's nickname, isPic and bg, all taken from this
        // screen's own intent.
        startActivity(call.putExtra("createrNickname", mNicknames.optString(me, me))
                .putExtra("isPic", intent.getBooleanExtra("isPic", false))
                .putExtra("bg", intent.getStringExtra("bg")));
    }

    /** Hands JS an event: the given keys and values, through success(…, false). */
    static void reply(UZModuleContext listener, String... pairs) {
        // Pairs alternate key and value, so reply(l, "username", from) gives {"username": from};
        // an odd count runs past the end of the array.
        JSONObject ret = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2)
                ret.put(pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.success(ret, false);
    }

    /** The bar at the top: the title in the titleColor extra on the bgColor extra. */
    static void setUpBar(Activity activity, String title) {
        // Read from the calling activity's own intent, so the list, contacts and chat screens each
        // style the bar from their own extras, which openChat copies into the chat.
        Intent intent = activity.getIntent();
        String titleColor = intent.getStringExtra("titleColor");
        String bgColor = intent.getStringExtra("bgColor");
        TextView titleView = activity.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setTextColor(UZUtility.parseCssColor(titleColor != null ? titleColor : "#fff"));
        activity.findViewById(R.id.bar).setBackgroundColor(UZUtility.parseCssColor(bgColor != null ? bgColor : "#d1d1d1"));
    }

    /** Adds a row: the avatar at the id's path in the map (a placeholder without one), a name and a text. */
    public static View addRow(ViewGroup rows, JSONObject avatars, String id, String name, String text) {
        View row = LayoutInflater.from(rows.getContext()).inflate(R.layout.item_row, rows, false);
        ImageView avatar = row.findViewById(R.id.avatar);
        // The map is keyed by user or conversation id; a null map or a missing key yields no file
        // path, so showAvatar shows the placeholder.
        showAvatar(avatar, avatars == null ? "" : avatars.optString(id));
        // Configs.avatarSize is in dp and is turned into pixels for this screen: 40 dp at density
        // 2.0 is 80 px, and at 1.5 it is 60 px.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Configs.avatarSize,
                rows.getResources().getDisplayMetrics()));
        avatar.getLayoutParams().width = size;
        avatar.getLayoutParams().height = size;
        ((TextView) row.findViewById(R.id.name)).setText(name);
        ((TextView) row.findViewById(R.id.body)).setText(text);
        rows.addView(row);
        return row;
    }

    /** The picture at the path, or a plain placeholder where there is none. */
    public static void showAvatar(ImageView view, String path) {
        // A path that is not a file and a file that BitmapFactory cannot decode (it returns null)
        // both end on the placeholder.
        Bitmap bitmap = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (bitmap != null)
            view.setImageBitmap(bitmap);
        else
            view.setImageResource(R.drawable.avatar_placeholder);
    }

    /** A message's text, a location's address, or a short label with the file's name. */
    static String label(Context context, EMMessage message) {
        // Each file-based type casts to EMFileMessageBody for its display name; types with no case
        // here, such as command messages, give an empty text.
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case LOCATION:
                return ((EMLocationMessageBody) message.getBody()).getAddress();
            case IMAGE:
                return context.getString(R.string.label_image, ((EMFileMessageBody) message.getBody()).displayName());
            case VOICE:
                return context.getString(R.string.label_voice, ((EMFileMessageBody) message.getBody()).displayName());
            case VIDEO:
                return context.getString(R.string.label_video, ((EMFileMessageBody) message.getBody()).displayName());
            case FILE:
                return context.getString(R.string.label_file, ((EMFileMessageBody) message.getBody()).displayName());
            default:
                return "";
        }
    }
}
