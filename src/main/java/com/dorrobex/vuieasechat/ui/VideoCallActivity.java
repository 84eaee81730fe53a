package com.dorrobex.vuieasechat.ui;

import android.app.Activity;

public class VideoCallActivity extends Activity {
}
