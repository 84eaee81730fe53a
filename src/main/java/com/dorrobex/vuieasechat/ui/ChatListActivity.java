/*
 * Lists every conversation the SDK holds, newest first, and opens a chat on tap. onCreate
 * publishes itself in Configs.ChatListActivity and draws through refresh, which rebuilds all rows
 * and can be called again; onDestroy clears the field only if it still points here. openChat and
 * name are shared with ContactsActivity, and openChat also rewrites the global avatar maps that
 * the chat screen reads.
 */
package com.dorrobex.vuieasechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.vuieasechat.Configs;
import com.dorrobex.vuieasechat.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The logged-in user's conversations, the newest first; a tap opens one. */
public class ChatListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ChatActivity.setUpBar(this, getIntent().getStringExtra("title"));
        Configs.ChatListActivity = this;
        refresh();
    }

    @Override
    protected void onDestroy() {
        // A newer list may already have replaced this one in Configs, and clearing the field then
        // would drop the live screen.
        if (Configs.ChatListActivity == this)
            Configs.ChatListActivity = null;
        super.onDestroy();
    }

    /** Reloads the rows. */
    public void refresh() {
        ViewGroup rows = findViewById(R.id.rows);
        rows.removeAllViews();
        // Copied into a list because the SDK returns a map keyed by conversation id, which has no
        // order to sort.
        List<EMConversation> conversations = new ArrayList<>(EMClient.getInstance().chatManager().getAllConversations().values());
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // The arguments are swapped for newest first: times 300 and 100 put 300 before
                // 100, and a conversation with no messages counts as 0 and sinks to the end.
                return Long.compare(time(b), time(a));
            }
        });
        for (EMConversation conversation : conversations) {
            final String id = conversation.conversationId();
            final String name = name(Configs.chatListNicknameJson, id);
            EMMessage last = conversation.getLastMessage();
            // The row text is the last message's label, or empty when there is none; the avatar
            // comes from Configs.chatJson by conversation id.
            View row = ChatActivity.addRow(rows, Configs.chatJson, id, name, last == null ? "" : ChatActivity.label(this, last));
            int unread = conversation.getUnreadMsgCount();
            if (unread > 0) {
                TextView count = row.findViewById(R.id.unread);
                count.setText(String.valueOf(unread));
                count.setVisibility(View.VISIBLE);
            }
            // Chat gives 1, GroupChat 2 and ChatRoom 3, the chatType values ChatActivity indexes
            // from.
            final int chatType = Arrays.asList(ChatActivity.CONVERSATION_TYPES).indexOf(conversation.getType()) + 1;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(ChatListActivity.this, Configs.chatJson, id, chatType, name);
                }
            });
        }
    }

    private static long time(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getMsgTime();
    }

    static String name(JSONObject nicknames, String id) {
        // A null map or a missing id shows the id itself.
        return nicknames == null ? id : nicknames.optString(id, id);
    }

    /**
     * Opens the chat with a row of a list: the list's bar colours and call background, and the
     * avatars from its map, set for the chat's rows as jsmethod_chat sets them.
     */
    static void openChat(Activity list, JSONObject avatars, String id, int chatType, String title) {
        String me = EMClient.getInstance().getCurrentUser();
        // local is the logged-in user's avatar and remote the peer's, both looked up in the list's
        // map by user id.
        String local = avatars == null ? "" : avatars.optString(me);
        String remote = avatars == null ? "" : avatars.optString(id);
        JSONObject avatar = new JSONObject();
        try {
            avatar.put("local", local).put("remote", remote);
            // Both ids map to the same picture in each map: ChatActivity uses avatarJson only for
            // sent messages and revealAvatarJson only for received ones, so either key finds the
            // right side. These global maps replace whatever was set before.
            Configs.avatarJson = new JSONObject().put(me, local).put(id, local);
            Configs.revealAvatarJson = new JSONObject().put(me, remote).put(id, remote);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent from = list.getIntent();
        // The avatar extra carries local and remote for the chat's call buttons, which pass it on
        // to the one-to-one call screen.
        list.startActivity(new Intent(list, ChatActivity.class)
                .putExtra("userId", id)
                .putExtra("chatType", chatType)
                .putExtra("title", title)
                .putExtra("titleColor", from.getStringExtra("titleColor"))
                .putExtra("bgColor", from.getStringExtra("bgColor"))
                .putExtra("isPic", from.getBooleanExtra("isPic", false))
                .putExtra("bg", from.getStringExtra("bg"))
                .putExtra("avatar", avatar.toString()));
    }
}
