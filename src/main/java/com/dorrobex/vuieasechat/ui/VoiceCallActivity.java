package com.dorrobex.vuieasechat.ui;

import android.app.Activity;

public class VoiceCallActivity extends Activity {
}
