/*
 * Checks account flows through the module's JS methods: registration, login and logout, the error
 * codes for refused names and passwords, the connection and account listeners, and the single
 * registration of the incoming-call receiver. Each test calls methods by name on the inherited
 * host with JSON params and reads the fields of the first reply.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ModuleTest {

    @Test
    public void registeredUserLogsInAndOut() throws Exception {
        assertTrue(host.reply("easeRegister", "{username:'ann',password:'pw-ann'}").getBoolean("status"));
        assertTrue(login("ann").getBoolean("status"));
        assertEquals("ann", EMClient.getInstance().getCurrentUser());
        assertTrue(host.reply("logout", "{}").getBoolean("status"));
        // After logout, sendText still replies, but the message inside it comes back with status
        // failed.
        assertEquals("failed", host.reply("sendText", "{conversationId:'bob',text:'hi'}")
                .getJSONObject("message").getString("status"));
    }

    @Test
    public void registerRefusesTakenAndEmptyNames() throws Exception {
        register("ann");
        // ann is registered first, so reusing her name is refused; the empty name and the empty
        // password are each tried with the other field filled.
        assertEquals(EMError.USER_ALREADY_EXIST, errorCode("easeRegister", "{username:'ann',password:'x'}"));
        assertEquals(EMError.INVALID_USER_NAME, errorCode("easeRegister", "{username:'',password:'x'}"));
        assertEquals(EMError.INVALID_PASSWORD, errorCode("easeRegister", "{username:'bob',password:''}"));
    }

    @Test
    public void loginRefusesUnknownUserAndWrongPassword() throws Exception {
        register("ann");
        assertEquals(EMError.USER_NOT_FOUND, errorCode("login", "{username:'bob',password:'pw-bob'}"));
        assertEquals(EMError.USER_AUTHENTICATION_FAILED, errorCode("login", "{username:'ann',password:'nope'}"));
    }

    @Test
    public void listenersHearEachConnectionAndRemoval() throws Exception {
        register("ann", "bob");
        // The lists returned by host.call keep filling after the call returns, so events fired by
        // the later logins and removals show up in them.
        List<JSONObject> connection = host.call("addConnectionListener", "{}");
        List<JSONObject> account = host.call("addAccountListener", "{}");
        login("ann");
        // Removing the logged-in user from the server gives one disconnected state and one remove
        // event; the bob pair repeats the same sequence, giving the four states and two events
        // below.
        EMServer.removeUser("ann");
        login("bob");
        EMServer.removeUser("bob");
        assertEquals("[{\"state\":\"connected\"}, {\"state\":\"disconnected\"}, {\"state\":\"connected\"}, {\"state\":\"disconnected\"}]",
                connection.toString());
        assertEquals("[{\"eventType\":\"remove\"}, {\"eventType\":\"remove\"}]", account.toString());
    }

    @Test
    public void initRegistersTheCallReceiverOnce() throws Exception {
        register("ann", "bob");
        String action = EMClient.getInstance().callManager().getIncomingCallBroadcastAction();
        int receivers = 0;
        // Counts the receivers Robolectric holds whose filter includes the call manager's
        // incoming-call action; exactly one must exist after setting up two users.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction(action))
                receivers++;
        assertEquals(1, receivers);
    }
}
