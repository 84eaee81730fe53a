/*
 * Shows the contacts fetched from the server and opens a one-to-one chat on tap. activityInstance
 * points at the live screen from onCreate until its own onDestroy, and refresh can redraw it
 * again.
 */
package com.dorrobex.vuieasechat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.vuieasechat.Configs;
import com.dorrobex.vuieasechat.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/** The logged-in user's contacts; a tap opens the chat with one. */
public class ContactsActivity extends Activity {

    public static ContactsActivity activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ChatActivity.setUpBar(this, getIntent().getStringExtra("title"));
        activityInstance = this;
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if no newer screen has taken it over.
        if (activityInstance == this)
            activityInstance = null;
        super.onDestroy();
    }

    /** Reloads the contacts from the server; an error leaves the list as it was. */
    public void refresh() {
        ViewGroup rows = findViewById(R.id.rows);
        try {
            // Fetched before the old rows are removed, so a failed fetch throws before anything is
            // cleared.
            Iterable<String> contacts = EMClient.getInstance().contactManager().getAllContactsFromServer();
            rows.removeAllViews();
            for (final String id : contacts) {
                final String name = ChatListActivity.name(Configs.contactsListNicknameJson, id);
                // The rows and the opened chat both use Configs.contactJson for avatars, and
                // contacts always open as chatType 1.
                ChatActivity.addRow(rows, Configs.contactJson, id, name, "").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatListActivity.openChat(ContactsActivity.this, Configs.contactJson, id, 1, name);
                    }
                });
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
    }
}
