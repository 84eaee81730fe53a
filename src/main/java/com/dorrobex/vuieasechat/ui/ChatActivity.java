package com.dorrobex.vuieasechat.ui;

import android.app.Activity;

public class ChatActivity extends Activity {
}
