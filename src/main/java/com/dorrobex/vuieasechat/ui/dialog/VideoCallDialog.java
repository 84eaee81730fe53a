/*
 * Shows an incoming video call in a dialog that reuses the call screen's layout and background
 * helper. It answers or rejects the current call through the Hyphenate call manager when one of
 * its two buttons is pressed. onCreate fills in the caller's name and a ringing state from the
 * IntentData given at construction. Both button listeners lead to close, which dismisses the
 * dialog whether or not the SDK call throws.
 */
package com.dorrobex.vuieasechat.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.vuieasechat.R;
import com.dorrobex.vuieasechat.domain.IntentData;
import com.dorrobex.vuieasechat.ui.VoiceCallActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/** An incoming video call: the caller on the call's background, to answer or reject. */
public class VideoCallDialog extends Dialog {

    /**
     * Kept from construction because onCreate runs later, when the dialog is first shown, and
     * reads the caller's name and background from it.
     */
    private final IntentData mIntentData;

    public VideoCallDialog(Context context, IntentData intentData) {
        super(context);
        mIntentData = intentData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // Uses the activity's static background painter, so the dialog and the full call screen
        // look alike for the same bg value.
        VoiceCallActivity.showBackground(findViewById(R.id.call_root), mIntentData.getBg());
        ((TextView) findViewById(R.id.name)).setText(mIntentData.getUsername());
        ((TextView) findViewById(R.id.state)).setText(R.string.state_ringing);
        findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });
    }

    /**
     * true answers and false rejects; a HyphenateException's message is shown as a short toast,
     * and dismiss sits after the try so the dialog closes in both cases.
     */
    private void close(boolean answer) {
        try {
            if (answer)
                EMClient.getInstance().callManager().answerCall();
            else
                EMClient.getInstance().callManager().rejectCall();
        } catch (HyphenateException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }
}
