/*
 * Tests group voice and video conferences started with groupChat: invitees are joined when they
 * log in, and leaving and rejoining changes the conference member list. A wrong password makes the
 * screen close with a toast. members reads the member list of the current user's conference from
 * the SDK.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.dorrobex.vuieasechat.conference.ConferenceActivity2;
import com.dorrobex.vuieasechat.conference.GroupVoiceActivity;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class GroupCallTest extends ModuleTest {

    private static List<String> members() {
        return EMClient.getInstance().conferenceManager().getConferenceMemberList();
    }

    @Test
    public void inviteeJoinsAtLoginAndHangsUp() throws Exception {
        register("ann", "bob", "cid");
        List<JSONObject> invites = host.call("addCallEventListener", "{name:'didRecvInvite'}");
        login("ann");
        host.call("groupChat", "{userList:['bob','cid'],bg:'#112233',avatar:{ann:'a.png'},createrNickname:'Ann'}");
        Activity creator = screen();
        assertEquals("[Connected, ann, Hang up]", Host.texts(creator.findViewById(R.id.call_root)).toString());
        // Bob's login delivers the didRecvInvite event with the creator, the invited list and the
        // confId, and starts the voice conference screen.
        login("bob");
        JSONObject invite = invites.get(0);
        assertEquals("ann", invite.getString("creater"));
        assertEquals("[\"bob\",\"cid\"]", invite.getJSONArray("userList").toString());
        Activity invitee = screen();
        assertTrue(invitee instanceof GroupVoiceActivity);
        assertEquals(invite.getString("confId"), invitee.getIntent().getStringExtra("confId"));
        assertEquals("{\"ann\":\"a.png\"}", invitee.getIntent().getStringExtra("avatar"));
        // The bg #112233 comes back with full alpha.
        assertEquals(0xff112233, ((ColorDrawable) invitee.findViewById(R.id.call_root).getBackground()).getColor());
        assertEquals("[Connected, ann, bob, Hang up]", Host.texts(invitee.findViewById(R.id.call_root)).toString());
        invitee.findViewById(R.id.hang_up).performClick();
        assertTrue(invitee.isFinishing());
        // After hanging up bob has left, so his list is empty; once ann logs back in, hers holds
        // only ann.
        assertEquals(0, members().size());
        login("ann");
        assertEquals("[ann]", members().toString());
    }

    @Test
    public void videoInviteIsJoinedThroughGroupInviteAndAWrongPasswordCloses() throws Exception {
        register("ann", "bob");
        login("ann");
        host.call("groupChat", "{type:'video',userList:['bob']}");
        assertTrue(screen() instanceof ConferenceActivity2);
        login("bob");
        Activity invitee = screen();
        assertTrue(invitee instanceof ConferenceActivity2);
        invitee.findViewById(R.id.hang_up).performClick();
        // groupInvite joins bob again after he hung up, so the conference holds both users.
        host.call("groupInvite", "{type:'video',creater:'ann',userList:['bob'],bg:'',avatar:{}}");
        Activity again = screen();
        assertTrue(again instanceof ConferenceActivity2);
        assertEquals("[ann, bob]", members().toString());
        // A copy of the rejoin intent with a wrong password; building it as a GroupVoiceActivity
        // makes the screen finish with a toast starting "no conference".
        Intent wrong = new Intent(again.getIntent()).putExtra("password", "nope");
        Activity refused = Robolectric.buildActivity(GroupVoiceActivity.class, wrong).setup().get();
        assertTrue(refused.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("no conference"));
    }
}
