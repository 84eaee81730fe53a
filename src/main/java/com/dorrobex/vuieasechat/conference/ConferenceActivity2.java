package com.dorrobex.vuieasechat.conference;

import android.app.Activity;

public class ConferenceActivity2 extends Activity {
}
