/*
 * Runs a file of JS calls through a Host and prints each reply logged and the texts of each screen
 * that a line started, in order, so a call sequence can be tried without a device.
 */
package com.dorrobex.vuieasechat;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs a file of JS calls (example/calls.txt, or -Dcalls=PATH), one "method {json}"
 * a line, through the module, and prints each reply and each screen that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        int printed = 0;
        // The calls system property picks the file; without it, example/calls.txt is read.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // Text before the first space names the method and the rest is its params, e.g. "login
            // {username:'ann'}"; a line with no space is called with {}.
            int space = line.indexOf(' ');
            host.call(space < 0 ? line : line.substring(0, space), space < 0 ? "{}" : line.substring(space + 1));
            // printed carries over between lines, so each log entry is printed once, including
            // replies that arrive later.
            for (; printed < host.log.size(); printed++)
                System.out.println(host.log.get(printed));
            // screens empties the started queue, so each screen is printed once, with the texts of
            // its whole window.
            for (Activity screen : host.screens())
                System.out.println("screen " + screen.getClass().getSimpleName() + " "
                        + String.join(" | ", Host.texts(screen.getWindow().getDecorView())));
        }
    }
}
