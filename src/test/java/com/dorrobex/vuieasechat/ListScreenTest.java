/*
 * Opens the chat-list and contacts screens through host calls and checks their row texts. Users,
 * messages and friend requests are set up by switching logins. A refresh call must update the
 * screen that is already open, and tapping the first row must start ChatActivity with that row's
 * extras.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;

import com.dorrobex.vuieasechat.ui.ChatActivity;
import com.dorrobex.vuieasechat.ui.ContactsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class ListScreenTest extends ModuleTest {

    /**
     * Expects the call to start a screen, which screen() then returns.
     */
    private Activity open(String method, String params) throws Exception {
        host.call(method, params);
        return screen();
    }

    private static String rows(Activity screen) {
        return Host.texts(screen.findViewById(R.id.rows)).toString();
    }

    /** Taps the first row; the chat it opens. */
    private static Intent tap(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.rows)).getChildAt(0).performClick();
        // The chat is started through the application, so its Intent is read from the shadow
        // application rather than from the list screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void chatListShowsConversationsNewestFirstAndRefreshes() throws Exception {
        register("ann", "bob", "cid");
        login("bob");
        host.call("sendText", "{conversationId:'ann',text:'older'}");
        login("ann");
        // Keeps the sends at least 2 ms apart, so the newest-first order cannot tie.
        Thread.sleep(2);
        host.call("sendText", "{conversationId:'cid',text:'newer'}");
        Activity list = open("chatList", "{nickname:{bob:'Bobby'},avatar:{ann:'a.png',bob:'b.png'},navigationBar:{title:'Chats'}}");
        assertEquals("[Chats]", Host.texts(list.findViewById(R.id.bar)).toString());
        // Rows flatten to texts: cid has no nickname, so its id shows, and with nothing unread it
        // has no count; bob's row shows Bobby, older and 1 unread.
        assertEquals("[cid, newer, Bobby, older, 1]", rows(list));
        Thread.sleep(2);
        host.call("sendText", "{conversationId:'bob',text:'newest'}");
        host.call("refreshChatList", "{}");
        // ann's 'newest' moves bob's row to the top, but the unread count stays 1, from the
        // received 'older'.
        assertEquals("[Bobby, newest, 1, cid, newer]", rows(list));
        Intent chat = tap(list);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("Bobby", chat.getStringExtra("title"));
        // local is the avatar of ann, the logged-in user, and remote is the partner's.
        assertEquals("{\"local\":\"a.png\",\"remote\":\"b.png\"}", chat.getStringExtra("avatar"));
        assertEquals("b.png", Configs.revealAvatarJson.getString("bob"));
        new Instrumentation().callActivityOnDestroy(list);
        assertNull(Configs.ChatListActivity);
    }

    @Test
    public void contactsListShowsContactsAndRefreshes() throws Exception {
        register("ann", "bob", "cid");
        login("bob");
        host.call("addContact", "{name:'ann'}");
        login("ann");
        Activity contacts = open("contactsList", "{nickname:{bob:'Bobby'}}");
        assertEquals("[]", rows(contacts));
        host.call("approveFriendRequest", "{name:'bob'}");
        host.call("refreshContactsList", "{}");
        assertEquals("[Bobby]", rows(contacts));
        host.call("logout", "{}");
        host.call("refreshContactsList", "{}");
        // A refresh with nobody logged in leaves the rows as they were.
        assertEquals("[Bobby]", rows(contacts));
        assertEquals(contacts, ContactsActivity.activityInstance);
        login("ann");
        Intent chat = tap(contacts);
        assertEquals(Arrays.asList("bob", "Bobby"), Arrays.asList(chat.getStringExtra("userId"), chat.getStringExtra("title")));
    }
}
