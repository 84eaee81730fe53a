/*
 * Tests the conversation JS methods: getConversation creates a conversation of the requested type,
 * getAllConversations lists conversations with their latest message, the delete methods remove one
 * or several, and the conversationListDidUpdate listener fires on these changes only when
 * registered under that name.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class ConversationTest extends ModuleTest {

    @Test
    public void getConversationMakesOneOfTheGivenType() throws Exception {
        register("ann");
        login("ann");
        JSONObject group = host.reply("getConversation", "{conversationId:'1000',type:'groupChat'}").getJSONObject("conversation");
        // The conversation object reports its type as GroupChat, while the entry in the list uses
        // groupChat.
        assertEquals("GroupChat", group.getString("type"));
        assertEquals(0, group.getInt("unreadMessagesCount"));
        assertEquals("groupChat", host.reply("getAllConversations", "{}").getJSONArray("conversations").getJSONObject(0).getString("type"));
    }

    @Test
    public void conversationsAreListedAndDeleted() throws Exception {
        register("ann", "bob", "cid", "dan");
        login("ann");
        for (String peer : new String[] {"bob", "cid", "dan"})
            host.call("sendText", "{conversationId:'" + peer + "',text:'hi " + peer + "'}");
        // The first entry is bob's, the first conversation sent to.
        JSONObject first = host.reply("getAllConversations", "{}").getJSONArray("conversations").getJSONObject(0);
        assertEquals("bob", first.getString("conversationId"));
        assertEquals("hi bob", first.getJSONObject("latestMessage").getJSONObject("body").getString("text"));
        assertTrue(host.reply("deleteConversation", "{conversationId:'bob'}").getBoolean("status"));
        // Deleting bob again fails; Host wraps error replies as ret and err, hence the ret object.
        assertFalse(host.reply("deleteConversation", "{conversationId:'bob'}").getJSONObject("ret").getBoolean("status"));
        assertTrue(host.reply("deleteConversations", "{conversationIds:['cid','dan']}").getBoolean("status"));
        assertEquals(0, host.reply("getAllConversations", "{}").getJSONArray("conversations").length());
    }

    @Test
    public void conversationUpdatesReachOnlyARegisteredSlot() throws Exception {
        register("ann");
        login("ann");
        // A listener under another name gets no conversation updates, so bob's conversation below
        // is not counted.
        host.call("addMessageListener", "{name:'receive'}");
        assertEquals("bob", host.reply("getConversation", "{conversationId:'bob'}")
                .getJSONObject("conversation").getString("conversationId"));
        List<JSONObject> updates = host.call("addMessageListener", "{name:'conversationListDidUpdate'}");
        host.call("getConversation", "{conversationId:'cid'}");
        host.call("deleteConversation", "{conversationId:'cid'}");
        // Two updates: one for creating cid's conversation and one for deleting it.
        assertEquals("[{}, {}]", updates.toString());
    }
}
