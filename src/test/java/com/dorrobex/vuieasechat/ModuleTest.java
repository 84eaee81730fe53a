package com.dorrobex.vuieasechat;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Each test runs the module as the host does, on a fresh application (and so a fresh server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTest {

    protected Host host;

    @Before
    public void startHost() {
        // The call flags are Configs statics, so they are cleared here rather than left over from
        // an earlier test.
        Configs.isVoiceCalling = Configs.isVideoCalling = false;
        host = new Host();
    }

    protected void register(String... users) throws Exception {
        for (String user : users)
            host.call("easeRegister", "{username:'" + user + "',password:'pw-" + user + "'}");
    }

    protected JSONObject login(String user) throws Exception {
        // Logging out first lets a test switch users; the login's own reply is returned.
        host.call("logout", "{}");
        return host.reply("login", "{username:'" + user + "',password:'pw-" + user + "'}");
    }

    /** The first screen started since the last look, built and shown. */
    protected Activity screen() throws Exception {
        return host.screens().get(0);
    }

    /** A file under fs:// with the given bytes. */
    protected static File file(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fs/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** The error code of a call that fails. */
    protected int errorCode(String method, String params) throws Exception {
        // Throws when the reply has no err, so a call that succeeds fails the test.
        return host.reply(method, params).getJSONObject("err").getInt("code");
    }
}
