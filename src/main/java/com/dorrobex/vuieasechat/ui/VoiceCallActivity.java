/*
 * Drives one call on the SDK's call manager. onCreate sets the calling flag in Configs, reads its
 * extras, draws the background, avatar, name and state, registers the state listener and, for an
 * outgoing call, dials through placeCall. The listener moves each state change onto the UI thread,
 * a DISCONNECTED state finishes the screen, and onDestroy removes the listener and clears the
 * flag. mIncoming and mAnswered decide whether the hang-up button rejects or ends the call.
 */
package com.dorrobex.vuieasechat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.vuieasechat.Configs;
import com.dorrobex.vuieasechat.R;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A one-to-one voice call: placed here (isComingCall false) or coming in. It shows the background,
 * the peer's avatar and name and the call's state, and closes when the call ends.
 */
public class VoiceCallActivity extends Activity {

    /**
     * mAnswered is set only by the answer button; together with mIncoming it decides whether
     * hanging up rejects the call or ends it.
     */
    private boolean mIncoming;
    private boolean mAnswered;

    private final EMCallStateChangeListener mStateListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(final CallState state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(state);
                }
            });
        }
    };

    protected boolean isVideo() {
        return false;
    }

    /**
     * The voice and video screens each set only their own flag in Configs.
     */
    private void setCalling(boolean calling) {
        if (isVideo())
            Configs.isVideoCalling = calling;
        else
            Configs.isVoiceCalling = calling;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        setCalling(true);
        Intent intent = getIntent();
        mIncoming = intent.getBooleanExtra("isComingCall", false);
        // An incoming call's extras end in "_in".
        String in = mIncoming ? "_in" : "";
        String username = intent.getStringExtra("username");
        // An incoming call reads bg_in and avatar_in, an outgoing one bg and avatar; an empty bg
        // falls back to Configs.bg.
        String bg = intent.getStringExtra("bg" + in);
        showBackground(findViewById(R.id.call_root), TextUtils.isEmpty(bg) ? Configs.bg : bg);
        JSONObject avatar = avatar(intent.getStringExtra("avatar" + in));
        // Only remote is shown, the other person's picture; placeCall swaps the pair it sends, so
        // on the callee's side remote again names the caller.
        ChatActivity.showAvatar(findViewById(R.id.avatar), avatar.optString("remote"));
        // The callee shows the caller's createrNickname and the caller shows the invitee's
        // nickname; either falls back to the username extra.
        String name = intent.getStringExtra(mIncoming ? "createrNickname" : "invitee");
        ((TextView) findViewById(R.id.name)).setText(TextUtils.isEmpty(name) ? username : name);
        findViewById(R.id.answer).setVisibility(mIncoming ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.state)).setText(mIncoming ? R.string.state_ringing : R.string.state_calling);
        final EMCallManager calls = EMClient.getInstance().callManager();
        // Registered before dialing, so no state change of the new call is missed.
        calls.addCallStateChangeListener(mStateListener);
        findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // mAnswered is set and the button hidden only after answerCall returns without
                    // error; a failure shows a toast and closes the screen.
                    calls.answerCall();
                    mAnswered = true;
                    v.setVisibility(View.GONE);
                } catch (HyphenateException e) {
                    fail(e);
                }
            }
        });
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before answering, hang-up on an incoming call rejects it; otherwise it ends
                    // the call. The screen does not finish here but waits for the DISCONNECTED
                    // state.
                    if (mIncoming && !mAnswered)
                        calls.rejectCall();
                    else
                        calls.endCall();
                } catch (HyphenateException e) {
                    fail(e);
                }
            }
        });
        if (!mIncoming)
            placeCall(username, avatar, intent);
    }

    /** The call's ext, as the callee's CallVReceiver reads it: the avatars as the callee sees them. */
    private void placeCall(String username, JSONObject avatar, Intent intent) {
        try {
            // Swaps local and remote so the callee reads them from its own side: caller local A
            // and remote B go out as local B and remote A.
            JSONObject ext = new JSONObject()
                    .put("createrNickname", intent.getStringExtra("createrNickname"))
                    .put("avatar", new JSONObject().put("local", avatar.optString("remote")).put("remote", avatar.optString("local")))
                    .put("isPic", intent.getBooleanExtra("isPic", false))
                    .put("bg", intent.getStringExtra("bg"));
            if (isVideo())
                EMClient.getInstance().callManager().makeVideoCall(username, ext.toString());
            else
                EMClient.getInstance().callManager().makeVoiceCall(username, ext.toString());
        } catch (JSONException | HyphenateException e) {
            fail(e);
        }
    }

    /** The avatar extra, or else the one that setCallAvatar set. */
    private static JSONObject avatar(String extra) {
        try {
            if (!TextUtils.isEmpty(extra))
                return new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or unparseable extra falls back to a copy of Configs.callAvatar, and with
        // neither to an empty object, so the lookups find no path and the placeholder shows.
        return Configs.callAvatar != null ? new JSONObject(Configs.callAvatar) : new JSONObject();
    }

    /** A colour, or the picture at a path. */
    public static void showBackground(View view, String bg) {
        // A path to an existing file wins; otherwise a string starting with # is parsed as a
        // colour, and anything else, including null, leaves the layout's background.
        if (bg != null && new File(bg).isFile())
            view.setBackground(new BitmapDrawable(view.getResources(), BitmapFactory.decodeFile(bg)));
        else if (bg != null && bg.startsWith("#"))
            view.setBackgroundColor(UZUtility.parseCssColor(bg));
    }

    private void showState(EMCallStateChangeListener.CallState state) {
        TextView stateView = findViewById(R.id.state);
        // Any other state leaves the text as it is.
        if (state == EMCallStateChangeListener.CallState.ACCEPTED) {
            stateView.setText(R.string.state_connected);
        } else if (state == EMCallStateChangeListener.CallState.DISCONNECTED) {
            stateView.setText(R.string.state_ended);
            // Finishing here leads to onDestroy, which clears the calling flag for the next call.
            finish();
        }
    }

    /**
     * Used for any SDK or JSON failure: the message is shown and the screen closes, which also
     * clears the calling flag.
     */
    private void fail(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().callManager().removeCallStateChangeListener(mStateListener);
        setCalling(false);
        super.onDestroy();
    }
}
