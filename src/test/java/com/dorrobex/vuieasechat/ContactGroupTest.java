/*
 * Covers contacts and groups through the module's JS methods: friend requests that are sent,
 * approved, declined and deleted, the error codes for unknown users, for oneself and for having
 * nobody logged in, and groups created by one user and read back by another. Switching users with
 * login between calls shows the server state each side sees.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hyphenate.EMError;

import org.json.JSONObject;
import org.junit.Test;

public class ContactGroupTest extends ModuleTest {

    @Test
    public void requestApprovedMakesContactsOnBothSidesUntilDeleted() throws Exception {
        register("ann", "bob");
        login("ann");
        // addContact only sends the request; the contact appears on both sides once bob approves
        // it.
        assertEquals("{\"status\":true,\"name\":\"bob\"}", host.reply("addContact", "{name:'bob',message:'hi'}").toString());
        login("bob");
        host.call("approveFriendRequest", "{name:'ann'}");
        assertEquals("[\"ann\"]", host.reply("getContacts", "{}").getJSONArray("list").toString());
        login("ann");
        assertEquals("[\"bob\"]", host.reply("getContacts", "{}").getJSONArray("list").toString());
        // Deleting from one side removes the contact for both users.
        host.call("deleteContact", "{name:'bob'}");
        assertEquals("[]", host.reply("getContacts", "{}").getJSONArray("list").toString());
        login("bob");
        assertEquals("[]", host.reply("getContacts", "{}").getJSONArray("list").toString());
    }

    @Test
    public void declinedRequestIsGone() throws Exception {
        register("ann", "bob");
        login("ann");
        host.call("addContact", "{name:'bob'}");
        login("bob");
        assertEquals("{\"status\":true,\"name\":\"ann\"}", host.reply("declineFriendRequest", "{name:'ann'}").toString());
        // After the decline the request no longer exists, so approving or declining it again both
        // give GENERAL_ERROR.
        assertEquals(EMError.GENERAL_ERROR, errorCode("approveFriendRequest", "{name:'ann'}"));
        assertEquals(EMError.GENERAL_ERROR, errorCode("declineFriendRequest", "{name:'ann'}"));
        assertEquals("[]", host.reply("getContacts", "{}").getJSONArray("list").toString());
    }

    @Test
    public void contactCallsRefuseUnknownUserOneselfAndNobodyLoggedIn() throws Exception {
        register("ann");
        // With nobody logged in, addContact fails with USER_NOT_LOGIN, while getContacts replies
        // with just a false status.
        assertEquals(EMError.USER_NOT_LOGIN, errorCode("addContact", "{name:'ann'}"));
        assertEquals("{\"status\":false}", host.reply("getContacts", "{}").toString());
        login("ann");
        assertEquals(EMError.USER_NOT_FOUND, errorCode("addContact", "{name:'zed'}"));
        // Adding oneself is refused as an invalid user name.
        assertEquals(EMError.INVALID_USER_NAME, errorCode("addContact", "{name:'ann'}"));
    }

    @Test
    public void createdGroupIsReadBackFromTheServer() throws Exception {
        register("ann", "bob", "cid");
        login("ann");
        JSONObject created = host.reply("createGroup",
                "{name:'team',description:'d',invitees:['bob','cid'],style:'public',userCount:50}").getJSONObject("group");
        assertEquals("ann", created.getString("owner"));
        assertEquals("[\"bob\",\"cid\"]", created.getJSONArray("members").toString());
        // memberCount 3 counts the owner ann plus the two invitees, though members lists only bob
        // and cid.
        assertEquals(3, created.getInt("memberCount"));
        assertEquals(true, created.getBoolean("isPublic"));
        // userCount comes back inside setting as maxUserCount, next to the style.
        assertEquals("{\"style\":\"public\",\"maxUserCount\":50}", created.getJSONObject("setting").toString());
        login("bob");
        // Bob reads the group by its id and gets the same subject and member list that creation
        // returned.
        JSONObject read = host.reply("getGroupInfo", "{id:'" + created.getString("groupId") + "'}").getJSONObject("group");
        assertEquals("team", read.getString("subject"));
        assertEquals(created.getJSONArray("members").toString(), read.getJSONArray("members").toString());
        // The ownerInvite style gives a group that is not public.
        assertFalse(host.reply("createGroup", "{name:'solo',style:'ownerInvite'}").getJSONObject("group").getBoolean("isPublic"));
    }

    @Test
    public void groupCallsRefuseUnknownGroupAndNobodyLoggedIn() throws Exception {
        assertEquals(EMError.USER_NOT_LOGIN, errorCode("createGroup", "{name:'team'}"));
        // An unknown group id gives GROUP_INVALID_ID.
        assertEquals(EMError.GROUP_INVALID_ID, errorCode("getGroupInfo", "{id:'404'}"));
    }

}
