/*
 * Stands in for the app engine in Robolectric tests: it builds a plain activity as the page and
 * puts a UzUIEaseChat module on a UZWebView over it. call invokes the module's jsmethod_ methods
 * by reflection, with a UZModuleContext whose callback collects the replies. It blocks until the
 * module marks its last reply, every thread the method started has ended, or five seconds pass,
 * idling the main looper throughout so posted work runs. screens builds each activity the module
 * started, and texts flattens a view tree into its visible strings.
 */
package com.dorrobex.vuieasechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Does the engine's part: a page on an activity, the real module on it, and JS calls to it. */
public class Host {

    public final UzUIEaseChat module;
    /** Every reply, in order: "method {ret}", or "method error {ret} {err}". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    public Host() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UzUIEaseChat(new UZWebView(page));
    }

    /** Calls jsmethod_<method> and waits for its replies; returns the call's replies, kept up to date. */
    public List<JSONObject> call(final String method, String params) throws Exception {
        // Synchronized for the same reason; it is returned to the caller and may keep growing
        // after call returns.
        final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());
        // A one-element array so the anonymous callback can change it.
        final boolean[] done = {false};
        UZModuleContext context = new UZModuleContext(new JSONObject(params), new UZModuleContext.Callback() {
            @Override
            public void onReply(JSONObject ret, JSONObject err, boolean delete) {
                log.add(method + (err == null ? " " + ret : " error " + ret + " " + err));
                // An error reply becomes one object holding both ret and err.
                replies.add(err == null ? ret : new JSONObject(java.util.Map.of("ret", ret, "err", err)));
                // delete marks the final reply; once set, done stays set.
                done[0] |= delete;
            }
        });
        // Threads alive before the call are recorded so only those the method starts are waited
        // for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // An unknown method name throws NoSuchMethodException; exceptions from the method arrive
        // wrapped in InvocationTargetException.
        UzUIEaseChat.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Polls every 5 ms for at most 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            // If the method started no threads, noneMatch on the empty set is true, so the loop
            // ends after one idle.
            if (done[0] || started.stream().noneMatch(Thread::isAlive) || System.currentTimeMillis() > end)
                break;
        }
        // A last idle runs whatever the final replies or ended threads posted.
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    /** The call's first reply. */
    public JSONObject reply(String method, String params) throws Exception {
        // Throws IndexOutOfBoundsException if no reply came before call returned.
        return call(method, params).get(0);
    }

    /** Each screen started since the last look, built from its intent, shown and left. */
    public List<Activity> screens() throws Exception {
        List<Activity> screens = new ArrayList<>();
        Intent intent;
        // Each intent leaves the queue when read, so a later call returns only newer screens.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Each screen is created, started and resumed, then paused.
            screens.add(Robolectric.buildActivity(type, intent).setup().pause().get());
        }
        return screens;
    }

    /** The texts a screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible, non-empty TextViews count, buttons included; each parent's text comes
        // before its children's.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
