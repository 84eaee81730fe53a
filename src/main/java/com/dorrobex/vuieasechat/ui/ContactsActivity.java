package com.dorrobex.vuieasechat.ui;

import android.app.Activity;

public class ContactsActivity extends Activity {

    public static ContactsActivity activityInstance;

    public void refresh() {
    }
}
