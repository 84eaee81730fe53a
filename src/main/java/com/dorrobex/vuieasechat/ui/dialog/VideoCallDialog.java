package com.dorrobex.vuieasechat.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dorrobex.vuieasechat.domain.IntentData;

public class VideoCallDialog extends Dialog {

    public VideoCallDialog(Context context, IntentData intentData) {
        super(context);
    }
}
