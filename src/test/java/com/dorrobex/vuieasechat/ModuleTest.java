package com.dorrobex.vuieasechat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the module as the host does, on a fresh application (and so a fresh server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTest {

    protected Host host;

    @Before
    public void startHost() {
        host = new Host();
    }

    protected void register(String... users) throws Exception {
        for (String user : users)
            host.call("easeRegister", "{username:'" + user + "',password:'pw-" + user + "'}");
    }

    protected JSONObject login(String user) throws Exception {
        host.call("logout", "{}");
        return host.reply("login", "{username:'" + user + "',password:'pw-" + user + "'}");
    }

    /** The error code of a call that fails. */
    protected int errorCode(String method, String params) throws Exception {
        return host.reply(method, params).getJSONObject("err").getInt("code");
    }
}
