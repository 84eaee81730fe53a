// Stand-in for the hybrid-app engine's web view (the engine is not to be had): it only carries
// the Context that the page, and so each module on it, runs in.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    private final Context mContext;

    public UZWebView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
