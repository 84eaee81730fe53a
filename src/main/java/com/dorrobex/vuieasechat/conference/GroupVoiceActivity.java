/*
 * Runs a group call screen on the SDK's conference manager. onCreate registers the member
 * listener, then either creates and joins a new conference (is_creator true) or joins the one
 * named by the confId and password extras, and both paths land in the same callback. On success
 * the creator sends invitations built from its own intent extras. Each member join or exit redraws
 * the rows through showMembers until onDestroy drops the listener.
 */
package com.dorrobex.vuieasechat.conference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.vuieasechat.R;
import com.dorrobex.vuieasechat.ui.ChatActivity;
import com.dorrobex.vuieasechat.ui.VoiceCallActivity;
import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A group voice call: the creator makes the conference and invites the users of userList; an
 * invitee joins it. It shows the background, each member's avatar and name, and the state.
 */
public class GroupVoiceActivity extends Activity {

    /**
     * Member id to avatar path, from the avatar extra; it stays empty when the extra is missing or
     * not valid JSON, so the rows fall back to the placeholder.
     */
    private JSONObject mAvatars;

    /**
     * Only membership changes matter here; both redraw the whole list from the manager, so the
     * username argument is not needed.
     */
    private final EMConferenceListener mListener = new EMConferenceListener() {
        @Override
        public void onMemberJoined(String username) {
            showMembers();
        }

        @Override
        public void onMemberExited(String username) {
            showMembers();
        }

        @Override
        public void onStreamAdded(EMConferenceStream stream) {
        }

        @Override
        public void onStreamRemoved(EMConferenceStream stream) {
        }

        @Override
        public void onStreamUpdate(EMConferenceStream stream) {
        }

        @Override
        public void onPassiveLeave(int error, String message) {
        }

        @Override
        public void onConferenceState(ConferenceState state) {
        }

        @Override
        public void onStreamSetup(String streamId) {
        }

        @Override
        public void onReceiveInvite(String confId, String password, String extension) {
        }
    };

    protected String type() {
        return "voice";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_call);
        final Intent intent = getIntent();
        VoiceCallActivity.showBackground(findViewById(R.id.call_root), intent.getStringExtra("bg"));
        mAvatars = new JSONObject();
        try {
            if (intent.getStringExtra("avatar") != null)
                mAvatars = new JSONObject(intent.getStringExtra("avatar"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.state)).setText(R.string.state_calling);
        final EMConferenceManager conferences = EMClient.getInstance().conferenceManager();
        // Registered before joining, so member events that come during the join reach the screen.
        conferences.addConferenceListener(mListener);
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits before finishing, since onDestroy only removes the listener and does not
                // leave the conference.
                conferences.exitConference();
                finish();
            }
        });
        // Shared by the create path and the join path; only a creator goes on to invite, so an
        // invitee that joins never sends invitations.
        EMValueCallBack<EMConference> joined = new EMValueCallBack<EMConference>() {
            @Override
            public void onSuccess(EMConference conference) {
                ((TextView) findViewById(R.id.state)).setText(R.string.state_connected);
                if (intent.getBooleanExtra("is_creator", false))
                    invite(conference);
            }

            @Override
            public void onError(int error, String errorMsg) {
                Toast.makeText(GroupVoiceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        // The creator passes a fresh random UUID along with the type; invite later sends the
        // conference's id and getPassword() to each user.
        if (intent.getBooleanExtra("is_creator", false))
            conferences.createAndJoinConference("video".equals(type()) ? EMConferenceManager.EMConferenceType.VIDEO
                    : EMConferenceManager.EMConferenceType.VOICE, UUID.randomUUID().toString(), joined);
        else
            conferences.joinConference(intent.getStringExtra("confId"), intent.getStringExtra("password"), joined);
    }

    /** Invites each user of userList, with the extension that the invitee's module reads. */
    private void invite(EMConference conference) {
        // Reads the same intent as onCreate, so userList, bg, groupId and createrNickname must be
        // set by whoever starts the screen, as ChatActivity.call does.
        Intent intent = getIntent();
        ArrayList<String> userList = intent.getStringArrayListExtra("userList");
        String me = EMClient.getInstance().getCurrentUser();
        String extension;
        try {
            // Built once and shared by every invitation; renaming a key, including creater,
            // changes what the receiving module reads.
            extension = new JSONObject()
                    .put("type", type())
                    .put("creater", me)
                    .put("createrNickname", intent.getStringExtra("createrNickname"))
                    .put("userList", new JSONArray(userList))
                    .put("callbg", intent.getStringExtra("bg"))
                    .put("avatarInfo", mAvatars)
                    .put("groupId", intent.getStringExtra("groupId"))
                    .toString();
        } catch (JSONException e) {
            // Turns the checked JSONException into an unchecked one, so a failed build stops
            // before any invitation is sent.
            throw new IllegalStateException(e);
        }
        // One request per user; a failure only shows a toast and does not stop the other
        // invitations.
        for (String user : userList) {
            EMClient.getInstance().conferenceManager().inviteUserToJoinConference(conference.getConferenceId(),
                    conference.getPassword(), user, extension, new EMValueCallBack<String>() {
                        @Override
                        public void onSuccess(String username) {
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            Toast.makeText(GroupVoiceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Rebuilds every row from the manager's current member list: the id serves as both the avatar
     * key and the shown name, and the text stays empty.
     */
    private void showMembers() {
        ViewGroup rows = findViewById(R.id.rows);
        rows.removeAllViews();
        for (String member : EMClient.getInstance().conferenceManager().getConferenceMemberList())
            ChatActivity.addRow(rows, mAvatars, member, member, "");
    }

    @Override
    protected void onDestroy() {
        // Without this the conference manager would keep calling the listener of a finished
        // screen.
        EMClient.getInstance().conferenceManager().removeConferenceListener(mListener);
        super.onDestroy();
    }
}
