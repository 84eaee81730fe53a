package com.dorrobex.vuieasechat.ui;

import android.app.Activity;

public class ChatListActivity extends Activity {

    public void refresh() {
    }
}
