/*
 * Tests the chat screen opened by the chat JS method: its message rows with nicknames and avatars,
 * the navigation bar colours, sending from the input field, and the record, avatar and call
 * buttons that report to JS or start call screens. exchange sends one message each way between ann
 * and bob and leaves ann logged in, so every test opens bob's conversation as ann. Rows are read
 * in order from the rows view group, row 0 being bob's message and row 1 ann's.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.vuieasechat.conference.ConferenceActivity2;
import com.dorrobex.vuieasechat.ui.VoiceCallActivity;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ChatScreenTest extends ModuleTest {

    /**
     * Opens through the JS method and returns the screen that call started.
     */
    private Activity open(String params) throws Exception {
        host.call("chat", params);
        return screen();
    }

    /**
     * Starts from android.R.id.content so the title bar, the rows and the input area are all
     * collected, top to bottom.
     */
    private static List<String> texts(Activity screen) {
        return Host.texts(screen.findViewById(android.R.id.content));
    }

    private static ImageView avatar(Activity screen, int row) {
        return ((ViewGroup) screen.findViewById(R.id.rows)).getChildAt(row).findViewById(R.id.avatar);
    }

    /**
     * Bob sends first, so the conversation reads "from bob" then "from ann".
     */
    private void exchange() throws Exception {
        register("ann", "bob");
        login("bob");
        host.call("sendText", "{conversationId:'ann',text:'from bob'}");
        login("ann");
        host.call("sendText", "{conversationId:'bob',text:'from ann'}");
    }

    @Test
    public void chatShowsTheConversationWithAvatarsNicknamesAndBar() throws Exception {
        exchange();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fs");
        folder.mkdirs();
        // The widths 3 and 5 let the test tell which file each row loaded.
        ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "mine.png"));
        ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "theirs.png"));
        Activity screen = open("{conversationId:'bob',nickname:{bob:'Bobby'},avatar:{local:'fs://mine.png',remote:'fs://theirs.png',size:30},"
                + "navigationBar:{title:'Chat',titleColor:'#f00'},text:{color:'#00f'}}");
        // Bob's row shows his nickname Bobby, while ann's own row shows her username because no
        // nickname is given for ann.
        assertEquals(Arrays.asList("Chat", "Voice", "Video", "Bobby", "from bob", "ann", "from ann", "Record", "Send"), texts(screen));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.title)).getCurrentTextColor());
        // Row 0 is bob's, so it shows the remote image of width 5; row 1 is ann's and shows the
        // local one of width 3.
        assertEquals(5, ((BitmapDrawable) avatar(screen, 0).getDrawable()).getBitmap().getWidth());
        assertEquals(3, ((BitmapDrawable) avatar(screen, 1).getDrawable()).getBitmap().getWidth());
        // size is in dp: 30 times the display density, rounded, e.g. 30 px at density 1.0 or 60 at
        // 2.0.
        assertEquals(Math.round(30 * screen.getResources().getDisplayMetrics().density), avatar(screen, 0).getLayoutParams().width);
        // Opening the conversation leaves it with no unread messages.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("bob", null).getUnreadMsgCount());
    }

    @Test
    public void chatWithoutAvatarOrBarShowsPlaceholdersAndThePeersName() throws Exception {
        exchange();
        Activity screen = open("{conversationId:'bob',nickname:{bob:'Bobby'}}");
        assertEquals("Bobby", texts(screen).get(0));
        // With no avatar given, the row uses the placeholder drawable, whose description ends with
        // its resource name.
        assertTrue(shadowOf(((BitmapDrawable) avatar(screen, 0).getDrawable()).getBitmap()).getDescription().endsWith("avatar_placeholder"));
    }

    @Test
    public void sendShowsTheTextAndRefusesAnEmptyInput() throws Exception {
        exchange();
        Activity screen = open("{conversationId:'bob'}");
        // An empty input gives a toast instead of a message.
        screen.findViewById(R.id.send).performClick();
        assertEquals("Nothing to send", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.input)).setText("typed");
        screen.findViewById(R.id.send).performClick();
        // Each row adds a name and a text, so the sent message's text lands at index 8 and the
        // next incoming one at 10.
        assertEquals("typed", texts(screen).get(8));
        assertEquals("typed", host.reply("getConversation", "{conversationId:'bob'}").getJSONObject("conversation")
                .getJSONObject("latestMessage").getJSONObject("body").getString("text"));
        // Bob replies while ann's screen is still open; once ann logs back in, the new row appears
        // on that same screen.
        login("bob");
        host.call("sendText", "{conversationId:'ann',text:'while open'}");
        login("ann");
        assertEquals("while open", texts(screen).get(10));
    }

    @Test
    public void recordButtonAndAvatarReachJs() throws Exception {
        exchange();
        List<JSONObject> record = host.call("addRecordButtonListener", "{}");
        List<JSONObject> avatar = host.call("addAvatarListener", "{}");
        Activity screen = open("{conversationId:'bob'}");
        screen.findViewById(R.id.record).performClick();
        avatar(screen, 0).performClick();
        // Each click reaches its JS listener once, with the conversation id and chat type, or the
        // username behind the avatar.
        assertEquals("[{\"conversationId\":\"bob\",\"chatType\":\"chat\"}]", record.toString());
        assertEquals("[{\"username\":\"bob\"}]", avatar.toString());
    }

    @Test
    public void callButtonsOpenTheCallScreens() throws Exception {
        exchange();
        // callbg reaches the voice screen as its bg extra, and the avatar object as JSON text.
        open("{conversationId:'bob',callbg:'#123',avatar:{local:'l',remote:'r'}}").findViewById(R.id.voice_call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("bob", call.getStringExtra("invitee"));
        assertEquals("#123", call.getStringExtra("bg"));
        assertEquals("{\"local\":\"l\",\"remote\":\"r\"}", call.getStringExtra("avatar"));
        String group = host.reply("createGroup", "{name:'team',invitees:['bob']}").getJSONObject("group").getString("groupId");
        // In a group chat the video button starts ConferenceActivity2 with the group's invited
        // members, its id and the avatarInfo map as JSON.
        open("{conversationId:'" + group + "',chatType:'groupChat',avatarInfo:{bob:'b.png'}}").findViewById(R.id.video_call).performClick();
        call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConferenceActivity2.class.getName(), call.getComponent().getClassName());
        assertEquals(Arrays.asList("bob"), call.getStringArrayListExtra("userList"));
        assertEquals(group, call.getStringExtra("groupId"));
        assertEquals("{\"bob\":\"b.png\"}", call.getStringExtra("avatar"));
        // Each click started exactly one screen, so nothing is left in the queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
