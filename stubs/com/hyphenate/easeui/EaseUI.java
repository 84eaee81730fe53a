// Stand-in for the chat SDK's UI helper library (com.hyphenate.easeui, not served with this
// API): it starts the SDK stand-in, tracks the activity on top, and shows a notification for each
// received message.
package com.hyphenate.easeui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.List;

public class EaseUI {

    private static final EaseUI sInstance = new EaseUI();

    private Context mContext;
    private EaseNotifier mNotifier;
    private Activity mTopActivity;

    public static EaseUI getInstance() {
        return sInstance;
    }

    /** Starts the SDK once for an application (null options: the defaults). */
    public synchronized boolean init(Context context, EMOptions options) {
        // This stub returns true whether or not it is called from the app's main process; the
        // library's init returns false outside that process.
        Application application = (Application) context.getApplicationContext();
        if (application == mContext)
            return true;
        mContext = application;
        mNotifier = new EaseNotifier(application);
        mTopActivity = null;
        EMClient.getInstance().init(application, options == null ? new EMOptions() : options);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mTopActivity == activity)
                    mTopActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages)
                    mNotifier.onNewMsg(message);
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }
        });
        return true;
    }

    public EaseNotifier getNotifier() {
        return mNotifier;
    }

    /** The activity now resumed, or null. */
    public Activity getTopActivity() {
        return mTopActivity;
    }
}
