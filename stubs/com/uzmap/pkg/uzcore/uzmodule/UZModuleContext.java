// Stand-in for the hybrid-app engine's call context (the engine is not to be had): one JS call's
// JSON parameters, and the way its replies go back to the JS side.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The JS side of a call: each reply, with err null for success(). */
    public interface Callback {
        void onReply(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject mParams;
    private final Callback mCallback;
    private boolean mDeleted;

    public UZModuleContext(JSONObject params, Callback callback) {
        mParams = params;
        mCallback = callback;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public double optDouble(String name) {
        return mParams.optDouble(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    public void success(JSONObject ret, boolean delete) {
        reply(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        reply(ret, err, delete);
    }

    /** A reply with delete set removes the JS callback: later replies reach nothing. */
    private synchronized void reply(JSONObject ret, JSONObject err, boolean delete) {
        if (mDeleted)
            return;
        mDeleted = delete;
        mCallback.onReply(ret, err, delete);
    }
}
