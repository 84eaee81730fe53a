package com.dorrobex.vuieasechat.conference;

import android.app.Activity;

public class GroupVoiceActivity extends Activity {
}
