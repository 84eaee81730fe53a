// Stand-in for the hybrid-app engine's module base class (the engine is not to be had): the
// engine creates a module on a web view and calls its jsmethod_ methods; these are the services
// the engine gives a module.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {

    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getContext();
    }

    /**
     * fs:// and widget:// name folders in the app's own storage; an absolute path is kept, and
     * anything else (a colour, "") comes back as given.
     */
    public String makeRealPath(String path) {
        if (path.startsWith("fs://"))
            return new File(mContext.getFilesDir(), "fs/" + path.substring(5)).getPath();
        if (path.startsWith("widget://"))
            return new File(mContext.getFilesDir(), "widget/" + path.substring(9)).getPath();
        return path;
    }

    /** The host's setting for a feature entry: the system property feature.key, "" when unset. */
    public String getFeatureValue(String feature, String key) {
        return System.getProperty(feature + "." + key, "");
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    public void runOnUiThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
