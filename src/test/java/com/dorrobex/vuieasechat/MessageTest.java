/*
 * Checks the module's message calls end to end on one chat server: what each send returns,
 * listeners that collect events across logins, loading by id, downloads, read acks and
 * notifications. A message to a logged-out user arrives at that user's next login, so tests send
 * as one user, log in as the other and then inspect what arrived. host.call gives the events a
 * listener collects; host.reply gives the call's reply.
 */
package com.dorrobex.vuieasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrobex.vuieasechat.ui.ChatActivity;
import com.dorrobex.vuieasechat.ui.VideoCallActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

public class MessageTest extends ModuleTest {

    private JSONObject body(String method, String params) throws Exception {
        return host.reply(method, params).getJSONObject("message").getJSONObject("body");
    }

    @Test
    public void eachSendMethodSendsItsBody() throws Exception {
        register("ann", "bob");
        login("ann");
        // A 3x2 PNG, so the reply's size has known numbers; file() makes the empty file that
        // ImageIO then overwrites.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file("pic.png", ""));
        file("a.amr", "voice");
        file("v.mp4", "0123456789");
        file("v.jpg", "thumb");
        file("doc.txt", "text");
        JSONObject image = body("sendImage", "{conversationId:'bob',path:'fs://pic.png'}");
        assertEquals("{\"width\":3,\"height\":2}", image.getJSONObject("size").toString());
        assertTrue(new File(image.getString("remotePath")).isFile());
        JSONObject location = body("sendLocation", "{conversationId:'bob',address:'Quay 1',latitude:1.5,longitude:2.5}");
        assertEquals("{\"type\":\"location\",\"address\":\"Quay 1\",\"latitude\":1.5,\"longitude\":2.5}", location.toString());
        JSONObject voice = body("sendVoice", "{conversationId:'bob',path:'fs://a.amr',length:7}");
        assertEquals(7, voice.getInt("duration"));
        assertEquals("a.amr", voice.getString("displayName"));
        JSONObject video = body("sendVideo", "{conversationId:'bob',path:'fs://v.mp4',thumbPath:'fs://v.jpg',length:4}");
        // fileLength is the file's byte count: the ten characters of 0123456789.
        assertEquals(10, video.getLong("fileLength"));
        assertEquals("thumb", new String(Files.readAllBytes(new File(video.getString("thumbnailRemotePath")).toPath())));
        assertEquals("file", body("sendFile", "{conversationId:'bob',path:'fs://doc.txt'}").getString("type"));
        assertEquals("{\"type\":\"cmd\",\"action\":\"wave\"}", body("sendCmd", "{conversationId:'bob',action:'wave'}").toString());
        // gone.txt was never written, so the upload in sendMessage fails and marks the message
        // FAIL, which the reply reports as failed.
        JSONObject missing = host.reply("sendFile", "{conversationId:'bob',path:'fs://gone.txt'}").getJSONObject("message");
        assertEquals("failed", missing.getString("status"));
    }

    @Test
    public void listenersHearMessagesAtLoginUntilRemoved() throws Exception {
        register("ann", "bob");
        // These are added before any login, and the lists keep collecting through the later
        // logins, whichever user is logged in.
        List<JSONObject> received = host.call("addMessageListener", "{name:'receive'}");
        List<JSONObject> commands = host.call("addMessageListener", "{name:'cmdReceive'}");
        List<JSONObject> delivered = host.call("addMessageListener", "{name:'deliver'}");
        login("ann");
        String id = host.reply("sendText", "{conversationId:'bob',text:'one'}").getJSONObject("message").getString("messageId");
        host.call("sendCmd", "{conversationId:'bob',action:'wave'}");
        login("bob");
        // Only the text counts here: sendMessage hands the cmd to onCmdMessageReceived, which the
        // cmdReceive list collects.
        assertEquals(1, received.size());
        JSONObject message = received.get(0).getJSONArray("messages").getJSONObject(0);
        assertEquals(id, message.getString("messageId"));
        assertEquals("receive", message.getString("direction"));
        assertFalse(message.getBoolean("isRead"));
        assertEquals("wave", commands.get(0).getJSONArray("messages").getJSONObject(0).getJSONObject("body").getString("action"));
        // Delivery is reported to the sender, ann, who is logged out, so it waits for her next
        // login.
        assertEquals(0, delivered.size());
        host.call("removeMessageListener", "{name:'receive'}");
        host.call("sendText", "{conversationId:'ann',text:'back'}");
        login("ann");
        // Still 1: 'back' arrived after the receive listener was removed.
        assertEquals(1, received.size());
        // The cmd also raises a delivery report, so only the first entry, the text, is checked.
        JSONObject deliveredMessage = delivered.get(0).getJSONArray("messages").getJSONObject(0);
        assertEquals(id, deliveredMessage.getString("messageId"));
        assertTrue(deliveredMessage.getBoolean("isDeliverAcked"));
    }

    @Test
    public void messageIsLoadedByIdWithItsExt() throws Exception {
        register("ann", "bob");
        login("ann");
        // Sent through the chat SDK itself so the message carries an ext entry, which
        // loadMessageWithId must return as a JSON object.
        EMMessage sent = EMMessage.createTxtSendMessage("tagged", "bob");
        sent.ext().put("mood", "glad");
        EMClient.getInstance().chatManager().sendMessage(sent);
        login("bob");
        JSONObject loaded = host.reply("loadMessageWithId", "{conversationId:'ann',messageId:'" + sent.getMsgId() + "'}")
                .getJSONObject("message");
        assertEquals("tagged", loaded.getJSONObject("body").getString("text"));
        assertEquals("{\"mood\":\"glad\"}", loaded.getJSONObject("ext").toString());
        // An unknown conversation still succeeds, with an empty message object rather than an
        // error.
        assertEquals("{\"status\":true,\"message\":{}}", host.reply("loadMessageWithId", "{conversationId:'zed',messageId:'1'}").toString());
    }

    @Test
    public void recipientDownloadsAttachmentAndThumbnail() throws Exception {
        register("ann", "bob");
        login("ann");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file("pic.png", ""));
        file("doc.txt", "text");
        String image = host.reply("sendImage", "{conversationId:'bob',path:'fs://pic.png'}").getJSONObject("message").getString("messageId");
        JSONObject doc = host.reply("sendFile", "{conversationId:'bob',path:'fs://doc.txt'}").getJSONObject("message");
        login("bob");
        // Counts onMessageChanged events, which the chat manager raises once per download call.
        List<JSONObject> changes = host.call("addMessageListener", "{name:'msgChange'}");
        // bob's received copy is not downloaded yet.
        assertEquals("pending", host.reply("loadMessageWithId", "{conversationId:'ann',messageId:'" + image + "'}")
                .getJSONObject("message").getJSONObject("body").getString("downloadStatus"));
        JSONObject thumbnail = body("downloadMessageThumbnail", "{messageId:'" + image + "'}");
        assertEquals("successed", thumbnail.getString("thumbnailDownloadStatus"));
        assertTrue(new File(thumbnail.getString("thumbnailLocalPath")).isFile());
        JSONObject attachment = body("downloadMessageAttachments", "{messageId:'" + doc.getString("messageId") + "'}");
        assertEquals("successed", attachment.getString("downloadStatus"));
        assertEquals("text", new String(Files.readAllBytes(new File(attachment.getString("localPath")).toPath())));
        // One change per download: the thumbnail, then the attachment.
        assertEquals(2, changes.size());
        // Deleting the server's stored copy makes the next download fail.
        new File(attachment.getString("remotePath")).delete();
        assertEquals("failed", body("downloadMessageAttachments", "{messageId:'" + doc.getString("messageId") + "'}")
                .getString("downloadStatus"));
    }

    @Test
    public void readAckReachesTheSenderAtLogin() throws Exception {
        register("ann", "bob");
        List<JSONObject> read = host.call("addMessageListener", "{name:'read'}");
        login("ann");
        String id = host.reply("sendText", "{conversationId:'bob',text:'one'}").getJSONObject("message").getString("messageId");
        login("bob");
        assertTrue(host.reply("sendMessageReadAck", "{conversationId:'ann',messageId:'" + id + "'}")
                .getJSONObject("message").getBoolean("isReadAcked"));
        // With id 404, ackMessageRead finds neither the message nor the server's sent record and
        // throws, so the reply is status false.
        assertEquals("{\"status\":false}", host.reply("sendMessageReadAck", "{conversationId:'ann',messageId:'404'}").toString());
        // onMessageRead goes to the sender, ann, so it waits for her login.
        assertEquals(0, read.size());
        login("ann");
        // ackMessageRead also marked the sender's original as acked, and that is what ann's read
        // event carries.
        assertTrue(read.get(0).getJSONArray("messages").getJSONObject(0).getBoolean("isReadAcked"));
    }

    @Test
    public void notificationTapOpensTheChatOrTheOngoingCall() throws Exception {
        register("ann", "bob");
        login("bob");
        // The sends below rely on this group getting id 1000.
        host.call("createGroup", "{name:'team',invitees:['ann']}");
        login("ann");
        host.call("sendText", "{conversationId:'bob',text:'one'}");
        // Group recipients are the owner and members minus the sender, so bob gets this one.
        host.call("sendText", "{conversationId:'1000',text:'all',chatType:'groupChat'}");
        login("bob");
        // bob's login delivers both messages, with one notification each; the tap intent names the
        // chat, with chatType 1 for the single chat and 2 for the group.
        List<Intent> taps = taps();
        assertEquals(ChatActivity.class.getName(), taps.get(0).getComponent().getClassName());
        assertEquals("ann", taps.get(0).getStringExtra("userId"));
        assertEquals(1, taps.get(0).getIntExtra("chatType", 0));
        assertEquals("1000", taps.get(1).getStringExtra("userId"));
        assertEquals(2, taps.get(1).getIntExtra("chatType", 0));
        // While a video call is flagged, a new message's notification opens the call screen
        // instead; finally clears the flag even if a login throws.
        Configs.isVideoCalling = true;
        try {
            login("ann");
            host.call("sendText", "{conversationId:'bob',text:'two'}");
            login("bob");
        } finally {
            Configs.isVideoCalling = false;
        }
        assertEquals(VideoCallActivity.class.getName(), taps().get(2).getComponent().getClassName());
    }

    /**
     * Collects the Intent that each notification's content PendingIntent would start, in the order
     * the shadow notification manager lists them.
     */
    private static List<Intent> taps() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> taps = new java.util.ArrayList<>();
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications())
            taps.add(shadowOf(notification.contentIntent).getSavedIntent());
        return taps;
    }
}
