/*
 * Drives one-to-one calls end to end: a caller starts a call with makeCall, the callee's screen
 * appears once the callee logs in, and the test reads that screen's texts, background colour and
 * avatar. The static helpers read the call_root view tree, its ColorDrawable colour and the
 * Robolectric description of the avatar bitmap, whose ending identifies the file it came from.
 * Further tests cover a call whose ext is empty, a call to an unknown user, and chatInvite with
 * stored styles and the video dialog.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.dorrobex.vuieasechat.ui.VideoCallActivity;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CallTest extends ModuleTest {

    private static String texts(Activity screen) {
        return Host.texts(screen.findViewById(R.id.call_root)).toString();
    }

    private static int background(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.call_root).getBackground()).getColor();
    }

    private static String avatar(Activity screen) {
        // Robolectric's shadow bitmap records where it was decoded from, so its description ends
        // with the image's file path.
        return shadowOf(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.avatar)).getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void calleeRingsAtLoginAnswersAndHangsUp() throws Exception {
        register("ann", "bob");
        List<JSONObject> received = host.call("addCallEventListener", "{name:'callDidReceive'}");
        login("ann");
        String path = file("ann.png", "A").getPath();
        host.call("makeCall", "{username:'bob',nickname:{maker:'Ann',invitee:'Bob'},bg:'#102030',avatar:{local:'fs://ann.png',remote:'/bob.png'}}");
        Activity caller = screen();
        assertEquals("[Bob, Calling…, Hang up]", texts(caller));
        assertTrue(Configs.isVoiceCalling);
        JSONObject ext = new JSONObject(EMClient.getInstance().callManager().getCurrentCallSession().getExt());
        assertEquals(path, ext.getJSONObject("avatar").getString("remote"));
        // Logging bob in delivers the waiting call: the callDidReceive listener gets one voice
        // event from ann and the callee screen starts.
        login("bob");
        assertEquals("[{\"username\":\"ann\",\"type\":\"voice\"}]", received.toString());
        Activity callee = screen();
        assertEquals("[Ann, Incoming call, Answer, Hang up]", texts(callee));
        // The bg string #102030 comes back as a colour with full alpha, 0xff102030.
        assertEquals(0xff102030, background(callee));
        assertTrue(avatar(callee).endsWith(path));
        callee.findViewById(R.id.answer).performClick();
        assertEquals("[Ann, Connected, Hang up]", texts(callee));
        callee.findViewById(R.id.hang_up).performClick();
        assertTrue(callee.isFinishing());
        // Hanging up finishes the screen and clears bob's session; logging ann back in shows her
        // side has no session either.
        assertNull(EMClient.getInstance().callManager().getCurrentCallSession());
        login("ann");
        assertNull(EMClient.getInstance().callManager().getCurrentCallSession());
    }

    @Test
    public void callWithoutAvatarInItsExtStillRings() throws Exception {
        register("ann", "bob");
        login("ann");
        // Calls the SDK directly with an ext of {}, so with no nickname present the screen shows
        // the plain username ann.
        EMClient.getInstance().callManager().makeVoiceCall("bob", "{}");
        login("bob");
        assertEquals("[ann, Incoming call, Answer, Hang up]", texts(screen()));
    }

    @Test
    public void callToAnUnknownUserSaysWhyAndCloses() throws Exception {
        register("ann");
        login("ann");
        // zed was never registered, so the video screen still opens but toasts the reason and
        // finishes itself.
        host.call("makeCall", "{username:'zed',type:'video'}");
        Activity screen = screen();
        assertTrue(screen instanceof VideoCallActivity);
        assertTrue(screen.isFinishing());
        assertEquals("user zed not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatInviteUsesCallStylesAndAvatarAndTheDialogRejects() throws Exception {
        register("ann", "bob");
        login("ann");
        host.call("makeCall", "{username:'bob',type:'video'}");
        // Drains the screens started so far, so the next screen read belongs to chatInvite and not
        // to makeCall or bob's login.
        host.screens();
        login("bob");
        host.screens();
        host.call("setCallStyles", "{bg:'#203040'}");
        host.call("setCallAvatar", "{avatar:{remote:'" + file("caller.png", "C").getPath() + "'}}");
        host.call("chatInvite", "{username:'ann'}");
        Activity voice = screen();
        assertEquals("[ann, Incoming call, Answer, Hang up]", texts(voice));
        // The bg from setCallStyles applies although chatInvite passes none itself.
        assertEquals(0xff203040, background(voice));
        assertTrue(avatar(voice).endsWith("/caller.png"));
        // A video invite opens the dialog instead of an activity; rejecting it there clears the
        // session and also finishes the voice screen that is still open.
        host.call("chatInvite", "{username:'ann',type:'video',bg:'#304050'}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("[ann, Incoming call, Answer, Hang up]", Host.texts(dialog.findViewById(R.id.call_root)).toString());
        dialog.findViewById(R.id.hang_up).performClick();
        assertFalse(dialog.isShowing());
        assertNull(EMClient.getInstance().callManager().getCurrentCallSession());
        assertTrue(voice.isFinishing());
    }
}
