// Part of the stand-in for the UI helper library (see ../EaseUI.java): a notification for each
// received message, whose tap opens what the provider's getLaunchIntent chooses.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {

    public interface EaseNotificationInfoProvider {
        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        Intent getLaunchIntent(EMMessage message);
    }

    private static final String CHANNEL = "em_messages";
    private final Context mContext;
    private final NotificationManager mManager;
    private EaseNotificationInfoProvider mProvider;
    private int mNextId;

    public EaseNotifier(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages",
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        mProvider = provider;
    }

    /** Posts a notification for a received message; without a provider there is none. */
    public synchronized void onNewMsg(EMMessage message) {
        if (mProvider == null)
            return;
        // Unlike the library's notifier, this stub never asks the provider for getLatestText, so
        // that method's summary text goes unused.
        String title = mProvider.getTitle(message);
        String text = mProvider.getDisplayedText(message);
        int icon = mProvider.getSmallIcon(message);
        Intent intent = mProvider.getLaunchIntent(message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = ++mNextId;
        Notification notification = new Notification.Builder(mContext, CHANNEL)
                .setContentTitle(title != null ? title : message.getFrom())
                .setContentText(text != null ? text : message.getType().name())
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, id, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        mManager.notify(id, notification);
    }
}
